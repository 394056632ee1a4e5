package futura.android.basedados.br;

/**
 * Montagem de condicoes WHERE. Cada metodo acrescenta uma condicao ao filtro recebido (com AND, ou
 * OR quando pedido) e devolve o filtro sem o "where"; a condicao entra como veio, sem parenteses.
 */
public class BaseDadosUtil {

    public enum FiltroIntegerTipo {
        IGUAL
    }

    public enum FiltroStringTipo {
        IGUAL
    }

    public static String SetFiltro(String condition, String filtro) {
        return SetFiltro(condition, filtro, false);
    }

    /**
     * SetFiltro("b = 2", "a = 1", true) gives "a = 1 or b = 2". Without parentheses, a later AND
     * binds tighter than this OR. A blank filter returns the condition alone.
     */
    public static String SetFiltro(String condition, String filtro, boolean ou) {
        if (filtro == null || filtro.trim().isEmpty())
            return condition;
        return filtro + (ou ? " or " : " and ") + condition;
    }

    public static String SetFiltroInteger(String column, String filtro, Integer value, FiltroIntegerTipo tipo) {
        // tipo is ignored; only equality is built. A null value gives "col = null", which matches
        // no row.
        return SetFiltro(column + " = " + value, filtro);
    }

    public static String SetFiltroString(String column, String filtro, String value, FiltroStringTipo tipo) {
        // Quotes are doubled, so O'Brien becomes 'O''Brien'. value must not be null.
        return SetFiltro(column + " = '" + value.replace("'", "''") + "'", filtro);
    }

    public static String SetFiltroIntegerIn(String column, String filtro, Integer... values) {
        // (1, 2, 3) gives "col in (1, 2, 3)". A null element is written as null.
        return SetFiltro(column + " in (" + lista(values) + ")", filtro);
    }

    public static String SetFiltroIntegerNotIn(String column, String filtro, Integer... values) {
        return SetFiltro(column + " not in (" + lista(values) + ")", filtro);
    }

    private static String lista(Integer[] values) {
        StringBuilder sb = new StringBuilder();
        for (Integer v : values) {
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(v);
        }
        return sb.toString();
    }
}
