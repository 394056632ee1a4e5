/*
 * Decides, through a Listener callback, whether an order item may be removed once it may have gone
 * to the kitchen. Execute runs two queries through ControleReplicacaoGetRegistrosSQL. On
 * completion excluirProduto reads their results in order: first the item's IMPRESSO flag, then the
 * kitchen print numbers logged for the order's products. An unprinted item succeeds at once. For a
 * printed item, a user without SysModulo_FuncLiberarCancelCozinha must type one of the logged
 * numbers; other users succeed directly.
 */
package br.com.syrotix.gourmet.controle;

import android.app.Activity;

import br.com.syrotix.gourmet.controleacesso.gourmetMobileModulos;
import br.com.syrotix.lib.tipo.TiposComum;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import futura.android.basedados.br.BaseDadosUtil;
import futura.android.interfaces.br.InterfacesGerais;
import futura.android.util.br.FuncoesUteis;

import melbeTec.controleacesso.ControleAcesso;
import melbeTec.replicador.controle.ControleReplicacaoGetRegistrosSQL;
import melbeTec.replicador.core.ReplicadorSincronoRunnable;

import java.util.ArrayList;
import java.util.Arrays;

public class ExcluirProdutoEnviado {

    private static final String SQL_IMPRESSO = "SELECT IMPRESSO FROM PEDIDO_ITEM";
    private static final String SQL_NRO_IMPRESSAO =
            "SELECT LOG.NRO_IMPRESSAO_COZINHA " +
            "FROM IMPRESSAO_COZINHA_LOG LOG " +
            "INNER JOIN IMPRESSAO_COZINHA_LOG_ITEM ITEM ON (ITEM.FK_IMPRESSAO_COZINHA_LOG = LOG.ID)";

    public interface Listener {
        public void onSucesso();
        public void onErro(Exception pException);
    }

    /**
     * Returns as soon as the queries are started; the outcome arrives later on pListener. Query
     * failures arrive as onErro with the replicator's message.
     */
    public static void Execute(final Activity pActivity, final ExcluirProdutoEnviado.Listener pListener,
                               Integer pedidoId, Integer itemId, Integer ... produtosIds) throws Exception {
        final ControleReplicacaoGetRegistrosSQL getRegistros = new ControleReplicacaoGetRegistrosSQL();
        getRegistros.setSQLs(getSQLs(pedidoId, itemId, produtosIds));

        getRegistros.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                try {
                    // getResult is read as one entry per SQL, in the order built by getSQLs, each
                    // holding a "resultado" array. Any exception thrown while reading it goes to
                    // onErro.
                    excluirProduto(pActivity, pListener, getRegistros.getResult());
                } catch (Exception pException) {
                    pListener.onErro(pException);
                }
            }

