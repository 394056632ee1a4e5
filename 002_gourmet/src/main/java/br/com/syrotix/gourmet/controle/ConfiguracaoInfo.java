/*
 * Defines the fixed catalogue of settings screens as one static table. Each ParametrosType pairs a
 * group caption with the BaseActivity subclass for that group and with an array of ParametrosEntry
 * items. Each entry pairs a caption and a subtitle with the view id that edits that setting on the
 * group's screen. The captions are looked up through FuncoesUteis.getString once, when the class
 * is first initialized, and are then kept as plain strings. Nothing in the table is computed
 * later; it only holds captions, classes and ids.
 */
package br.com.syrotix.gourmet.controle;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.fragment.parametros.ParametrosBaixaPedidoFrag;
import br.com.syrotix.gourmet.fragment.parametros.ParametrosCodigoBarrasFrag;
import br.com.syrotix.gourmet.fragment.parametros.ParametrosDemaisFrag;
import br.com.syrotix.gourmet.fragment.parametros.ParametrosGeralFrag;
import br.com.syrotix.gourmet.fragment.parametros.ParametrosGourmetFrag;
import br.com.syrotix.gourmet.fragment.parametros.ParametrosPadraoFrag;

import futura.android.util.br.FuncoesUteis;

import melbeTec.view.BaseActivity;

/**
 * Holds the two nested types and the table; it keeps no instance fields of its own.
 */
public class ConfiguracaoInfo
{
    /**
     * One settings group: a caption, the screen class for it, and the settings listed under it.
     */
    public static class ParametrosType
    {
        /**
         * Group caption, already turned into text when the table is built.
         */
        final String mDescricao;
        /**
         * A class object rather than an instance, so whoever uses it must create or start the
         * screen.
         */
        final Class<? extends BaseActivity> mFragment;
        /**
         * Public and also returned by getEntries. Either way callers get the same array, not a
         * copy, so changing an element changes the shared table.
         */
        public final ParametrosEntry[] mEntries;

        /**
         * Stores the arguments as given, with no null or empty checks.
         */
        public ParametrosType(String pDescricao, Class<? extends BaseActivity> pFragment, ParametrosEntry[] pEntries)
        {
            mDescricao = pDescricao;
            mFragment = pFragment;
            mEntries = pEntries;
        }

        public String getDescricao()
        {
            return mDescricao;
        }

        public Class<? extends BaseActivity> getFragment()
        {
            return mFragment;
        }

        public ParametrosEntry[] getEntries()
        {
            return mEntries;
        }

    }

    /**
     * One setting inside a group, linking the caption shown for it to the view that edits it.
     */
    public static class ParametrosEntry
    {
        private final String mTitulo;
        /**
         * Every entry in the table passes an empty subtitle.
         */
        private final String mSubTitulo;
        /**
         * A view id from R.id, such as ParametrosGeralFrag_edCasasDecimais, naming the control on
         * the group's screen.
         */
        private final int mComponent;

        /**
         * Plain value holder; the three fields are final and are set only here.
         */
        public ParametrosEntry(String pTitulo, String pSubTitulo, int pComponent)
        {
            mTitulo = pTitulo;
            mSubTitulo = pSubTitulo;
            mComponent = pComponent;
        }

        public String getTitulo()
        {
            return mTitulo;
        }

        public String getSubTitulo()
        {
            return mSubTitulo;
        }

        public int getComponent()
        {
            return mComponent;
        }

    }

