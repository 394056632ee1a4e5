package futura.android.util.br.customizacoes;

import android.content.Context;
import android.util.AttributeSet;

/** Phone input: (00) 0000-0000, or (00) 00000-0000 for the 11 digits of a mobile. */
public class PhoneEditText extends MascaraEditText {

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getMascara(String digitos) {
        return digitos.length() > 10 ? "(##) #####-####" : "(##) ####-####";
    }
}