            @Override
            public void OnErro(String pMensagem) {
                pListener.onErro(new Exception(pMensagem));
            }
        });
        getRegistros.execute(pActivity);
    }

    private static void excluirProduto(Activity pActivity, final ExcluirProdutoEnviado.Listener pListener,
                                       TJSONArray pArray) throws Exception {
        TJSONObject jsonResultado = pArray.getAsJsonObject(0);
        final TJSONArray jsonArrayImpresso = jsonResultado.getJSONArray("resultado");
        if (jsonArrayImpresso.size() == 0) {
            throw new Exception("Produto não encontrado.");
        }

        // IMPRESSO is stored as a ProdutoImpresso ordinal. A value outside values() throws
        // ArrayIndexOutOfBoundsException, which ends in onErro.
        TiposComum.ProdutoImpresso impresso = TiposComum.ProdutoImpresso.values()[jsonArrayImpresso.getAsJsonObject(0).getInt("IMPRESSO")];

        if (impresso == TiposComum.ProdutoImpresso.NAO) {
            pListener.onSucesso();
            return;
        }

        // Both queries always run, but the print numbers are only checked for a printed item.
        jsonResultado = pArray.getAsJsonObject(1);
        final TJSONArray jsonArrayNroImpressao = jsonResultado.getJSONArray("resultado");
        if (jsonArrayNroImpressao.size() == 0) {
            throw new Exception("Nro. de impressão não encontrado.");
        }


        // With the permission there is no prompt. Without it, the listener is notified later from
        // the dialog callback rather than from this method.
        if (!ControleAcesso.getInstance().permicao(gourmetMobileModulos.SysModulo_FuncLiberarCancelCozinha)) {
            FuncoesUteis.InputText("Excluir Produto", "", FuncoesUteis.TipoDados.NUMERO, "Número de Impressão",
                    pActivity, new InterfacesGerais.OnSetText() {
                        @Override
                        public void SetText(String pTexto) {
                            try {
                                validarNroImpressao(pListener, jsonArrayNroImpressao, pTexto);
                                pListener.onSucesso();
                            } catch (Exception pException) {
                                pListener.onErro(pException);
                            }
                        }
                    });
        } else {
            pListener.onSucesso();
        }
    }

    /**
     * pListener is not used here; the method signals only by returning or throwing.
     */
    private static void validarNroImpressao(ExcluirProdutoEnviado.Listener pListener, TJSONArray jsonArrayNroImpressao, String pTexto) throws Exception {
        if (pTexto.trim().equals("")) {
            throw new Exception("Nro de impressão inválido."); //para não entrar no Integer.valueOf
        }
        // Non-numeric text such as "12a" throws NumberFormatException, which the dialog callback
        // passes to onErro.
        int nroImpressao = Integer.valueOf(pTexto.trim());
        // Any logged row matches. For example, with logged numbers 3 and 7, typing "7" returns on
        // the second row.
        for (int i = 0; i < jsonArrayNroImpressao.size(); i++) {
            if (nroImpressao == jsonArrayNroImpressao.getAsJsonObject(i).getInt("NRO_IMPRESSAO_COZINHA")) {
                // o chamador notifica o sucesso
                return;
            }
        }
        throw new Exception("Nro de impressão inválido.");
    }

    /**
     * The order fixes the indexes: excluirProduto reads the IMPRESSO result at 0 and the print
     * numbers at 1.
     */
    private static ArrayList<String> getSQLs(Integer pedidoId, Integer itemId, Integer[] produtosIds) {
        ArrayList<String> arraySQLs = new ArrayList<>();
        arraySQLs.add(getSQLImpresso(itemId));
        arraySQLs.add(getSQLNroImpressao(pedidoId, produtosIds));
        return arraySQLs;
    }

    private static String getSQLImpresso(Integer itemId) {
        return SQL_IMPRESSO + " WHERE " + BaseDadosUtil.SetFiltroInteger("ID", "", itemId, BaseDadosUtil.FiltroIntegerTipo.IGUAL);
    }
    
    /**
     * Combines the LOG.FK_PEDIDO equality filter with an ITEM.FK_PRODUTO IN filter over
     * produtosIds. This ties the accepted numbers to this order's logs for those products.
     */
    private static String getSQLNroImpressao(Integer pedidoId, Integer[] produtosIds) {
        return SQL_NRO_IMPRESSAO + " WHERE " + BaseDadosUtil.SetFiltroIntegerIn( "ITEM.FK_PRODUTO",
                BaseDadosUtil.SetFiltroInteger("LOG.FK_PEDIDO", "", pedidoId, BaseDadosUtil.FiltroIntegerTipo.IGUAL),
                produtosIds);
    }

    /**
     * Collects each combo item's product id in item order, in the shape produtosIds takes.
     */
    private static Integer[] getComboItens(PedidoItemDinamico.PedidoItemDinamicoCombo pPedidoItemDinamicoCombo) {
        ArrayList<Integer> produtosIds = new ArrayList<>();
        for (int i = 0; i < pPedidoItemDinamicoCombo.getItens().size(); i++) {
            produtosIds.add(pPedidoItemDinamicoCombo.getItens().get(i).getPedidoItemGorumet().getProdutoInteger());
        }
        // toArray yields Object[]. Arrays.copyOf with Integer[].class gives an Integer[] of the
        // same length, keeping null ids as null elements.
        return Arrays.copyOf(produtosIds.toArray(),  produtosIds.toArray().length, Integer[].class);
    }
}
