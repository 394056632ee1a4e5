package futura.android.util.br.customizacoes;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import futura.android.R;

/**
 * A card that can be checked. A checked card shows its texts in the theme's colorPrimary; an
 * unchecked one in the colour given by setColorOriginal (until then, the texts keep their own
 * colour). A disabled card is drawn faded.
 */
public class CheckableCardView extends CardView implements Checkable {

    /**
     * Merged into the drawable state, so selectors keyed on state_checked follow setChecked.
     */
    private static final int[] ESTADO_MARCADO = {android.R.attr.state_checked};

    private boolean mChecked;
    private Integer mColorOriginal;

    public CheckableCardView(Context context) {
        super(context);
    }

    public CheckableCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        // This rebuilds the state through onCreateDrawableState, which reads mChecked, so mChecked
        // must be assigned first.
        refreshDrawableState();
        aplicarCor();
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    /** The text colour of the card while it is unchecked. */
    public void setColorOriginal(int color) {
        mColorOriginal = color;
        aplicarCor();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // The extra slot holds state_checked; mergeDrawableStates needs that room in the array.
        int[] estado = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked)
            mergeDrawableStates(estado, ESTADO_MARCADO);
        return estado;
    }

    private void aplicarCor() {
        // While unchecked and with no colour set, the texts are not repainted, so they keep the
        // last colour applied.
        Integer cor = mChecked ? Integer.valueOf(corMarcado()) : mColorOriginal;
        if (cor != null)
            pintarTextos(this, cor);
    }

    private int corMarcado() {
        // Read from the context's theme on each call; 0 when the theme does not define
        // colorPrimary.
        TypedArray a = getContext().obtainStyledAttributes(new int[]{R.attr.colorPrimary});
        int cor = a.getColor(0, 0);
        a.recycle();
        return cor;
    }

    /**
     * Recurses through every nested ViewGroup; EditText and Button are TextViews, so they are
     * painted too.
     */
    private static void pintarTextos(View view, int cor) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(cor);
        } else if (view instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) view;
            for (int i = 0; i < grupo.getChildCount(); i++)
                pintarTextos(grupo.getChildAt(i), cor);
        }
    }
}
