// Stand-in for the outside library "bindroid" (in-house fork), which no registry serves.
package bindroid.ui;

import android.widget.EditText;

import java.util.Locale;

/**
 * The text of an EditText as a Float shown with a fixed number of decimals. Both "," and "." are
 * read as the decimal separator; empty or invalid text is 0 (a zero value is what the screens show
 * as an empty field).
 */
public class EditTextTextPropertyFloat extends EditTextProperty<Float> {
    private final int casasDecimais;

    public EditTextTextPropertyFloat(EditText editText, int casasDecimais) {
        super(Float.class, editText, OnBlinding.CHANGE);
        this.casasDecimais = casasDecimais;
    }

    @Override
    protected Float parse(String texto) {
        try {
            return Float.valueOf(texto.replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    @Override
    protected String format(Float valor) {
        return String.format(Locale.US, "%." + casasDecimais + "f", valor);
    }
}
