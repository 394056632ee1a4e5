/*
 * Lists the controller's PizzaSabor selection in the shared sliding panel with the title "Sabores"
 * and its own icon. Its cards are not clickable, so each one only offers the remove icon, and
 * nothing is listed until a controller is set.
 */
package br.com.syrotix.gourmet.pizza.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.pizza.controller.PizzaController;
import br.com.syrotix.gourmet.pizza.model.PizzaSabor;

public class PizzaSaborSelectionContainer extends PizzaBaseSelectionContainer<PizzaSabor> {

    public PizzaSaborSelectionContainer(Context context) {
        super(context);
    }

    public PizzaSaborSelectionContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PizzaSaborSelectionContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public PizzaController.BaseSelection<PizzaSabor> getSelection() {
        return getPizzaController() == null ? null : getPizzaController().getSaborSelection();
    }

    @Override
    public String getTitle() {
        return "Sabores";
    }

    @Override
    public int getIconResource() {
        return R.drawable.ic_pizza_step_sabor;
    }

    @Override
    public boolean isItemClickable() {
        return false;
    }
}
