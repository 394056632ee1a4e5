// Stand-in for the outside library "bindroid" (in-house fork), which no registry serves.
package bindroid.converters;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

import bindroid.ValueConverter;

/** Turns a list of rows (maps of column name to value) into a SimpleAdapter for a ListView. */
public class ListViewSimpleAdapterConverter extends ValueConverter {
    private final Context context;
    private final int layout;
    private final String[] from;
    private final int[] to;

    public ListViewSimpleAdapterConverter(Context context, int layout, String[] from, int[] to) {
        this.context = context;
        this.layout = layout;
        this.from = from;
        this.to = to;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object convertToTarget(Object sourceValue, Class<?> targetType) {
        if (sourceValue == null) return null;
        return new SimpleAdapter(context, (List<? extends Map<String, ?>>) sourceValue, layout, from, to);
    }
}
