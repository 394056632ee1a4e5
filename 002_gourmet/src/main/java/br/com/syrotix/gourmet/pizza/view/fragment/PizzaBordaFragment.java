/*
 * Step screen for choosing PizzaBorda items from the controller's borda selection in a list. Each
 * row is bound from the selection, and its card is checked and tinted according to whether the
 * item is selected. A click only toggles the item in the controller. The fragment reacts only to
 * selected-item inserted and removed events, which it handles by redrawing the row at position.
 * Every other event falls through to the base class's empty hooks.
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
import br.com.syrotix.gourmet.pizza.controller.PizzaController;
import br.com.syrotix.gourmet.pizza.model.PizzaBorda;
import br.com.syrotix.gourmet.pizza.view.PizzaViewUtils;

import futura.android.util.br.customizacoes.CheckableCardView;

import melbeTec.utils.GenericUtils;

public class PizzaBordaFragment extends PizzaBaseStepFragment<PizzaController.BordaSelection> {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Inicializar RecyclerView de Bordas
        RecyclerView rvBordas = (RecyclerView) getView().findViewById(R.id.PizzaBordaFrag_rvBordas);
        rvBordas.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rvBordas.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvBordas.setAdapter(new BordaAdapter());
    }

    /**
     * Looked up through the controller each time, so the fragment must be attached to its
     * activity.
     */
    private PizzaController.BordaSelection getSelection() {
        return getController().getBordaSelection();
    }

    @Override
    public void onSelectedItemInserted(PizzaController.BordaSelection bordaSelection, int position, int selectedPosition) {
        // Rebinding the row recomputes both its checked state and its background. selectedPosition
        // goes unused because this screen has no list of picked items.
        PizzaViewUtils.notifyAdapterItemChanged(this.getView(), R.id.PizzaBordaFrag_rvBordas, position);
    }

    @Override
    public void onSelectedItemRemoved(PizzaController.BordaSelection bordaSelection, int position, int selectedPosition) {
        // Same as the insert case: the row at position is redrawn after a deselection.
        PizzaViewUtils.notifyAdapterItemChanged(this.getView(), R.id.PizzaBordaFrag_rvBordas, position);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pizza_borda;
    }

    private class BordaAdapter extends BaseAdapter {
        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            // position indexes getItems(), the list that getItemCount sizes.
            final PizzaBorda borda = getSelection().getItems().get(position);
            CheckableCardView checkableCardView = (CheckableCardView) holder.itemView.findViewById(R.id.PizzaBordaItem_cardView);
            TextView tvCodigo = (TextView) holder.itemView.findViewById(R.id.PizzaBordaItem_tvCodigo);
            TextView tvDescricao = (TextView) holder.itemView.findViewById(R.id.PizzaBordaItem_tvDescricao);
            TextView tvValor = (TextView) holder.itemView.findViewById(R.id.PizzaBordaItem_tvValor);
            checkableCardView.setChecked(getSelection().isItemSelected(borda));
            // The background follows the checked state just set, so a rebind after a toggle
            // updates both.
            marcarLayout(checkableCardView, checkableCardView.isChecked());
            checkableCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The card is not changed here; it updates when this row is rebound, as the
                    // two callbacks above do.
                    getSelection().toggleItemSelection(borda);
                }
            });
            tvCodigo.setText(borda.getCodigo());
            tvDescricao.setText(borda.getDescricao());
            tvValor.setText("R$ " + GenericUtils.formatarValor(Float.valueOf(borda.getValor())));
        }

        @Override
        public int getItemCount() {
            return getSelection().getItems().size();
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_pizza_borda;
        }

        private void marcarLayout(CheckableCardView checkableCardView, Boolean selected) {
            checkableCardView.setBackgroundColor(getBackgroundColor(selected));
        }

        private int getBackgroundColor(Boolean selected) {
            int color;
            // Uses the fragment's context, so this works only while the fragment is attached.
            Context context = getContext();
            TypedArray ta;
            if (selected) {
                ta = context.obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.itemSelected});
            } else {
                ta = context.obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.cardBackgroundColor});
            }
            // 0 is both the fallback for an unresolved attribute and a fully transparent color,
            // and in either case the card gets white.
            color = ta.getColor(0, 0);
            ta.recycle();
            if (color == 0) {
                return Color.WHITE;
            }
            return color;
        }
    }
}
