/*
 * Lists the controller's PizzaAdicional selection in the shared sliding panel with its own title
 * and icon, and makes each card clickable. A tap goes through onItemClick to the selection's
 * requestSaboresSelectionIfNeeded. Until setController is called, getSelection returns null and
 * the panel lists nothing.
 */
package br.com.syrotix.gourmet.pizza.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.pizza.controller.PizzaController;
import br.com.syrotix.gourmet.pizza.model.PizzaAdicional;

public class PizzaAdicionalSelectionContainer extends PizzaBaseSelectionContainer<PizzaAdicional> {

    public PizzaAdicionalSelectionContainer(Context context) {
        super(context);
    }

    public PizzaAdicionalSelectionContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PizzaAdicionalSelectionContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public PizzaController.BaseSelection<PizzaAdicional> getSelection() {
        return getPizzaController() == null ? null : getPizzaController().getAdicionalSelection();
    }

    @Override
    public String getTitle() {
        return "Adicionais";
    }

    @Override
    public int getIconResource() {
        return R.drawable.ic_pizza_step_adicional;
    }

    @Override
    public boolean isItemClickable() {
        return true;
    }

    @Override
    public void onItemClick(PizzaAdicional item) {
        // Without a controller getSelection is null, so this check also keeps the cast and call
        // below from running on null.
        if (getPizzaController() == null) {
            return;
        }
        ((PizzaController.AdicionalSelection) getSelection()).requestSaboresSelectionIfNeeded(item);
    }
}
