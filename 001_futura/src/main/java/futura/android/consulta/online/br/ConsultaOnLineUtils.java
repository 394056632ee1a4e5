package futura.android.consulta.online.br;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers for building the SQL of the server (on-line) queries.
 */
public class ConsultaOnLineUtils {

    /** The date as a quoted SQL timestamp literal, e.g. '2024-05-31 14:05:00'. */
    public static String getDateStr(Date data) {
        // Locale.US keeps the digits ASCII whatever the device locale is. The time is formatted in
        // the device's default time zone.
        return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(data) + "'";
    }
}
