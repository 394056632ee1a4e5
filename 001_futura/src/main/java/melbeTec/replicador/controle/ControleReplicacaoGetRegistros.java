package melbeTec.replicador.controle;

import com.embarcadero.javaandroid.TJSONArray;

import melbeTec.replicador.core.ReplicadorSincronoRunnable;

/** Runs one SQL statement on the server; getResult() holds one object per row, keyed by upper-case column. */
public class ControleReplicacaoGetRegistros extends ControleReplicacaoBase {
    private String mSQL;
    private TJSONArray mResult;

    public ControleReplicacaoGetRegistros() {
        super("Consultando");
    }

    public void setSQL(String sql) {
        mSQL = sql;
    }

    public TJSONArray getResult() {
        return mResult;
    }

    @Override
    public void executar(ReplicadorSincronoRunnable replicador) throws Exception {
        // mSQL is sent exactly as set. A server error goes to OnErro, and mResult keeps its
        // previous value.
        mResult = replicador.Consultar(mSQL);
    }
}
