/*
 * Runs each SQL statement in list order during one connection. Each statement's rows are kept as a
 * {"resultado": rows} object at the same index.
 */
package melbeTec.replicador.controle;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import melbeTec.replicador.core.ReplicadorSincronoRunnable;

import java.util.ArrayList;

/** Runs several SQL statements in one operation; getResult() has one {"resultado": rows} object per statement. */
public class ControleReplicacaoGetRegistrosSQL extends ControleReplicacaoBase {
    private ArrayList<String> mSQLs = new ArrayList<>();
    private TJSONArray mResult;

    public ControleReplicacaoGetRegistrosSQL() {
        super("Consultando");
    }

    public void setSQLs(ArrayList<String> sqls) {
        mSQLs = sqls;
    }

    public TJSONArray getResult() {
        return mResult;
    }

    @Override
    public void executar(ReplicadorSincronoRunnable replicador) throws Exception {
        TJSONArray resultado = new TJSONArray();
        // A failing statement throws and discards the earlier results, because mResult is set only
        // at the end. An empty list gives an empty array.
        for (String sql : mSQLs)
            resultado.add(new TJSONObject().addPairs("resultado", replicador.Consultar(sql)));
        mResult = resultado;
    }
}
