/*
 * Base class for the pizza step fragments, generic in the controller selection type T that a step
 * shows. The constructor finds T by reflection from the concrete subclass's declared superclass.
 * Each notify method forwards a controller event to its matching on hook only when the selection
 * is an instance of T, and the hooks do nothing unless a subclass overrides them. The controller
 * comes from the hosting activity, which must implement PizzaBaseFragmentListener, and BaseAdapter
 * inflates rows from each subclass's own layout id.
 */
package br.com.syrotix.gourmet.pizza.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.gourmet.pizza.controller.PizzaController;

import java.lang.reflect.ParameterizedType;

public abstract class PizzaBaseStepFragment<T extends PizzaController.BaseSelection> extends Fragment {
    private final Class<T> mType;

    public PizzaBaseStepFragment() {
        // T is found only when the concrete class extends this one directly with a class argument,
        // as PizzaBordaFragment does with BordaSelection. A deeper subclass or a raw extends
        // yields null, after which every notify is dropped. An argument that is a type variable
        // fails the Class cast.
        mType = getClass().getGenericSuperclass() instanceof ParameterizedType
                ? (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]
                : null;
    }

    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The container is not passed as parent, so layout parameters on the root of the layout
        // are dropped; the fragment manager adds the view itself.
        return inflater.inflate(getLayoutId(), null);
    }

    public PizzaController getController() {
        // Resolved again on each call. Before attach or after detach, getActivity is null and this
        // throws, and an activity that does not implement the listener fails the cast.
        return getListener().onGetController();
    }

    public PizzaBaseFragmentListener getListener() {
        return (PizzaBaseFragmentListener) getActivity();
    }

    private boolean isSelection(PizzaController.BaseSelection selection) {
        return mType != null && mType.isInstance(selection);
    }

    /**
     * Every notify method follows this pattern: the isInstance check guards the unchecked cast to
     * T, and events for other selection types are ignored.
     */
    public void notifyItemsChanged(PizzaController.BaseSelection selection) {
        if (isSelection(selection)) {
            onItemsChanged((T) selection);
        }
    }

    public void onItemsChanged(T selection) {

    }

    public void notifyItemChanged(PizzaController.BaseSelection selection, int position) {
        if (isSelection(selection)) {
            onItemChanged((T) selection, position);
        }
    }

    public void onItemChanged(T selection, int position) {

    }

    public void notifyItemInserted(PizzaController.BaseSelection selection, int position) {
        if (isSelection(selection)) {
            onItemInserted((T) selection, position);
        }
    }

    public void onItemInserted(T selection, int position) {

    }

    public void notifyItemRemoved(PizzaController.BaseSelection selection, int position) {
        if (isSelection(selection)) {
            onItemRemoved((T) selection, position);
        }
    }

    public void onItemRemoved(T selection, int position) {

    }

    public void notifySelectedItemsChanged(PizzaController.BaseSelection selection) {
        if (isSelection(selection)) {
            onSelectedItemsChanged((T) selection);
        }
    }

    public void onSelectedItemsChanged(T selection) {

    }

    /**
     * As the subclasses use them, position is the row in the selection's item list and
     * selectedPosition is the index among the selected items.
     */
    public void notifySelectedItemChanged(PizzaController.BaseSelection selection, int position, int selectedPosition) {
        if (isSelection(selection)) {
            onSelectedItemChanged((T) selection, position, selectedPosition);
        }
    }

    public void onSelectedItemChanged(T selection, int position, int selectedPosition) {

    }

    public void notifySelectedItemInserted(PizzaController.BaseSelection selection, int position, int selectedPosition) {
        if (isSelection(selection)) {
            onSelectedItemInserted((T) selection, position, selectedPosition);
        }
    }

    public void onSelectedItemInserted(T selection, int position, int selectedPosition) {

    }

    public void notifySelectedItemRemoved(PizzaController.BaseSelection selection, int position, int selectedPosition) {
        if (isSelection(selection)) {
            onSelectedItemRemoved((T) selection, position, selectedPosition);
        }
    }

    public void onSelectedItemRemoved(T selection, int position, int selectedPosition) {

    }

    public interface PizzaBaseFragmentListener {
        PizzaController onGetController();
    }

    public abstract class BaseAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inside this inner class, getLayoutId resolves to the adapter's own abstract method
            // rather than the fragment's, so rows and screen use separate layouts.
            View itemView = layoutInflater.inflate(getLayoutId(), parent, false);
            return new BaseViewHolder(itemView);
        }

        public abstract int getLayoutId();
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
}
