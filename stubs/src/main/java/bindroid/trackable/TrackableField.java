// Stand-in for the outside library "bindroid" (in-house fork), which no registry serves.
package bindroid.trackable;

/** A value holder whose reads are tracked and whose writes notify the bindings that read it. */
public class TrackableField<T> extends Trackable {
    private T value;

    public TrackableField() {
    }

    public TrackableField(T value) {
        this.value = value;
    }

    public T get() {
        track();
        return value;
    }

    /** Always notifies, so a list changed in place and set again still refreshes its views. */
    public void set(T value) {
        this.value = value;
        updateTrackers();
    }
}
