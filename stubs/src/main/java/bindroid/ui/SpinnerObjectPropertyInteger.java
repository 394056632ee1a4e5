// Stand-in for the outside library "bindroid" (in-house fork), which no registry serves.
package bindroid.ui;

import android.widget.Spinner;

/**
 * The selected item of a Spinner as an Integer: the ordinal of an enum item (or the value of a
 * numeric item). A value with no matching item leaves the selection unchanged.
 */
public class SpinnerObjectPropertyInteger extends SpinnerProperty {
    public SpinnerObjectPropertyInteger(Spinner spinner) {
        super(spinner);
    }

    private static Integer valorDo(Object item) {
        if (item instanceof Enum) return ((Enum<?>) item).ordinal();
        if (item instanceof Number) return ((Number) item).intValue();
        return null;
    }

    @Override
    public Integer getValue() {
        return valorDo(spinner.getSelectedItem());
    }

    @Override
    public void setValue(Integer value) {
        if (value == null) return;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (value.equals(valorDo(spinner.getItemAtPosition(i)))) {
                selecionar(i);
                return;
            }
        }
    }
}
