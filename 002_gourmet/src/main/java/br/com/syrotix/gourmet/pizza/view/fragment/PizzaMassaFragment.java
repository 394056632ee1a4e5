/*
 * Lists every massa from the controller's MassaSelection as a checkable card, and a tap toggles
 * that massa in the selection. Taps change only the selection. The insert and remove callbacks ask
 * the RecyclerView to rebind the affected row, and binding reads the selection again to set the
 * checked state and background colour. The adapter keeps no state of its own, so what the list
 * shows always follows the selection.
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
import br.com.syrotix.gourmet.pizza.controller.PizzaController.MassaSelection;
import br.com.syrotix.gourmet.pizza.model.PizzaMassa;
import br.com.syrotix.gourmet.pizza.view.PizzaViewUtils;

import futura.android.util.br.customizacoes.CheckableCardView;

import melbeTec.utils.GenericUtils;

public class PizzaMassaFragment extends PizzaBaseStepFragment<MassaSelection> {

    // region Life Cycle Methods

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RecyclerView rvMassas = (RecyclerView) getView().findViewById(R.id.PizzaMassaFrag_rvMassas);
        rvMassas.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        rvMassas.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvMassas.setAdapter(new MassaAdapter());
    }

    // endregion

    // region Private Methods

    private MassaSelection getSelection() {
        // Looked up through the controller on each call instead of being cached, so the adapter
        // and click listeners see the controller's current MassaSelection.
        return getController().getMassaSelection();
    }

    // endregion

    // region Event Listeners - MassaSelection

    @Override
    public void onSelectedItemInserted(MassaSelection massaSelection, int positionOrigin, int positionDestination) {
        // positionOrigin is used as the adapter position, which fits because the adapter reads
        // getItems() directly. Only that row is rebound, to show its new checked state.
        PizzaViewUtils.notifyAdapterItemChanged(getView(), R.id.PizzaMassaFrag_rvMassas, positionOrigin);
    }

    @Override
    public void onSelectedItemRemoved(MassaSelection massaSelection, int positionOrigin, int positionDestination) {
        // A deselection refreshes the same row the same way. positionDestination is not needed in
        // this list.
        PizzaViewUtils.notifyAdapterItemChanged(getView(), R.id.PizzaMassaFrag_rvMassas, positionOrigin);
    }

    // endregion

    // region Adapter

    private class MassaAdapter extends BaseAdapter {

        // region BaseAdapter Overrides

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            // position indexes getSelection().getItems(), the same list getItemCount() sizes, so
            // the two must stay in step.
            final PizzaMassa massa = getSelection().getItems().get(position);

            CheckableCardView cardView = (CheckableCardView) holder.itemView.findViewById(R.id.PizzaMassaItem_cardView);
            TextView tvCodigo = (TextView) holder.itemView.findViewById(R.id.PizzaMassaItem_tvCodigo);
            TextView tvDescricao = (TextView) holder.itemView.findViewById(R.id.PizzaMassaItem_tvDescricao);
            TextView tvValor = (TextView) holder.itemView.findViewById(R.id.PizzaMassaItem_tvValor);

            // The checked flag is set before marcarLayout, which reads it back through
            // isChecked().
            cardView.setChecked(getSelection().isItemSelected(massa));
            marcarLayout(cardView, cardView.isChecked());
            // A fresh listener replaces the previous one each time a recycled card is bound, so a
            // tap toggles the massa the card currently shows.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Does not repaint the card itself. Its look changes when a selection callback
                    // rebinds this row.
                    getSelection().toggleItemSelection(massa);
                }
            });
            tvCodigo.setText(massa.getCodigo());
            tvDescricao.setText(massa.getDescricao());
            tvValor.setText("R$ " + GenericUtils.formatarValor(massa.getValor()));
        }

        private void marcarLayout(CheckableCardView cardView, Boolean marcado) {
            cardView.setBackgroundColor(getBackgroundColor(marcado));
        }

        /**
         * Resolves the theme colour for a selected or normal card. If the attribute is missing or
         * resolves to transparent, getColor returns the TRANSPARENT default and white is used
         * instead. A theme that sets a truly transparent colour therefore also ends up white.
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
            // The TypedArray is recycled only after the colour has been copied out of it.
            a.recycle();
            return color != Color.TRANSPARENT ? color : Color.WHITE;
        }

        @Override
        public int getItemCount() {
            return getSelection().getItems().size();
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_pizza_massa;
        }

        // endregion
    }

    // endregion

    // region Base Overrides

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pizza_massa;
    }

    // endregion
}
