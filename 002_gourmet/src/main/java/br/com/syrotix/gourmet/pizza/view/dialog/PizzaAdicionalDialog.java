/*
 * Shows a dialog for one PizzaAdicional that lists the sabores currently selected in the
 * controller's sabor selection, and lets the user check which of them the extra applies to.
 * showDialog is the only way in: it runs the private constructor, which inflates the layout,
 * stores the extra and the controller, and calls init to set up the builder and the list; it then
 * creates and shows the dialog. The adapter does not keep a copy of the selected sabores; it asks
 * the controller for them on every call. Each card click goes back through the controller's
 * adicional selection.
 */
package br.com.syrotix.gourmet.pizza.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.pizza.controller.PizzaController;
import br.com.syrotix.gourmet.pizza.model.PizzaAdicional;
import br.com.syrotix.gourmet.pizza.model.PizzaSabor;

import futura.android.util.br.customizacoes.CheckableCardView;

import java.util.List;

public class PizzaAdicionalDialog {
    private final Context mContext;
    private final AlertDialog.Builder mBuilder;
    private final View mView;
    private final PizzaAdicional mPizzaAdicional;
    private final PizzaController mPizzaController;

    /**
     * Each call builds a new builder, view and adapter, so two open dialogs share nothing.
     */
    public static void showDialog(Context context, PizzaAdicional pizzaAdicional, PizzaController pizzaController) {
        new PizzaAdicionalDialog(context, pizzaAdicional, pizzaController).show();
    }

    private PizzaAdicionalDialog(Context context, PizzaAdicional pizzaAdicional, PizzaController pizzaController) {
        mContext = context;
        mBuilder = new AlertDialog.Builder(context);
        // The view is inflated with no parent because the builder's setView attaches it later, so
        // the root view's layout parameters from the XML are not applied.
        mView = LayoutInflater.from(context).inflate(R.layout.dialog_pizza_adicional, null);
        mPizzaAdicional = pizzaAdicional;
        mPizzaController = pizzaController;
        init();
    }

    private void init() {
        mBuilder.setTitle("Adicional - " + mPizzaAdicional.getDescricao());
        // Ok has no listener, so it only closes the dialog. There is nothing left to commit,
        // because each toggle was already sent to the controller when its card was clicked.
        mBuilder.setPositiveButton(R.string.Ok, null);
        mBuilder.setView(mView);
        RecyclerView rvSabores = (RecyclerView) mView.findViewById(R.id.PizzaAdicionalDialog_rvSabores);
        rvSabores.setLayoutManager(new LinearLayoutManager(mContext));
        rvSabores.setAdapter(new SaborAdapter());

    }

    /**
     * The list is not cached: getItemCount and onBindViewHolder each ask the controller again, so
     * their positions agree only while that selection stays unchanged during the dialog.
     */
    private List<PizzaSabor> getSabores() {
        return mPizzaController.getSaborSelection().getSelectedItems();
    }

    private void show() {
        mBuilder.create().show();
    }

    private class SaborViewHolder extends RecyclerView.ViewHolder {
        private SaborViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class SaborAdapter extends RecyclerView.Adapter<SaborViewHolder> {
        @Override
        public SaborViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = layoutInflater.inflate(R.layout.item_pizza_simple, parent, false);
            return new SaborViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(SaborViewHolder holder, int position) {
            // position indexes the same list that getItemCount sized.
            final PizzaSabor pizzaSabor = getSabores().get(position);
            CheckableCardView cardView = (CheckableCardView) holder.itemView.findViewById(R.id.PizzaSimpleItem_cardView);
            TextView tvDescricao = (TextView) holder.itemView.findViewById(R.id.PizzaSimpleItem_tvDescricao);

            // The checked state comes from the extra itself, while the click goes through the
            // controller's extra selection, which updates the extra; the card is then checked again.
            cardView.setChecked(mPizzaAdicional.containsSabor(pizzaSabor));
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPizzaController.getAdicionalSelection().toggleSaborSelection(mPizzaAdicional, pizzaSabor);
                    ((CheckableCardView) v).setChecked(mPizzaAdicional.containsSabor(pizzaSabor));
                }
            });

            tvDescricao.setText(pizzaSabor.getDescricao());
        }

        @Override
        public int getItemCount() {
            return getSabores().size();
        }
    }
}
