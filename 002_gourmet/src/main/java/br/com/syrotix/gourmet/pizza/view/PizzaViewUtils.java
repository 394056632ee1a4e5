package br.com.syrotix.gourmet.pizza.view;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Refreshes the list of a pizza step fragment. The fragments pass getView(), which is null while
 * the step is not on screen; then there is nothing to refresh.
 */
public final class PizzaViewUtils {

    private PizzaViewUtils() {
    }

    /**
     * Negative positions come from indexOf on a filtered list (the item is not shown) and are
     * ignored.
     */
    public static void notifyAdapterItemChanged(View root, @IdRes int recyclerViewId, int position) {
        RecyclerView.Adapter adapter = getAdapter(root, recyclerViewId);
        if (adapter != null && position >= 0) {
            adapter.notifyItemChanged(position);
        }
    }

    public static void notifyAdapterDataSetChanged(View root, @IdRes int recyclerViewId) {
        RecyclerView.Adapter adapter = getAdapter(root, recyclerViewId);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private static RecyclerView.Adapter getAdapter(View root, @IdRes int recyclerViewId) {
        if (root == null) {
            return null;
        }
        // The id must name a RecyclerView inside root; any other view fails the cast, and an id
        // not found makes getAdapter throw.
        return ((RecyclerView) root.findViewById(recyclerViewId)).getAdapter();
    }
}
