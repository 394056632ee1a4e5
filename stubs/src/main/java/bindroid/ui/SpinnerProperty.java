// Stand-in for the outside library "bindroid" (in-house fork), which no registry serves.
package bindroid.ui;

import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Spinner;

import bindroid.utils.Property;

/**
 * Base of the Spinner properties. A selection change is noticed after the layout pass it causes,
 * so the screen keeps its own OnItemSelectedListener free.
 */
abstract class SpinnerProperty extends Property<Integer> {
    protected final Spinner spinner;
    private int ultimaPosicao = AdapterView.INVALID_POSITION;

    SpinnerProperty(Spinner spinner) {
        super(Integer.class);
        this.spinner = spinner;
    }

    protected void selecionar(int posicao) {
        ultimaPosicao = posicao;
        spinner.setSelection(posicao);
    }

    @Override
    protected void observe() {
        ultimaPosicao = spinner.getSelectedItemPosition();
        spinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int posicao = spinner.getSelectedItemPosition();
                if (posicao != ultimaPosicao) {
                    ultimaPosicao = posicao;
                    notifyChange();
                }
            }
        });
    }
}
