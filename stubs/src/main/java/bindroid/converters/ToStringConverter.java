// Stand-in for the outside library "bindroid" (in-house fork), which no registry serves.
package bindroid.converters;

import java.text.Format;

import bindroid.ValueConverter;

/** Shows a value as text, through the given Format when there is one; null shows as "". */
public class ToStringConverter extends ValueConverter {
    private final Format format;

    public ToStringConverter() {
        this(null);
    }

    public ToStringConverter(Format format) {
        this.format = format;
    }

    @Override
    public Object convertToTarget(Object sourceValue, Class<?> targetType) {
        if (sourceValue == null) return "";
        return format != null ? format.format(sourceValue) : sourceValue.toString();
    }
}
