// Stand-in for the outside library "bindroid" (in-house fork), which no registry serves.
package bindroid.ui;

import android.widget.EditText;

/** The text of an EditText as a String. */
public class EditTextTextPropertyString extends EditTextProperty<String> {
    public EditTextTextPropertyString(EditText editText) {
        this(editText, OnBlinding.CHANGE);
    }

    public EditTextTextPropertyString(EditText editText, OnBlinding quando) {
        super(String.class, editText, quando);
    }

    @Override
    public String getValue() {
        return editText.getText().toString();
    }

    @Override
    protected String parse(String texto) {
        return texto;
    }

    @Override
    protected String format(String valor) {
        return valor;
    }
}
