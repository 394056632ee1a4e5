// Stand-in for the outside library "bindroid" (in-house fork), which no registry serves.
package bindroid.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import bindroid.utils.Property;

/** The text of an EditText as a typed value; edits are reported on every change or on focus loss. */
abstract class EditTextProperty<T> extends Property<T> {
    protected final EditText editText;
    private final OnBlinding quando;

    EditTextProperty(Class<T> tipo, EditText editText, OnBlinding quando) {
        super(tipo);
        this.editText = editText;
        this.quando = quando;
    }

    protected abstract T parse(String texto);

    protected abstract String format(T valor);

    @Override
    public T getValue() {
        return parse(editText.getText().toString().trim());
    }

    @Override
    public void setValue(T value) {
        editText.setText(value == null ? "" : format(value));
    }

    @Override
    protected void observe() {
        if (quando == OnBlinding.FOCUS) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean temFoco) {
                    if (!temFoco) notifyChange();
                }
            });
        } else {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    notifyChange();
                }
            });
        }
    }
}
