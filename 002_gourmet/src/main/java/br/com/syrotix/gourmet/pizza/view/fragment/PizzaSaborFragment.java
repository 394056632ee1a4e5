/*
 * Shows the sabor catalogue as a filterable list of checkable cards, with a
 * PizzaSaborSelectionContainer that mirrors the sabores already chosen. The search box feeds
 * filter() on the controller's SaborSelection, and notifyItemsChanged then reloads the whole list.
 * Tapping a card toggles the selection. The selection callbacks then update two views: the
 * catalogue row at positionOrigin and the container entry at positionDestination. The container is
 * given the controller and filled once in onActivityCreated, then kept in step by those callbacks.
 */
package br.com.syrotix.gourmet.pizza.view.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.pizza.controller.PizzaController.BaseSelection;
import br.com.syrotix.gourmet.pizza.controller.PizzaController.SaborSelection;
import br.com.syrotix.gourmet.pizza.model.PizzaSabor;
import br.com.syrotix.gourmet.pizza.view.PizzaViewUtils;
import br.com.syrotix.gourmet.pizza.view.widget.PizzaSaborSelectionContainer;

import futura.android.util.br.customizacoes.CheckableCardView;

import melbeTec.utils.GenericUtils;

/**
 * Also acts as the search box's query listener, so typing reaches onQueryTextChange.
 */
public class PizzaSaborFragment extends PizzaBaseStepFragment<SaborSelection> implements SearchView.OnQueryTextListener {

