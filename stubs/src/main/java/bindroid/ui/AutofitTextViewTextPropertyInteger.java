// Stand-in for the outside library "bindroid" (in-house fork), which no registry serves.
package bindroid.ui;

import android.view.View;
import android.widget.EditText;

/**
 * The Integer code typed in a lookup view (the app's Getlookup), read from the EditText that the
 * view returns from getEditText().
 */
public class AutofitTextViewTextPropertyInteger extends EditTextTextPropertyInteger {
    public AutofitTextViewTextPropertyInteger(View lookup) {
        super(editTextDe(lookup));
    }

    private static EditText editTextDe(View lookup) {
        try {
            return (EditText) lookup.getClass().getMethod("getEditText").invoke(lookup);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(lookup.getClass().getName() + " sem getEditText()", e);
        }
    }
}
