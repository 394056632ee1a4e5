// Stand-in for the outside library "bindroid" (in-house fork), which no registry serves.
package bindroid.utils;

/**
 * A bindable value of a view. The binding reads and writes it, and (TWO_WAY) is told through the
 * change listener when the user changes it.
 */
public abstract class Property<T> {
    /** When a view edit is written back: on every change, or only when the view loses focus. */
    public enum OnBlinding {
        CHANGE,
        FOCUS
    }

    private final Class<T> propertyType;
    private Runnable onChange;

    protected Property(Class<T> propertyType) {
        this.propertyType = propertyType;
    }

    public Class<T> getPropertyType() {
        return propertyType;
    }

    public abstract T getValue();

    public abstract void setValue(T value);

    /** Starts reporting user changes of the view to the listener (TWO_WAY bindings). */
    public void setOnChange(Runnable listener) {
        boolean primeiro = onChange == null;
        onChange = listener;
        if (primeiro) observe();
    }

    /** Hooks the view listeners that call {@link #notifyChange()}. */
    protected abstract void observe();

    protected void notifyChange() {
        if (onChange != null) onChange.run();
    }
}