    // region Life Cycle Methods

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final SearchView searchView = (SearchView) getView().findViewById(R.id.PizzaSaborFrag_searchView);
        searchView.setOnQueryTextListener(this);
        // Expands the search field when any part of the view is tapped, not only its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setIconified(false);
            }
        });

        RecyclerView rvSabores = (RecyclerView) getView().findViewById(R.id.PizzaSaborFrag_rvSabores);
        rvSabores.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        rvSabores.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvSabores.setAdapter(new SaborAdapter());

        PizzaSaborSelectionContainer selectionContainer = (PizzaSaborSelectionContainer) getView().findViewById(R.id.PizzaSaborFrag_saborContainer);
        // The container receives the controller before its first notifyDataSetChanged so that it
        // has a controller to read the current selection from.
        selectionContainer.setController(getController());
        selectionContainer.notifyDataSetChanged();
    }

    // endregion

    // region Private Methods

    private SaborSelection getSelection() {
        return getController().getSaborSelection();
    }

    // endregion

    // region Event Listeners - SaborSelection

    @Override
    public void notifyItemsChanged(BaseSelection selection) {
        // A change to the item list itself, such as a new filter result, can shift every position,
        // so the whole list is refreshed instead of single rows.
        PizzaViewUtils.notifyAdapterDataSetChanged(getView(), R.id.PizzaSaborFrag_rvSabores);
    }

    @Override
    public void onSelectedItemsChanged(SaborSelection saborSelection) {
        // Bulk selection change: any card's checked state may differ, so the catalogue is fully
        // rebound and then the container is rebuilt too.
        PizzaViewUtils.notifyAdapterDataSetChanged(getView(), R.id.PizzaSaborFrag_rvSabores);

        // The container is found through getView(), so without a view there is nothing more to
        // update.
        if (getView() == null)
            return;

        PizzaSaborSelectionContainer saborSelectionContainer = (PizzaSaborSelectionContainer) getView().findViewById(R.id.PizzaSaborFrag_saborContainer);
        saborSelectionContainer.notifyDataSetChanged();
    }

    @Override
    public void onSelectedItemInserted(SaborSelection saborSelection, int positionOrigin, int positionDestination) {
        // One event, two indexes. positionOrigin locates the card in the catalogue, and
        // positionDestination locates the new entry in the container. For a sabor at catalogue row
        // 7 that lands in container slot 2, row 7 is rebound and slot 2 is inserted.
        PizzaViewUtils.notifyAdapterItemChanged(getView(), R.id.PizzaSaborFrag_rvSabores, positionOrigin);

        if (getView() == null)
            return;

        PizzaSaborSelectionContainer saborSelectionContainer = (PizzaSaborSelectionContainer) getView().findViewById(R.id.PizzaSaborFrag_saborContainer);
        saborSelectionContainer.notifyItemInserted(positionDestination);
    }

    @Override
    public void onSelectedItemRemoved(SaborSelection saborSelection, int positionOrigin, int positionDestination) {
        // Mirror of insertion: the catalogue row is rebound to show the card unchecked, and the
        // container drops the entry at positionDestination.
        PizzaViewUtils.notifyAdapterItemChanged(getView(), R.id.PizzaSaborFrag_rvSabores, positionOrigin);

        if (getView() == null)
            return;

        PizzaSaborSelectionContainer saborSelectionContainer = (PizzaSaborSelectionContainer) getView().findViewById(R.id.PizzaSaborFrag_saborContainer);
        saborSelectionContainer.notifyItemRemoved(positionDestination);
    }

    @Override
    public void onSelectedItemChanged(SaborSelection saborSelection, int positionOrigin, int positionDestination) {
        // A change to an already selected sabor only rebinds its catalogue row. The container is
        // not notified from here.
        PizzaViewUtils.notifyAdapterItemChanged(getView(), R.id.PizzaSaborFrag_rvSabores, positionOrigin);
    }

    // endregion

    // region Event Listeners - SearchView

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default handling. Filtering has
        // already happened while typing.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters on every keystroke, including when the text becomes empty. Returning true marks
        // the change as handled.
        getSelection().filter(newText);
        return true;
    }

    // endregion

    // region Adapter

    private class SaborAdapter extends BaseAdapter {

        // region BaseAdapter Overrides

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            // position indexes the current, possibly filtered, getItems() list, so the same sabor
            // can sit at a different position after each filter.
            final PizzaSabor sabor = getSelection().getItems().get(position);

            CheckableCardView cardView = (CheckableCardView) holder.itemView.findViewById(R.id.PizzaSaborItem_cardView);
            TextView tvCodigo = (TextView) holder.itemView.findViewById(R.id.PizzaSaborItem_tvCodigo);
            TextView tvDescricao = (TextView) holder.itemView.findViewById(R.id.PizzaSaborItem_tvDescricao);
            TextView tvValor = (TextView) holder.itemView.findViewById(R.id.PizzaSaborItem_tvValor);
            View bottomPadding = holder.itemView.findViewById(R.id.PizzaSaborItem_bottomPadding);

            // The checked flag is set before marcarLayout, which reads it back through
            // isChecked().
            cardView.setChecked(getSelection().isItemSelected(sabor));
            marcarLayout(cardView, cardView.isChecked());
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles through the selection only. The callbacks above then refresh this
                    // card and the container.
                    getSelection().toggleItemSelection(sabor);
                }
            });
            tvCodigo.setText(sabor.getCodigo());
            tvDescricao.setText(sabor.getDescricao());
            tvValor.setText("R$ " + GenericUtils.formatarValor(sabor.getValor()));
            // The extra padding shows only under the last row. With 5 items, position 4 gives 5 ==
            // 4 + 1 and is visible. Every other row sets GONE explicitly, because a recycled view
            // may have been the last row before.
            bottomPadding.setVisibility(getSelection().getItems().size() == position + 1 ? View.VISIBLE : View.GONE);
        }

        private void marcarLayout(CheckableCardView cardView, Boolean marcado) {
            cardView.setBackgroundColor(getBackgroundColor(marcado));
        }

        /**
         * Selected cards use the theme's itemSelected colour and others use cardBackgroundColor. A
         * missing or transparent result falls back to white.
         */
        private int getBackgroundColor(Boolean marcado) {
            Context context = getContext();
            TypedArray a;
            if (marcado) {
                a = context.obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.itemSelected});
            } else {
                a = context.obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.cardBackgroundColor});
            }
            int color = a.getColor(0, Color.TRANSPARENT);
            // The TypedArray is recycled only after the colour has been read from it.
            a.recycle();
            return color != Color.TRANSPARENT ? color : Color.WHITE;
        }

        @Override
        public int getItemCount() {
            return getSelection().getItems().size();
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_pizza_sabor;
        }

        // endregion
    }

    // endregion

    // region Base Overrides

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pizza_sabor;
    }

    // endregion
}