    /**
     * Holds six groups in this order: Servidor with 4 entries, Geral with 11, Padroes with 6,
     * BaixaDePedido with 5, Gourmet with 8 and CodBarrasFormatado with 3, for 37 entries in all.
     * Two Padroes entries share the Garcon caption but point at different views,
     * ParametrosPadraoFrag_edVendedor and Parametros_spUsuarioVendedor. The whole table is built
     * in a static initializer, so an exception from any string lookup here makes the class fail to
     * initialize.
     */
    public static final ParametrosType[] PARAMETROS_TYPES =
    {
        new ParametrosType(FuncoesUteis.getString(R.string.Servidor), ParametrosDemaisFrag.class, new ParametrosEntry[]{
            new ParametrosEntry(FuncoesUteis.getString(R.string.NroDeSerie), "", R.id.ParametrosDemaisFrag_tvNroSerie),
            new ParametrosEntry(FuncoesUteis.getString(R.string.Codigo), "", R.id.ParametrosDemaisFrag_edId),
            new ParametrosEntry(FuncoesUteis.getString(R.string.ServidorIP), "", R.id.ParametrosDemaisFrag_edIpLocal),
            new ParametrosEntry(FuncoesUteis.getString(R.string.ServidorPorta), "", R.id.ParametrosDemaisFrag_edPortaLocal),}),
        new ParametrosType(FuncoesUteis.getString(R.string.Geral), ParametrosGeralFrag.class, new ParametrosEntry[]{
            new ParametrosEntry(FuncoesUteis.getString(R.string.Build), "", R.id.ParametrosGeralFrag_tvDesenvolvimernto),
            new ParametrosEntry(FuncoesUteis.getString(R.string.CasasDecimais), "", R.id.ParametrosGeralFrag_edCasasDecimais),
            new ParametrosEntry(FuncoesUteis.getString(R.string.CasasDecimaisQuantidade), "", R.id.ParametrosGeralFrag_edCasasDecimaisQuantidade),
            new ParametrosEntry(FuncoesUteis.getString(R.string.ControleDeUsuarios), "", R.id.ParametrosGeralFrag_spLoginObrigatorio),
            new ParametrosEntry(FuncoesUteis.getString(R.string.VendaDescontoTipo), "", R.id.ParametrosGeralFrag_spDescontoAutomatico),
            new ParametrosEntry(FuncoesUteis.getString(R.string.MultiEmpresa), "", R.id.ParametrosGeralFrag_chkMultiEmpresa),
            new ParametrosEntry(FuncoesUteis.getString(R.string.AgrupaProdutos), "", R.id.ParametrosGeralFrag_chkAgrupamentoProduto),
            new ParametrosEntry(FuncoesUteis.getString(R.string.NofiticacaoSemRede), "", R.id.ParametrosGeralFrag_chkNotificacaoSemRede),
            new ParametrosEntry(FuncoesUteis.getString(R.string.DeslogarUsuario), "", R.id.ParametrosGeralFrag_chkDeslogarUsuario),
            new ParametrosEntry(FuncoesUteis.getString(R.string.UtilizaConfigServidor), "", R.id.ParametrosGeralFrag_chkUtilizaConfigServidor),
            new ParametrosEntry(FuncoesUteis.getString(R.string.DigitarCodigo), "", R.id.ParametrosGeralFrag_spCodigoTipo)
        }),
        new ParametrosType(FuncoesUteis.getString(R.string.Padroes), ParametrosPadraoFrag.class, new ParametrosEntry[]{
            new ParametrosEntry(FuncoesUteis.getString(R.string.Empresa), "", R.id.ParametrosPadraoFrag_edEmpresa),
            new ParametrosEntry(FuncoesUteis.getString(R.string.Cliente), "", R.id.ParametrosPadraoFrag_edCliente),
            new ParametrosEntry(FuncoesUteis.getString(R.string.Garcon), "", R.id.ParametrosPadraoFrag_edVendedor),
            new ParametrosEntry(FuncoesUteis.getString(R.string.PedidodeVenda), "", R.id.ParametrosPadraoFrag_edTipoPedido),
            new ParametrosEntry(FuncoesUteis.getString(R.string.TabelaDePreco), "", R.id.ParametrosPadraoFrag_edTabelaPreco),
            new ParametrosEntry(FuncoesUteis.getString(R.string.Garcon), "", R.id.Parametros_spUsuarioVendedor),}),
        new ParametrosType(FuncoesUteis.getString(R.string.BaixaDePedido), ParametrosBaixaPedidoFrag.class, new ParametrosEntry[]{
            new ParametrosEntry(FuncoesUteis.getString(R.string.PermitirBaixaPedido), "", R.id.ParametrosBaixaPedidoFrag_chkPedidoBaixaUtiliza),
            new ParametrosEntry(FuncoesUteis.getString(R.string.ControlaMovimentoDoCaixa), "", R.id.ParametrosBaixaPedidoFrag_chkControlaCaixa),
            new ParametrosEntry(FuncoesUteis.getString(R.string.ControlaTrocaDeOperador), "", R.id.ParametrosBaixaPedidoFrag_chkTrocaOperador),
            new ParametrosEntry(FuncoesUteis.getString(R.string.TipoDeBaixa), "", R.id.ParametrosBaixaPedidoFrag_spPedidoBaixaTipo),
            new ParametrosEntry(FuncoesUteis.getString(R.string.NroCaixaResponsavel), "", R.id.ParametrosBaixaPedidoFrag_edPedidoBaixaNroCaixa),}),
        new ParametrosType(FuncoesUteis.getString(R.string.Gourmet), ParametrosGourmetFrag.class, new ParametrosEntry[]{
            new ParametrosEntry(FuncoesUteis.getString(R.string.Pizza), "", R.id.ParametrosGourmetFrag_spPizza),
            new ParametrosEntry(FuncoesUteis.getString(R.string.TaxaServico), "", R.id.ParametrosGourmetFrag_spTaxaServico),
            new ParametrosEntry(FuncoesUteis.getString(R.string.TxServicoPercentual), "", R.id.ParametrosGourmetFrag_edTaxaServico),
            new ParametrosEntry(FuncoesUteis.getString(R.string.TaxaEntrega), "", R.id.ParametrosGourmetFrag_spTaxaEntrega),
            new ParametrosEntry(FuncoesUteis.getString(R.string.TipoTaxa), "", R.id.ParametrosGourmetFrag_spTaxaEntregaTipo),
            new ParametrosEntry(FuncoesUteis.getString(R.string.TxEntregaValor), "", R.id.ParametrosGourmetFrag_edTaxaEntrega),
            new ParametrosEntry(FuncoesUteis.getString(R.string.Couvert), "", R.id.ParametrosGourmetFrag_spTaxaCouvert),
            new ParametrosEntry(FuncoesUteis.getString(R.string.CouvertValor), "", R.id.ParametrosGourmetFrag_edCouvert),}),
        new ParametrosType(FuncoesUteis.getString(R.string.CodBarrasFormatado), ParametrosCodigoBarrasFrag.class, new ParametrosEntry[]{
            new ParametrosEntry(FuncoesUteis.getString(R.string.UtilizaCodigoBarraFormatado), "", R.id.ParametrosCodigoBarras_chkUtilizaCodigoBarrasFormatado),
            new ParametrosEntry(FuncoesUteis.getString(R.string.CodigoProdutoInicial), "", R.id.ParametrosCodigoBarras_edCodigoIni),
            new ParametrosEntry(FuncoesUteis.getString(R.string.CodigoProdutoFinal), "", R.id.ParametrosCodigoBarras_edCodigoFim),}),
    };
}
