// Stand-in for the outside library "bindroid" (in-house fork), which no registry serves.
package bindroid.ui;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import bindroid.utils.Property;

/** The checked state of a CheckBox; null checks nothing. */
public class CheckBoxCheckedPropertyBoolean extends Property<Boolean> {
    private final CheckBox checkBox;

    public CheckBoxCheckedPropertyBoolean(CheckBox checkBox) {
        super(Boolean.class);
        this.checkBox = checkBox;
    }

    @Override
    public Boolean getValue() {
        return checkBox.isChecked();
    }

    @Override
    public void setValue(Boolean value) {
        checkBox.setChecked(value != null && value);
    }

    @Override
    protected void observe() {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton botao, boolean marcado) {
                notifyChange();
            }
        });
    }
}
