// Stand-in for the outside library "bindroid" (in-house fork), which no registry serves.
package bindroid.ui;

import android.widget.AdapterView;
import android.widget.Spinner;

/** The selected position of a Spinner (an enum source is bound through its ordinal). */
public class SpinnerPositionPropertyInteger extends SpinnerProperty {
    public SpinnerPositionPropertyInteger(Spinner spinner) {
        super(spinner);
    }

    @Override
    public Integer getValue() {
        int posicao = spinner.getSelectedItemPosition();
        return posicao == AdapterView.INVALID_POSITION ? null : posicao;
    }

    @Override
    public void setValue(Integer value) {
        if (value != null && value >= 0 && value < spinner.getCount()) selecionar(value);
    }
}
