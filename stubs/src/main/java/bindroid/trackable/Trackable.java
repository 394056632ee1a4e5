// Stand-in for the outside library "bindroid" (in-house fork), which no registry serves.
package bindroid.trackable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Something whose reads can be recorded and whose changes notify the trackers registered on it.
 * A read (track()) made while {@link #collect(Runnable)} runs is recorded, so a binding knows which
 * values its getter depends on and re-reads when one of them changes.
 */
public class Trackable {
    private static final ThreadLocal<Set<Trackable>> coletor = new ThreadLocal<>();
    private final List<Runnable> trackers = new ArrayList<>();

    /** Runs the code and returns every Trackable read by it (nested collections included). */
    public static Set<Trackable> collect(Runnable codigo) {
        Set<Trackable> anterior = coletor.get();
        Set<Trackable> lidos = new LinkedHashSet<>();
        coletor.set(lidos);
        try {
            codigo.run();
        } finally {
            coletor.set(anterior);
            if (anterior != null) anterior.addAll(lidos);
        }
        return lidos;
    }

    protected void track() {
        Set<Trackable> lidos = coletor.get();
        if (lidos != null) lidos.add(this);
    }

    protected void updateTrackers() {
        Runnable[] copia;
        synchronized (trackers) {
            copia = trackers.toArray(new Runnable[0]);
        }
        for (Runnable r : copia) r.run();
    }

    public void addTracker(Runnable tracker) {
        synchronized (trackers) {
            if (!trackers.contains(tracker)) trackers.add(tracker);
        }
    }

    public void removeTracker(Runnable tracker) {
        synchronized (trackers) {
            trackers.remove(tracker);
        }
    }

    public void clearTrackers() {
        synchronized (trackers) {
            trackers.clear();
        }
    }
}
