/*
 * Picks the mobile mask by digit count, and MascaraEditText lays the typed digits into it after
 * every edit.
 */
package futura.android.util.br.customizacoes;

import android.content.Context;
import android.util.AttributeSet;

/** Mobile input: (00) 00000-0000, or (00) 0000-0000 while it has 10 digits or fewer. */
public class CelularEditText extends MascaraEditText {

    public CelularEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getMascara(String digitos) {
        // With ten digits, "1123456789" becomes "(11) 2345-6789"; an eleventh digit moves the
        // hyphen.
        return digitos.length() > 10 ? "(##) #####-####" : "(##) ####-####";
    }
}
