// Stand-in for the outside library "bindroid" (in-house fork), which no registry serves.
package bindroid.ui;

import android.app.Activity;
import android.view.View;

import bindroid.BindingMode;
import bindroid.ValueConverter;
import bindroid.utils.Property;

/**
 * Binds a property of a model object (by name, through getX/setX) to a view. The view is written
 * at once and again whenever a TrackableField read by the getter changes; TWO_WAY also writes the
 * user's changes back into the model.
 */
public final class UiBinder {
    private UiBinder() {
    }

    public static void bind(View root, int viewId, String viewProperty, Object source, String sourceProperty, BindingMode mode) {
        bind(root, viewId, viewProperty, source, sourceProperty, mode, null);
    }

    public static void bind(View root, int viewId, String viewProperty, Object source, String sourceProperty, BindingMode mode,
                            ValueConverter converter) {
        bind(root.findViewById(viewId), viewProperty, source, sourceProperty, mode, converter);
    }

    public static void bind(Activity activity, int viewId, String viewProperty, Object source, String sourceProperty, BindingMode mode) {
        bind(activity, viewId, viewProperty, source, sourceProperty, mode, null);
    }

    public static void bind(Activity activity, int viewId, String viewProperty, Object source, String sourceProperty, BindingMode mode,
                            ValueConverter converter) {
        bind(activity.findViewById(viewId), viewProperty, source, sourceProperty, mode, converter);
    }

    public static void bind(Property<?> target, Object source, String sourceProperty, BindingMode mode) {
        new Binding(target, source, sourceProperty, mode, null).iniciar();
    }

    private static void bind(View view, String viewProperty, Object source, String sourceProperty, BindingMode mode,
                             ValueConverter converter) {
        new Binding(new ViewProperty(view, viewProperty), source, sourceProperty, mode, converter).iniciar();
    }
}
