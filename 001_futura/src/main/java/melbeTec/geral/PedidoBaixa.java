/*
 * Closes an order that already exists on the server by paying it in full with one payment type,
 * run as a chain of callbacks rather than one call. execute checks locally and throws, then a
 * first ReplicadorSincronoRunnable task reads the server row for validarServidor. That task's
 * success callback opens the payment dialog, whose click runs a second task with the two server
 * writes, and that task's success callback saves the local status. Everything is static and
 * nothing is kept between calls: the pedidoId, the local total and the Listener are captured and
 * passed to each step. The total read from the local order at the start is the one checked, shown
 * and recorded as paid.
 */
package melbeTec.geral;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;

import androidx.appcompat.app.AlertDialog;

import br.com.syrotix.lib.tipo.TiposComum;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.embarcadero.javaandroid.TJSONPair;

import futura.android.R;
import futura.android.basedados.br.BaseDados;
import futura.android.geral.Tipos;

import melbeTec.bd.pedido.PedidoDB;
import melbeTec.controleacesso.ControleAcesso;
import melbeTec.controleacesso.ModuloAcesso;
import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.TipoPagamento;
import melbeTec.model.pedido.Pedido;
import melbeTec.replicador.core.ReplicadorSincronoRunnable;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Baixa (recebimento e fechamento) de um pedido já enviado ao servidor:
 * <ol>
 * <li>confere a permissão do usuário, o parâmetro de baixa e o pedido local;</li>
 * <li>confere no servidor que o pedido está aberto e com o mesmo total (sem alterações por enviar)
 * e avisa {@link Listener#afterValidarPedido()};</li>
 * <li>o usuário escolhe o tipo de pagamento (ativos, de venda, menos os não suportados pela
 * tela);</li>
 * <li>grava no servidor o pagamento (pre_caixa_item com o valor) e o pedido como BAIXADO;</li>
 * <li>marca o pedido local como BAIXADO, avisa {@link Listener#afterAtualizarPedido()} e
 * {@link Listener#onSucesso(int)}.</li>
 * </ol>
 * Falhas depois do início chegam em {@link Listener#onErro(Exception)}; as da primeira etapa
 * são lançadas.
 */
public final class PedidoBaixa {

    /**
     * Largest difference allowed between the server and local totals, to absorb float rounding: a
     * local 100.00 against a server 100.004 differs by 0.004 and passes, while against 100.01 it
     * differs by 0.01 and the order is refused.
     */
    private static final float TOLERANCIA_TOTAL = 0.005f;

    /**
     * Results that come after execute has returned without throwing arrive through these methods,
     * called from the replication task callbacks and from the dialog.
     */
    public interface Listener {
        void onSucesso(int pedidoID);

        void onErro(Exception e);

        void afterAtualizarPedido();

        void afterValidarPedido();

        /**
         * Asked for when the payment dialog is built; null or an empty list excludes no type, as
         * sqlTiposPagamento shows.
         */
        ArrayList<TiposComum.TipoPgto> onGetTiposPagamentoNaoSuportados();
    }

    private PedidoBaixa() {
    }

    public static void execute(final Activity activity, final Integer pedidoId, ModuloAcesso modulo, final Listener listener) throws Exception {
        // These checks run in this order and throw straight to the caller before any server
        // access, so a refusal here never reaches the listener.
        if (!ControleAcesso.getInstance().permicao(modulo))
            throw new Exception("Usuário sem permissão para efetuar a baixa do pedido!");
        if (!Parametros.getInstace().getPedidoBaixaUtiliza())
            throw new Exception("A baixa de pedido não está habilitada nos parâmetros!");
        // Null, zero or negative ids stop here, since the server lookup below searches by this id.
        if (pedidoId == null || pedidoId <= 0)
            throw new Exception("O pedido ainda não foi enviado ao servidor!");

        Pedido pedido = new Pedido();
        if (!PedidoDB.getInstance().getPedido(pedidoId, pedido))
            throw new Exception("Pedido " + pedidoId + " não encontrado!");
        // An order without items is refused before its total is read.
        if (pedido.getPedidoItens().isEmpty())
            throw new Exception("O pedido não possui itens!");
        // Read once and kept final, so the server check, the dialog title and the VALOR written in
        // baixar all use the same value.
        final float total = pedido.getTotalPedido();

        ReplicadorSincronoRunnable.execute(activity, "Validando pedido", new ReplicadorSincronoRunnable.Tarefa() {
            @Override
            public void executar(ReplicadorSincronoRunnable replicador) throws Exception {
                // Looks up the server row whose ID equals pedidoId; validarServidor throws to
                // refuse the order.
                validarServidor(replicador.Consultar("pedido", "ID", String.valueOf(pedidoId)), total);
            }
        }, new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                // afterValidarPedido runs before the dialog is built, and the dialog opens only
                // after the server check succeeded.
                listener.afterValidarPedido();
                try {
                    escolherPagamento(activity, pedidoId, total, listener);
                } catch (Exception e) {
                    listener.onErro(e);
                }
            }

            @Override
            public void OnErro(String mensagem) {
                listener.onErro(new Exception(mensagem));
            }
        });
    }

    /**
     * Only the first returned row is examined. The status must be ABERTO or DIGITACAO, compared by
     * enum ordinal, and a missing status also refuses. The total is compared only when
     * TOTAL_PEDIDO is present and not null, so a server row without it passes on status alone.
     */
    static void validarServidor(TJSONArray registros, float totalLocal) throws Exception {
        if (registros == null || registros.size() == 0)
            throw new Exception("Pedido não encontrado no servidor!");
        TJSONObject pedido = registros.getAsJsonObject(0);
        Integer status = pedido.getInt("STATUS");
        if (status == null || (status != TiposComum.PedidoStatus.ABERTO.ordinal() && status != TiposComum.PedidoStatus.DIGITACAO.ordinal()))
            throw new Exception("Pedido já foi FECHADO no CAIXA !");
        TJSONPair totalServidor = pedido.get("TOTAL_PEDIDO");
        if (totalServidor != null && !totalServidor.value.isNull()
                && Math.abs(Float.parseFloat(totalServidor.value.toString()) - totalLocal) > TOLERANCIA_TOTAL)
            throw new Exception("O pedido possui alterações que ainda não foram enviadas ao servidor!");
    }

    private static void escolherPagamento(final Activity activity, final Integer pedidoId, final float total, final Listener listener) {
        // ids and descricoes are filled in parallel, so the position the user taps in the dialog
        // indexes ids.
        final ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<String> descricoes = new ArrayList<>();
        // Only the status is bound as a parameter; the excluded types are written into the SQL
        // text.
        Cursor cursor = BaseDados.getInstance().select(sqlTiposPagamento(listener.onGetTiposPagamentoNaoSuportados()),
                new String[]{String.valueOf(TipoPagamento.TipoPagamentoStatus.ATIVO.ordinal())});
        if (cursor != null) {
            try {
                // The row is read before moveToNext, so a non-null cursor is taken as already on
                // its first row.
                do {
                    ids.add(cursor.getInt(0));
                    descricoes.add(cursor.getString(1));
                } while (cursor.moveToNext());
            } finally {
                cursor.close();
            }
        }
        // With no usable type, the listener gets an error and no dialog is shown.
        if (ids.isEmpty()) {
            listener.onErro(new Exception("Nenhum tipo de pagamento disponível para a baixa!"));
            return;
        }

        // The mask affects only the title text; the float total is what gets recorded.
        String valor = new DecimalFormat(Parametros.getInstace().getCasasDecimaisMask()).format(total);
        // Only a tap on an item calls baixar; cancelling calls no listener method, so the order
        // stays open.
        new AlertDialog.Builder(activity)
                .setTitle("Baixa do pedido - Total " + valor)
                .setItems(descricoes.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        baixar(activity, pedidoId, ids.get(which), total, listener);
                    }
                })
                .setNegativeButton(R.string.melbe_cancelar, null)
                .show();
    }

    /** Tipos ativos usados em venda, sem os tipos (coluna tipo = TipoPgto) que a tela não suporta. */
    static String sqlTiposPagamento(ArrayList<TiposComum.TipoPgto> naoSuportados) {
        StringBuilder sql = new StringBuilder("select _id, descricao from tipo_pagamento where venda_utiliza = 'S' and status = ?");
        if (naoSuportados != null && !naoSuportados.isEmpty()) {
            // coalesce turns a null tipo into -1 so that types without a tipo stay listed, because
            // a null compared with NOT IN would drop the row.
            sql.append(" and coalesce(tipo, -1) not in (");
            // Example: excluded types with ordinals 2 and 5 give "and coalesce(tipo, -1) not in
            // (2, 5)" before "order by descricao"; with none excluded, only the base filter and
            // the ordering remain.
            for (int i = 0; i < naoSuportados.size(); i++)
                sql.append(i == 0 ? "" : ", ").append(naoSuportados.get(i).ordinal());
            sql.append(")");
        }
        return sql.append(" order by descricao").toString();
    }

    private static void baixar(Activity activity, final Integer pedidoId, final Integer tipoPagamentoId, final float total,
                               final Listener listener) {
        // The parameters are read on the calling thread, before the task starts.
        final Parametros parametros = Parametros.getInstace();
        ReplicadorSincronoRunnable.execute(activity, "Baixando pedido", new ReplicadorSincronoRunnable.Tarefa() {
            @Override
            public void executar(ReplicadorSincronoRunnable replicador) throws Exception {
                TJSONObject pagamento = new TJSONObject()
                        .addPairs("ID", null)
                        .addPairs("FK_PEDIDO", pedidoId)
                        .addPairs("FK_TIPO_PAGAMENTO", tipoPagamentoId)
                        .addPairs("VALOR", total);
                // The payment is written first, and verificar throws on a refused write, so the
                // order is marked BAIXADO on the server only after its payment was accepted.
                verificar(replicador.getServidor().ReplicarRegistro("pre_caixa_item", pagamento));

                TJSONObject baixa = new TJSONObject()
                        .addPairs("ID", pedidoId)
                        .addPairs("STATUS", TiposComum.PedidoStatus.BAIXADO.ordinal());
                // The cash register number is sent only for the PDV kind of baixa.
                if (parametros.getTipoPedidoBaixa() == Tipos.PedidoBaixaTipo.PDV)
                    baixa.addPairs("NRO_CAIXA", parametros.getPedidoBaixaNroCaixa());
                verificar(replicador.getServidor().ReplicarRegistro("pedido", baixa));
            }
        }, new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                try {
                    Pedido pedido = new Pedido();
                    // The order is reloaded from the local database instead of reusing the one
                    // read in execute.
                    pedido.LoadDB(pedidoId);
                    atualizarStatusLocal(pedido, TiposComum.PedidoStatus.BAIXADO);
                } catch (Exception e) {
                    // A failed local save reports onErro and skips both success callbacks, while
                    // the server writes stand.
                    listener.onErro(e);
                    return;
                }
                listener.afterAtualizarPedido();
                listener.onSucesso(pedidoId);
            }

            @Override
            public void OnErro(String mensagem) {
                listener.onErro(new Exception(mensagem));
            }
        });
    }

    private static void verificar(DSProxy.TfOtr_ServerMethodsUnit.Returns retorno) throws Exception {
        // The server signals failure through returnValue and gives its text in pErros, which
        // becomes the exception message.
        if (!retorno.returnValue)
            throw new Exception(retorno.pErros);
    }

    /**
     * Grava o novo status no pedido local sem registrá-lo para envio: o servidor já tem a
     * alteração.
     */
    static void atualizarStatusLocal(Pedido pedido, TiposComum.PedidoStatus status) throws Exception {
        BaseDados bd = BaseDados.getInstance();
        // The previous replication flag is kept and restored in finally, so it comes back even
        // when Save throws, and a flag that was already off stays off.
        Boolean replicacao = bd.getReplicacao();
        bd.setReplicacao(false);
        try {
            pedido.setStatus(status);
            pedido.Save();
        } finally {
            bd.setReplicacao(replicacao);
        }
    }
}
