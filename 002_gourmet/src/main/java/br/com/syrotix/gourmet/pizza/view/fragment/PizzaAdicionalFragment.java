/*
 * Step screen for choosing PizzaAdicional items. It shows the adicional selection's items in a
 * list with a search box, plus a PizzaAdicionalSelectionContainer that shows what has been picked.
 * Typing filters the selection, and clicking a card toggles that item through the controller. The
 * views change only when the overridden callbacks run: they ask PizzaViewUtils to refresh the
 * affected row, and they insert into or remove from the container. The controller comes from the
 * hosting activity through the base class, so every lookup here needs the fragment to be attached.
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
import br.com.syrotix.gourmet.pizza.controller.PizzaController;
import br.com.syrotix.gourmet.pizza.model.PizzaAdicional;
import br.com.syrotix.gourmet.pizza.view.PizzaViewUtils;
import br.com.syrotix.gourmet.pizza.view.widget.PizzaAdicionalSelectionContainer;

import futura.android.util.br.customizacoes.CheckableCardView;

import melbeTec.utils.GenericUtils;

public class PizzaAdicionalFragment extends PizzaBaseStepFragment<PizzaController.AdicionalSelection> implements SearchView.OnQueryTextListener {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Inicializar searchView
        final SearchView searchView = (SearchView) getView().findViewById(R.id.PizzaAdicionalFrag_searchView);
        searchView.setOnQueryTextListener(this);
        // Lets a click anywhere on the search view open it for typing, not only a click on its
        // icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setIconified(false);
            }
        });
        //Inicializar RecyclerView de Adicionais
        RecyclerView rvAdicionais = (RecyclerView) getView().findViewById(R.id.PizzaAdicionalFrag_rvAdicionais);
        rvAdicionais.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rvAdicionais.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvAdicionais.setAdapter(new AdicionalAdapter());
        //Inicializar PizzaAdicionalSelectionContainer
        PizzaAdicionalSelectionContainer pizzaAdicionalSelectionContainer = (PizzaAdicionalSelectionContainer) getView().findViewById(R.id.PizzaAdicionalFrag_adicionalContainer);
        pizzaAdicionalSelectionContainer.setController(getController());
        pizzaAdicionalSelectionContainer.notifyDataSetChanged();
    }

    /**
     * The selection is fetched through the controller on every call rather than stored, so the
     * adapter and the handlers follow whatever controller the activity returns.
     */
    private PizzaController.AdicionalSelection getSelection() {
        return getController().getAdicionalSelection();
    }

    @Override
    public void notifyItemsChanged(PizzaController.BaseSelection baseSelection) {
        PizzaViewUtils.notifyAdapterDataSetChanged(getView(), R.id.PizzaAdicionalFrag_rvAdicionais);
    }

    @Override
    public void onSelectedItemInserted(PizzaController.AdicionalSelection adicionalSelection, int position, int insertedTo) {
        // position is the row in the list and insertedTo is the index in the container. The row is
        // redrawn to show its new checked state, and the container is told about its one new
        // entry. The container is reached only while the fragment has a view.
        PizzaViewUtils.notifyAdapterItemChanged(getView(), R.id.PizzaAdicionalFrag_rvAdicionais, position);
        if (getView() != null) {
            ((PizzaAdicionalSelectionContainer) getView().findViewById(R.id.PizzaAdicionalFrag_adicionalContainer)).notifyItemInserted(insertedTo);
        }
    }

    @Override
    public void onSelectedItemRemoved(PizzaController.AdicionalSelection adicionalSelection, int position, int removedFrom) {
        // Mirror of the insert case: removedFrom is the container index that lost its entry.
        PizzaViewUtils.notifyAdapterItemChanged(getView(), R.id.PizzaAdicionalFrag_rvAdicionais, position);
        if (getView() != null) {
            ((PizzaAdicionalSelectionContainer) getView().findViewById(R.id.PizzaAdicionalFrag_adicionalContainer)).notifyItemRemoved(removedFrom);
        }
    }

    @Override
    public void onItemChanged(PizzaController.AdicionalSelection adicionalSelection, int position) {
        PizzaViewUtils.notifyAdapterItemChanged(getView(), R.id.PizzaAdicionalFrag_rvAdicionais, position);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the search view's default handling, because
        // filtering already happened on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every keystroke refilters the selection, including an empty string when the text is
        // cleared. Returning true marks the change as handled.
        getSelection().filter(newText);
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pizza_adicional;
    }

    private class AdicionalAdapter extends BaseAdapter {
        @Override
        public void onBindViewHolder(final BaseViewHolder holder, int position) {
            // position indexes getItems(), the same list that getItemCount sizes.
            final PizzaAdicional pizzaAdicional = getSelection().getItems().get(position);
            CheckableCardView checkableCardView = (CheckableCardView) holder.itemView.findViewById(R.id.PizzaAdicionalItem_cardView);
            TextView tvCodigo = (TextView) holder.itemView.findViewById(R.id.PizzaAdicionalItem_tvCodigo);
            TextView tvDescricao = (TextView) holder.itemView.findViewById(R.id.PizzaAdicionalItem_tvDescricao);
            TextView tvValor = (TextView) holder.itemView.findViewById(R.id.PizzaAdicionalItem_tvValor);
            View bottomPadding = holder.itemView.findViewById(R.id.PizzaAdicionalItem_bottomPadding);
            checkableCardView.setChecked(getSelection().isItemSelected(pizzaAdicional));
            // The background is derived from the checked state just set, so one rebind after a
            // toggle updates both.
            marcarLayout(checkableCardView, checkableCardView.isChecked());
            checkableCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the selection changes here. The card is redrawn when this row is
                    // rebound, as onSelectedItemInserted and onSelectedItemRemoved do.
                    getSelection().toggleItemSelection(pizzaAdicional);
                }
            });
            tvCodigo.setText(pizzaAdicional.getCodigo());
            tvDescricao.setText(pizzaAdicional.getDescricao());
            tvValor.setText("R$ " + GenericUtils.formatarValor(Float.valueOf(pizzaAdicional.getValor())));
            // Only the last row shows the bottom padding. With 5 items, position 4 gives 5 == 5
            // and is visible, while positions 0 to 3 hide it.
            bottomPadding.setVisibility(getSelection().getItems().size() == position + 1 ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return getSelection().getItems().size();
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_pizza_adicional;
        }

        //Estas duas operações reusáveis estão na classe PizzaBordaFragment também
        private void marcarLayout(CheckableCardView checkableCardView, Boolean selected) {
            checkableCardView.setBackgroundColor(getBackgroundColor(selected));
        }

        /**
         * Reads the itemSelected or the cardBackgroundColor attribute from the context's theme. A
         * new TypedValue's data is 0, so no style resource is layered on top. getColor falls back
         * to 0, and any result of 0 is replaced with white, whether the attribute was unresolved
         * or resolved to a fully transparent color.
         */
        private int getBackgroundColor(Boolean selected) {
            int color;
            Context context = PizzaAdicionalFragment.this.getContext();
            TypedArray ta;
            if (selected) {
                ta = context.obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.itemSelected});
            } else {
                ta = context.obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.cardBackgroundColor});
            }
            color = ta.getColor(0, 0);
            // Recycled right after the single read, so the array must not be touched past this
            // point.
            ta.recycle();
            if (color == 0) {
                return Color.WHITE;
            }
            return color;
        }
    }
}
