package futura.android.util.br.customizacoes;

import android.content.Context;
import android.util.AttributeSet;

/** Landline input, masked as (00) 0000-0000. */
public class PhoneEditText extends MascaraEditText {

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getMascara(String digitos) {
        return "(##) ####-####";
    }
}
