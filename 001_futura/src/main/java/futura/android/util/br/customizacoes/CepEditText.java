/*
 * Gives MascaraEditText one fixed mask for every digit count.
 */
package futura.android.util.br.customizacoes;

import android.content.Context;
import android.util.AttributeSet;

/** CEP input, masked as 00000-000. */
public class CepEditText extends MascaraEditText {

    public CepEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getMascara(String digitos) {
        // The mask has eight '#', so any digit after the eighth is dropped.
        return "#####-###";
    }
}
