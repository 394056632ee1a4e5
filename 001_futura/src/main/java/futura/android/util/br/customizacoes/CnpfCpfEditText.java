/*
 * Picks the CPF or CNPJ mask by digit count, and MascaraEditText applies it after every edit.
 */
package futura.android.util.br.customizacoes;

import android.content.Context;
import android.util.AttributeSet;

/** CPF (000.000.000-00) or, past 11 digits, CNPJ (00.000.000/0000-00) input. */
public class CnpfCpfEditText extends MascaraEditText {

    public CnpfCpfEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getMascara(String digitos) {
        // A twelfth digit re-punctuates the whole value as CNPJ; any digit after the fourteenth is
        // dropped.
        return digitos.length() > 11 ? "##.###.###/####-##" : "###.###.###-##";
    }
}
