// Stand-in for the outside library "bindroid" (in-house fork), which no registry serves.
package bindroid.ui;

import android.widget.EditText;

/** The text of an EditText as an Integer; empty or invalid text is null. */
public class EditTextTextPropertyInteger extends EditTextProperty<Integer> {
    public EditTextTextPropertyInteger(EditText editText) {
        this(editText, OnBlinding.CHANGE);
    }

    public EditTextTextPropertyInteger(EditText editText, OnBlinding quando) {
        super(Integer.class, editText, quando);
    }

    @Override
    protected Integer parse(String texto) {
        try {
            return Integer.valueOf(texto);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    protected String format(Integer valor) {
        return valor.toString();
    }
}
