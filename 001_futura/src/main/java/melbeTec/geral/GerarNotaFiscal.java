package melbeTec.geral;

import android.app.Activity;

import br.com.syrotix.lib.tipo.TiposComum;

import melbeTec.model.pedido.Pedido;
import melbeTec.replicador.controle.ControleReplicacaoGerarNota;
import melbeTec.replicador.core.ReplicadorSincronoRunnable;

/**
 * Emissão (ou reimpressão) do documento fiscal de um pedido pelo servidor, com os dados de
 * {@link ControleReplicacaoGerarNota}. Emitida a nota, o pedido informado (quando houver) passa a
 * FATURADO no banco local, como no servidor; o listener recebe afterAtualizarPedido e depois o id
 * e o texto da nota.
 */
public final class GerarNotaFiscal {

    public interface Listener {
        void onSucesso(int idNota, String nota);

        void onErro(Exception e);

        void afterAtualizarPedido();
    }

    private GerarNotaFiscal() {
    }

    /**
     * @param pedido cópia local do pedido a marcar como faturado; null quando quem chama recarrega
     *               o pedido por conta própria em afterAtualizarPedido
     */
    public static void execute(Activity activity, final ControleReplicacaoGerarNota controle, final Pedido pedido,
                               final Listener listener) throws Exception {
        // The callback is set before execute so the finish is always received.
        controle.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                try {
                    // On an error in the local update the listener gets only onErro, not
                    // afterAtualizarPedido or onSucesso.
                    if (pedido != null)
                        PedidoBaixa.atualizarStatusLocal(pedido, TiposComum.PedidoStatus.FATURADO);
                } catch (Exception e) {
                    listener.onErro(e);
                    return;
                }
                // afterAtualizarPedido always comes before onSucesso.
                listener.afterAtualizarPedido();
                listener.onSucesso(controle.getIdNota(), controle.getNota());
            }

            @Override
            public void OnErro(String mensagem) {
                // The message is wrapped in an Exception.
                listener.onErro(new Exception(mensagem));
            }
        });
        controle.execute(activity);
    }
}
