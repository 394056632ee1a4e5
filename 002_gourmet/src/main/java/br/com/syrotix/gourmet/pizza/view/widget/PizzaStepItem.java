/*
 * Renders one step of the pizza-building flow as a selection indicator, the step's icon and title,
 * and two connector lines that link it to its neighbours. setStep fills the icon and title and
 * must run before setChecked, which reads the step's position to hide the outer connectors.
 * setChecked picks the indicator drawable from the checked, animate and transition flags, stops
 * any animation still running, and recolours the lines. When it starts an animation, a callback
 * puts the static drawable back at the end. For right-to-left moves, that callback also greys the
 * lines, including the previous item's right line.
 */
package br.com.syrotix.gourmet.pizza.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.pizza.controller.PizzaController;

public class PizzaStepItem extends ConstraintLayout {

    /**
     * These four drawables are built once per item, before the constructor body runs init().
     * setChecked switches among these same instances, so an animated drawable shown by one call
     * can still be attached when the next call comes.
     */
    private final VectorDrawableCompat mDrawableChecked = VectorDrawableCompat.create(getResources(), R.drawable.ic_pizza_item_checked, null);
    private final VectorDrawableCompat mDrawableUnchecked = VectorDrawableCompat.create(getResources(), R.drawable.ic_pizza_item_unchecked, null);
    private final AnimatedVectorDrawableCompat mAnimatedChecked = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.ic_pizza_item_checked_anim);
    private final AnimatedVectorDrawableCompat mAnimatedUnchecked = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.ic_pizza_item_unchecked_anim);

    private View mLeftLine;
    private View mRightLine;
    private ImageView mIvSelection;
    private ImageView mIvStepIcon;
    private TextView mTvTitle;

    /**
     * Stays null until setStep is called; setChecked dereferences it through getStep().
     */
    private PizzaController.PizzaStep mStep;

    public PizzaStepItem(Context context) {
        super(context);
        init();
    }

    public PizzaStepItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PizzaStepItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors call this. It inflates item_pizza_step into this view itself and
     * caches the child views that the other methods use. The title size is set in code to 11sp
     * whatever the layout holds.
     */
    private void init() {
        inflate(getContext(), R.layout.item_pizza_step, this);
        mLeftLine = findViewById(R.id.PizzaStepItem_leftLine);
        mRightLine = findViewById(R.id.PizzaStepItem_rightLine);
        mIvSelection = findViewById(R.id.PizzaStepItem_ivSelection);
        mIvStepIcon = findViewById(R.id.PizzaStepItem_ivStepIcon);
        mTvTitle = findViewById(R.id.PizzaStepItem_tvTitle);
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
    }

    /**
     * Precondition: setStep must have been called first, because the visibility step at the end
     * reads getStep().ordinal(). isCurrentStep tells whether this item is the current step, and
     * pPreviousStep may be null. Only LEFT_TO_RIGHT in the checked case on the current step, or
     * RIGHT_TO_LEFT in the unchecked case on another step, plays an animation. Every other
     * combination swaps the static drawable immediately.
     */
    public void setChecked(final boolean pChecked,
                           boolean animate,
                           boolean isCurrentStep,
                           final boolean pNextStepChecked,
                           final PizzaStepTransition pTransition,
                           final PizzaStepItem pPreviousStep) {

        // Both colours are looked up again on every call. The checked colour marks a completed
        // connector and the unchecked colour marks a pending one.
        final int color = getResources().getColor(R.color.pizzaStepCheckedColor);
        final int colorUnchecked = getResources().getColor(R.color.pizzaStepUncheckedColor);
        final Drawable selectedDrawable;

        if (animate) {
            if (pChecked) {
                if (isCurrentStep && pTransition == PizzaStepTransition.LEFT_TO_RIGHT) {
                    selectedDrawable = mAnimatedChecked;
                } else {
                    selectedDrawable = mDrawableChecked;
                }
            } else {
                if (!isCurrentStep && pTransition == PizzaStepTransition.RIGHT_TO_LEFT) {
                    selectedDrawable = mAnimatedUnchecked;
                } else {
                    selectedDrawable = mDrawableUnchecked;
                }
            }
        } else {
            // Without animate the choice depends only on pChecked, whatever isCurrentStep and
            // pTransition are.
            if (pChecked) {
                selectedDrawable = mDrawableChecked;
            } else {
                selectedDrawable = mDrawableUnchecked;
            }
        }

        // Clearing callbacks on the animation still shown keeps its onAnimationEnd from firing
        // later and overwriting the drawable and line colours that this call sets.
        if (mIvSelection.getDrawable() instanceof AnimatedVectorDrawableCompat) {
            AnimatedVectorDrawableCompat d = (AnimatedVectorDrawableCompat) mIvSelection.getDrawable();
            d.clearAnimationCallbacks();
            d.stop();
        }

        mIvSelection.setImageDrawable(selectedDrawable);

        // The animated instance is shared across calls, so old callbacks are removed first;
        // otherwise each call would leave one more end handler behind.
        if (selectedDrawable instanceof AnimatedVectorDrawableCompat) {
            AnimatedVectorDrawableCompat d = (AnimatedVectorDrawableCompat) selectedDrawable;
            d.clearAnimationCallbacks();
            d.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                @Override
                public void onAnimationStart(Drawable drawable) {
                    super.onAnimationStart(drawable);
                }

                @Override
                public void onAnimationEnd(Drawable drawable) {
                    super.onAnimationEnd(drawable);

                    // Once the animation ends, the matching static drawable replaces it. A later
                    // call then finds no animated drawable to stop.
                    mIvSelection.setImageDrawable(pChecked ? mDrawableChecked : mDrawableUnchecked);
                    // On the unchecking direction the left line and the previous item's right line
                    // turn grey only after the animation ends. The right line follows
                    // pNextStepChecked.
                    if (pTransition == PizzaStepTransition.RIGHT_TO_LEFT) {
                        mLeftLine.setBackgroundColor(colorUnchecked);
                        mRightLine.setBackgroundColor(pNextStepChecked ? color : colorUnchecked);
                        if (pPreviousStep != null) {
                            pPreviousStep.mRightLine.setBackgroundColor(colorUnchecked);
                        }
                    }
                }
            });
            d.start();

            // These colours apply as soon as the animation starts. LEFT_TO_RIGHT colours the left
            // line at once. The other direction greys only the right line and leaves the left line
            // to the end callback.
            if (pTransition == PizzaStepTransition.LEFT_TO_RIGHT) {
                mLeftLine.setBackgroundColor(color);
                mRightLine.setBackgroundColor(pNextStepChecked ? color : colorUnchecked);
            } else {
                mRightLine.setBackgroundColor(colorUnchecked);
            }
        } else {
            // Static path. The left line follows pChecked. Example: pChecked true, RIGHT_TO_LEFT
            // and pNextStepChecked false gives both lines the checked colour, because the right
            // line then also follows pChecked.
            mLeftLine.setBackgroundColor(pChecked ? color : colorUnchecked);

            if (pTransition == PizzaStepTransition.LEFT_TO_RIGHT) {
                mRightLine.setBackgroundColor(pNextStepChecked ? color : colorUnchecked);
            } else {
                mRightLine.setBackgroundColor(pChecked ? color : colorUnchecked);
            }
        }

        // INVISIBLE keeps the space the line takes in the layout. The first step has no left
        // neighbour and the last has no right neighbour, so those connectors are hidden.
        mLeftLine.setVisibility(this.getStep().ordinal() == 0 ? View.INVISIBLE : View.VISIBLE);
        mRightLine.setVisibility(this.getStep().ordinal() == PizzaController.PizzaStep.values().length - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    public PizzaController.PizzaStep getStep() {
        return mStep;
    }

    /**
     * A null step makes the switch in getStepIcon throw NullPointerException. A step the switches
     * do not list throws PizzaStepNaoImplementadoException before the title is set.
     */
    public void setStep(PizzaController.PizzaStep pStep) {
        this.mStep = pStep;
        mIvStepIcon.setImageResource(getStepIcon(pStep));
        mTvTitle.setText(getStepTitle(pStep));
    }

    /**
     * The direction passed to setChecked. It decides which line colours change at once and which
     * change when the animation ends.
     */
    public enum PizzaStepTransition {
        LEFT_TO_RIGHT,
        RIGHT_TO_LEFT
    }

    //region PRIVATE

    private int getStepIcon(PizzaController.PizzaStep pStep) {
        // A constant with no case here reaches the throw below.
        switch (pStep){
            case TAMANHO:
                return R.drawable.ic_pizza_step_tamanho;
            case MASSA:
                return R.drawable.ic_pizza_step_massa;
            case SABOR:
                return R.drawable.ic_pizza_step_sabor;
            case ADICIONAL:
                return R.drawable.ic_pizza_step_adicional;
            case BORDA:
                return R.drawable.ic_pizza_step_borda;
            case FINALIZACAO:
                return R.drawable.ic_pizza_step_finalizacao;
        }
        throw new PizzaController.PizzaStepNaoImplementadoException();
    }

    /**
     * Titles are literal strings, not string resources.
     */
    private String getStepTitle(PizzaController.PizzaStep pStep) {
        switch (pStep){
            case TAMANHO:
                return "Tamanho";
            case MASSA:
                return "Massa";
            case SABOR:
                return "Sabor";
            case ADICIONAL:
                return "Adicional";
            case BORDA:
                return "Borda";
            case FINALIZACAO:
                return "Finalização";
        }
        throw new PizzaController.PizzaStepNaoImplementadoException();
    }

    //endregion
}
