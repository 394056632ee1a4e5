/*
 * Reads from the server the NOTA_FISCAL rows whose FK_PEDIDO equals the order id, and keeps only
 * MODELO_DOC_FISCAL as an integer. Callers set the order id, activity and callback before
 * consultar(). The list is replaced on the worker thread and read in OnSucesso.
 */
package melbeTec.replicador.consulta;

import android.app.Activity;

import futura.android.replicador.br.base.ReplicadorBaseCmd;

import melbeTec.replicador.core.ReplicadorSincronoRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/** Reads the fiscal document already issued for an order: rows with MODELO_DOC_FISCAL (model ordinal). */
public class NotaFiscalConsultaServidor {
    private Integer mPedidoId;
    private Activity mActivity;
    private ReplicadorSincronoRunnable.ReplicacaoFinalizada mOnFinalizada;
    /**
     * Starts empty, so reading it before a successful consultar() gives no rows; a run swaps in a
     * new list instead of filling this one.
     */
    private ArrayList<HashMap<String, String>> mResultado = new ArrayList<>();

    /**
     * A null id is sent as the text "null" through String.valueOf, so set it before consultar().
     */
    public void setPedidoId(Integer pedidoId) {
        mPedidoId = pedidoId;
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

    public void consultar() {
        ReplicadorSincronoRunnable.execute(mActivity, "Consultando", new ReplicadorSincronoRunnable.Tarefa() {
            @Override
            public void executar(ReplicadorSincronoRunnable replicador) throws Exception {
                // The two single-element lists are parallel: the column name at index 0 pairs with
                // the format at index 0.
                mResultado = replicador.FormataValoresEq(replicador.Consultar("NOTA_FISCAL", "FK_PEDIDO", String.valueOf(mPedidoId)),
                        new ArrayList<>(Collections.singletonList("MODELO_DOC_FISCAL")),
                        new ArrayList<>(Collections.singletonList(ReplicadorBaseCmd.FormatTipo.INTEGER)));
            }
        }, mOnFinalizada);
    }
}
