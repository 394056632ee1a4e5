/*
 * Lists every tamanho from the controller's TamanhoSelection as a checkable card, and a tap
 * toggles that tamanho in the selection. Binding reads the selection to set each card's checked
 * state and colour. The insert and remove callbacks rebind only the row whose state changed, so
 * the selection is the only state the list depends on.
 */
package br.com.syrotix.gourmet.pizza.view.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.pizza.controller.PizzaController.TamanhoSelection;
import br.com.syrotix.gourmet.pizza.model.PizzaTamanho;
import br.com.syrotix.gourmet.pizza.view.PizzaViewUtils;

import futura.android.util.br.customizacoes.CheckableCardView;

public class PizzaTamanhoFragment extends PizzaBaseStepFragment<TamanhoSelection> {

    // region Life Cycle Methods

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RecyclerView rvTamanhos = (RecyclerView) getView().findViewById(R.id.PizzaTamanhoFrag_rvTamanhos);
        rvTamanhos.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        rvTamanhos.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvTamanhos.setAdapter(new TamanhoAdapter());
    }

    // endregion

    // region Private Methods

    private TamanhoSelection getSelection() {
        // Fetched on each call so the adapter and click listeners follow the controller's current
        // TamanhoSelection.
        return getController().getTamanhoSelection();
    }

    // endregion

    // region Event Listeners - TamanhoSelection

    @Override
    public void onSelectedItemInserted(TamanhoSelection tamanhoSelection, int positionOrigin, int positionDestination) {
        // positionOrigin is used as the adapter position, which fits because binding indexes the
        // same getItems() list. Only that card is rebound.
        PizzaViewUtils.notifyAdapterItemChanged(getView(), R.id.PizzaTamanhoFrag_rvTamanhos, positionOrigin);
    }

    @Override
    public void onSelectedItemRemoved(TamanhoSelection tamanhoSelection, int positionOrigin, int positionDestination) {
        // A deselection refreshes the same single row. positionDestination plays no part in this
        // list.
        PizzaViewUtils.notifyAdapterItemChanged(getView(), R.id.PizzaTamanhoFrag_rvTamanhos, positionOrigin);
    }

    // endregion

    // region Adapter

    private class TamanhoAdapter extends BaseAdapter {

        // region BaseAdapter Overrides

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            // position indexes getSelection().getItems(), the list whose size getItemCount()
            // reports.
            final PizzaTamanho tamanho = getSelection().getItems().get(position);

            CheckableCardView cardView = (CheckableCardView) holder.itemView.findViewById(R.id.PizzaTamanhoItem_cardView);
            TextView tvDescricao = (TextView) holder.itemView.findViewById(R.id.PizzaTamanhoItem_tvDescricao);
            TextView tvId = (TextView) holder.itemView.findViewById(R.id.PizzaTamanhoItem_tvId);

            // The checked flag is set before marcarLayout, since marcarLayout reads it back with
            // isChecked().
            cardView.setChecked(getSelection().isItemSelected(tamanho));
            marcarLayout(cardView, cardView.isChecked());
            // Each bind replaces the previous listener, so a recycled card always toggles the
            // tamanho it now shows.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only changes the selection. The card repaints when a callback rebinds it.
                    getSelection().toggleItemSelection(tamanho);
                }
            });
            tvDescricao.setText(tamanho.getDescricao());
            // The numeric id goes through String.valueOf because setText(int) would treat an int
            // as a string resource id.
            tvId.setText(String.valueOf(tamanho.getId()));
        }

        private void marcarLayout(CheckableCardView cardView, Boolean marcado) {
            cardView.setBackgroundColor(getBackgroundColor(marcado));
        }

        /**
         * Selected cards take the theme's itemSelected colour, and others take
         * cardBackgroundColor. When the attribute gives TRANSPARENT, whether missing or truly
         * transparent, white is returned.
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
            // Recycled after the colour is read. The TypedArray is not used again.
            a.recycle();
            return color != Color.TRANSPARENT ? color : Color.WHITE;
        }

        @Override
        public int getItemCount() {
            // Must agree with the list indexed in onBindViewHolder, or binding would read past its
            // end.
            return getSelection().getItems().size();
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_pizza_tamanho;
        }

        // endregion
    }

    // endregion

    // region Base Overrides

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pizza_tamanho;
    }

    // endregion
}
