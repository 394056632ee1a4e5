package futura.android.basedados.br.sistema;

import android.database.Cursor;

import futura.android.basedados.br.BaseDados;

/**
 * Consulta local: {@link #getSQL()} mais as partes opcionais where / group by / having / order by
 * (partes nulas ou vazias sao omitidas).
 */
public abstract class BaseConsulta {

    /**
     * Holds the cursor from the last Consulta call and is replaced on each call. It stays null
     * until the first call.
     */
    private Cursor mCnsCursor;

    protected abstract String getSQL();

    protected String getFiltro() {
        return null;
    }

    protected String getGroupBy() {
        return null;
    }

    protected String getHaving() {
        return null;
    }

    protected String getOrdem() {
        return null;
    }

    /** Executa a consulta; devolve o cursor no primeiro registro, ou null sem registros. */
    public Cursor Consulta() throws Exception {
        // The clauses are appended in the order SQL grammar requires. getSQL must therefore end
        // before any where, group by, having or order by, or the text gets a second clause of that
        // kind.
        StringBuilder sql = new StringBuilder(getSQL());
        acrescentar(sql, " where ", getFiltro());
        acrescentar(sql, " group by ", getGroupBy());
        acrescentar(sql, " having ", getHaving());
        acrescentar(sql, " order by ", getOrdem());
        // No bind arguments are passed, so every value has to be written into the clause text
        // itself.
        mCnsCursor = BaseDados.getInstance().select(sql.toString(), null);
        return mCnsCursor;
    }

    public Cursor getCnsCursor() {
        return mCnsCursor;
    }

    private static void acrescentar(StringBuilder sql, String clausula, String parte) {
        // A part that is null, empty or only whitespace is skipped. Any other part is appended
        // exactly as given.
        if (parte != null && !parte.trim().isEmpty())
            sql.append(clausula).append(parte);
    }
}
