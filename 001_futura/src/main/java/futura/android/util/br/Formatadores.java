package futura.android.util.br;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Conversions between the texts the app stores or receives and numbers/dates.
 */
public class Formatadores {

    private static final String FORMATO_DATA = "dd/MM/yyyy";

    private static Formatadores instance;

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized Formatadores getInstance() {
        if (instance == null)
            instance = new Formatadores();
        return instance;
    }

    /**
     * Parses a decimal text, with "." or "," as the decimal separator ("1.234,56" and "1234.56"
     * both work). An empty text is 0.
     */
    public Float StringToFloat(String valor) throws ParseException {
        // Null is treated like an empty text.
        String texto = valor == null ? "" : valor.trim();
        if (texto.isEmpty())
            return 0f;
        // With a comma, dots are thousand separators: "1.234,56" becomes "1234.56". Without one
        // the dot is decimal: "1.234" gives 1.234, not 1234.
        if (texto.contains(","))
            texto = texto.replace(".", "").replace(',', '.');
        try {
            return Float.valueOf(texto);
        } catch (NumberFormatException e) {
            throw new ParseException("Valor inválido: " + valor, 0);
        }
    }

    /** True when the masked text (CPF/CNPJ, phone...) has something besides its mask characters. */
    public boolean CampoSemMascaraValido(String valor) {
        return valor != null && !valor.replaceAll("[\\s.\\-/()_]", "").isEmpty();
    }

    /** "01/01/2012" as a calendar at the start of that day. */
    public Calendar parseDataGregorianCalendar(String data) throws ParseException {
        SimpleDateFormat formato = new SimpleDateFormat(FORMATO_DATA, Locale.getDefault());
        // Strict parsing, so day 31 of February fails instead of rolling into March.
        formato.setLenient(false);
        Calendar c = new GregorianCalendar();
        c.setTime(formato.parse(data));
        return c;
    }

    /** The calendar's day as "dd/MM/yyyy". */
    public String formataData(Calendar data) {
        return new SimpleDateFormat(FORMATO_DATA, Locale.getDefault()).format(data.getTime());
    }
}
