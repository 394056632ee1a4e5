package melbeTec.replicador.consulta;

import android.app.Activity;

import futura.android.basedados.br.sistema.BaseConsulta;
import futura.android.replicador.br.base.ReplicadorBaseCmd;

import melbeTec.replicador.core.ReplicadorSincronoRunnable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A query run on the server: getSQL() plus the optional where / group by / having / order by parts. The
 * columns registered with addCampo (aliases of the SELECT) and their formats make the rows of getResultado().
 */
public abstract class BaseConsultaServidor extends BaseConsulta {
    /**
     * mCampos and mTipos are parallel lists: index i of one belongs to index i of the other. Add
     * to them only through addCampo.
     */
    private final ArrayList<String> mCampos = new ArrayList<>();
    private final ArrayList<ReplicadorBaseCmd.FormatTipo> mTipos = new ArrayList<>();
    /**
     * consultar replaces this list rather than filling it. Until a run succeeds it keeps the
     * previous rows, and it starts empty.
     */
    private ArrayList<HashMap<String, String>> mResultado = new ArrayList<>();
    private Activity mActivity;
    private ReplicadorSincronoRunnable.ReplicacaoFinalizada mOnFinalizada;

    protected void addCampo(String nomeColuna, ReplicadorBaseCmd.FormatTipo formato) {
        mCampos.add(nomeColuna);
        mTipos.add(formato);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setOnFinalizada(ReplicadorSincronoRunnable.ReplicacaoFinalizada onFinalizada) {
        mOnFinalizada = onFinalizada;
    }

    public ArrayList<HashMap<String, String>> getResultado() {
        return mResultado;
    }

    /** Runs the query on the server; the rows arrive in getResultado() before OnSucesso. */
    public void consultar() {
        ReplicadorSincronoRunnable.execute(mActivity, "Consultando", new ReplicadorSincronoRunnable.Tarefa() {
            @Override
            public void executar(ReplicadorSincronoRunnable replicador) throws Exception {
                // This runs on the worker thread, so read getResultado() only from OnSucesso.
                mResultado = replicador.FormataValoresEq(replicador.Consultar(getSQLCompleto()), mCampos, mTipos);
            }
        }, mOnFinalizada);
    }

    /**
     * Clauses are appended in SQL order. "select A from T" with filter "B = 1" and order "A" gives
     * "select A from T where B = 1 order by A".
     */
    protected String getSQLCompleto() {
        StringBuilder sql = new StringBuilder(getSQL());
        acrescentar(sql, " where ", getFiltro());
        acrescentar(sql, " group by ", getGroupBy());
        acrescentar(sql, " having ", getHaving());
        acrescentar(sql, " order by ", getOrdem());
        return sql.toString();
    }

    private static void acrescentar(StringBuilder sql, String clausula, String parte) {
        // A null or blank part adds nothing, so no clause keyword is left without its text.
        if (parte != null && !parte.trim().isEmpty())
            sql.append(clausula).append(parte);
    }
}
