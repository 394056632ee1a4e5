package melbeTec.importardados;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;

/**
 * State of the initial data import by token (ImportDataInteractor), kept in the app preferences:
 * the "done" flag and the token of the last import that completed.
 */
public class ImportarDados {

    /** Set false when an import starts and true when it completes (ImportDataInteractor). */
    public static final String PREF_IMPORTACAO_CONCLUIDA = "importdata_sharedpref_done";
    /** Token of the last completed import. */
    public static final String PREF_TOKEN_ATUAL = "token_atual_prefs";

    /**
     * Called at start-up, after the local database is created. The "done" flag is trusted only while
     * the imported data is there: a completed import always leaves rows in controle_replicacao (ending
     * with origem 'TT' / FINALIZADA). When the database was recreated or cleared those rows are gone,
     * so the flag is reset and the import is asked for again.
     */
    public static void verificarEstadoImportacao(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(MobileApp.getInstance().getSharedPreferencesName(),
                Context.MODE_PRIVATE);
        // Nothing to check when no completed import is recorded.
        if (!prefs.getBoolean(PREF_IMPORTACAO_CONCLUIDA, false))
            return;

        // Only existence matters, so one row is enough. A null cursor is read as an empty table.
        Cursor c = BaseDados.getInstance().select("select origem from controle_replicacao limit 1", new String[0]);
        if (c != null) {
            c.close();
            return;
        }
        // commit() writes synchronously, so the reset is stored before start-up continues.
        prefs.edit().putBoolean(PREF_IMPORTACAO_CONCLUIDA, false).commit();
    }
}
