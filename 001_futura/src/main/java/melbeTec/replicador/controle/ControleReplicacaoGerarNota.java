package melbeTec.replicador.controle;

import br.com.syrotix.lib.tipo.TiposComum;

import com.embarcadero.javaandroid.DSProxy;

import melbeTec.replicador.core.ReplicadorSincronoRunnable;

/**
 * Asks the server to issue the fiscal document (model ordinal) of an order, or to print the issued one again;
 * after OnSucesso getIdNota()/getNota() hold the document id and its text.
 */
public class ControleReplicacaoGerarNota extends ControleReplicacaoBase {
    private Integer mPedidoID;
    private TiposComum.NotaFiscalModelo mModelo;
    private boolean mReimprimir;
    private int mIdNota;
    private String mNota;

    public ControleReplicacaoGerarNota() {
        super("Gerando Nota Fiscal");
    }

    public void setPedidoID(Integer pedidoID) {
        mPedidoID = pedidoID;
    }

    public void setModelo(TiposComum.NotaFiscalModelo modelo) {
        mModelo = modelo;
    }

    public void setReimprimir(boolean reimprimir) {
        mReimprimir = reimprimir;
    }

    public int getIdNota() {
        return mIdNota;
    }

    public String getNota() {
        return mNota;
    }

    @Override
    public void executar(ReplicadorSincronoRunnable replicador) throws Exception {
        // The model goes to the server as its ordinal, so reordering NotaFiscalModelo changes what
        // is issued. If no model is set, the exception is reported through OnErro.
        DSProxy.TfOtr_ServerMethodsUnit.GerarNotaFiscalReturns ret = replicador.getServidor().GerarNotaFiscal(mPedidoID, mModelo.ordinal(), mReimprimir);
        // On failure pErros becomes the OnErro message, and getIdNota()/getNota() keep their
        // previous values.
        if (!ret.returnValue)
            throw new Exception(ret.pErros);
        mIdNota = ret.pIdNota;
        mNota = ret.pNota;
    }
}
