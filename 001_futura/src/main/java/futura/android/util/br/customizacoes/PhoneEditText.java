package futura.android.util.br.customizacoes;

import android.content.Context;
import android.util.AttributeSet;

/** Phone input: (00) 0000-0000, or (00) 00000-0000 for the 11 digits of a mobile, as CelularEditText. */
public class PhoneEditText extends CelularEditText {

    /**
     * Same masks as CelularEditText; only the class differs.
     */
    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
