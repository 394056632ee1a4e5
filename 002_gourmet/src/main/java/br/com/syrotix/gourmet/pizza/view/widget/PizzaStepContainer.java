/*
 * Shows one equal-width PizzaStepItem per PizzaStep value, laid out in enum order in a horizontal
 * row. setStep marks every step up to the given one as checked. With animation on, only the new
 * step and its neighbour on the side the move came from animate. Each item is also given the
 * transition direction and the item before it.
 */
package br.com.syrotix.gourmet.pizza.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import br.com.syrotix.gourmet.pizza.controller.PizzaController.PizzaStep;
import br.com.syrotix.gourmet.pizza.view.widget.PizzaStepItem.PizzaStepTransition;

import java.util.HashMap;
import java.util.Map;

public class PizzaStepContainer extends LinearLayout {

    /**
     * A HashMap does not keep enum order, but each item's arguments in setStep depend only on its
     * own step, so iteration order does not matter.
     */
    private HashMap<PizzaStep, PizzaStepItem> mStepViews;
    private PizzaStep mStep;

    public PizzaStepContainer(Context context) {
        super(context);
        init();
    }

    public PizzaStepContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PizzaStepContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        addSteps();
    }

    private void addSteps() {
        mStepViews = new HashMap<>();

        for (PizzaStep step : PizzaStep.values()) {
            PizzaStepItem item = new PizzaStepItem(getContext());
            // Width 0 with weight 1 gives every step an equal share of the row.
            LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);

            item.setStep(step);
            addView(item, params);
            mStepViews.put(step, item);
        }
    }

    public void setStep(PizzaStep step, boolean animated) {
        // The move is clamped to -1, 0 or 1: from ordinal 1 to 3 gives 1, from 3 to 0 gives -1,
        // and the first call gives 0.
        int direction = mStep == null ? 0 : Math.max(Math.min(step.ordinal() - mStep.ordinal(), 1), -1);
        mStep = step;

        for (Map.Entry<PizzaStep, PizzaStepItem> entry : mStepViews.entrySet()) {
            PizzaStep itemStep = entry.getKey();
            PizzaStepItem item = entry.getValue();

            // Going from 1 to 2, items 1 and 2 animate; going back from 2 to 1, items 2 and 1 do.
            // A jump from 0 to 3 animates only items 3 and 2. Items strictly before the step are
            // flagged as passed, and a direction of 0 counts as left to right. The first item gets
            // null as its predecessor.
            item.setChecked(step.ordinal() >= itemStep.ordinal(),
                    (animated && (itemStep == step || itemStep.ordinal() + direction == step.ordinal())), itemStep == step,
                    step.ordinal() > itemStep.ordinal(),
                    direction >= 0 ? PizzaStepTransition.LEFT_TO_RIGHT : PizzaStepTransition.RIGHT_TO_LEFT,
                    itemStep.ordinal() == 0 ? null : mStepViews.get(PizzaStep.values()[itemStep.ordinal() - 1]));
        }
    }
}
