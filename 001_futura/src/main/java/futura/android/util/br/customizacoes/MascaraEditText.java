package futura.android.util.br.customizacoes;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Base of the masked numeric inputs: the digits typed are laid out in the mask given by
 * getMascara ('#' = a digit); a separator only appears once a digit follows it, so deleting
 * works naturally.
 */
abstract class MascaraEditText extends AppCompatEditText {

    private boolean mFormatando;

    MascaraEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_PHONE);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // s.replace below runs this watcher again; the flag stops that nested call from
                // formatting once more.
                if (mFormatando)
                    return;
                String digitos = s.toString().replaceAll("[^0-9]", "");
                String formatado = aplicarMascara(getMascara(digitos), digitos);
                // Replacing only on a difference ends the cycle; replacing every time would fire
                // the watcher endlessly.
                if (!formatado.equals(s.toString())) {
                    mFormatando = true;
                    s.replace(0, s.length(), formatado);
                    mFormatando = false;
                }
            }
        });
    }

    /** The mask for the digits typed so far (it may depend on how many there are). */
    protected abstract String getMascara(String digitos);

    private static String aplicarMascara(String mascara, String digitos) {
        StringBuilder sb = new StringBuilder();
        int d = 0;
        // The loop stops after the last digit, so no trailing separator is written, and digits
        // beyond the mask are dropped. For example, '#####-###' with '12345' gives '12345', and
        // with '123456' gives '12345-6'.
        for (int i = 0; i < mascara.length() && d < digitos.length(); i++) {
            char m = mascara.charAt(i);
            sb.append(m == '#' ? digitos.charAt(d++) : m);
        }
        return sb.toString();
    }
}
