// Stand-in for the outside library "bindroid" (in-house fork), which no registry serves.
package bindroid;

/** Converts values between the source property and the view property of a binding. */
public abstract class ValueConverter {
    public abstract Object convertToTarget(Object sourceValue, Class<?> targetType);

    /** Only converters used in TWO_WAY bindings convert back. */
    public Object convertToSource(Object targetValue, Class<?> sourceType) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " converte apenas para a view");
    }
}
