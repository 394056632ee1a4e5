package melbeTec.model.pedido;

import android.util.Log;

import bindroid.trackable.TrackableField;

import br.com.syrotix.lib.tipo.TiposComum;
import br.com.syrotix.lib.tipo.TiposPedido;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

import melbeTec.model.ModeloUtil;
import melbeTec.model.geral.CadastroEndereco;
import melbeTec.model.geral.CadastroLoockup;
import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.PreCaixaItem;
import melbeTec.utils.GenericUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Sales order (table pedido) with its items, the items removed since it was loaded and its
 * pre-cash payment lines. Items added while browsing get the next sequence, pass through the
 * item listener's BeforeAddItem and the hooks {@link #setImpressoGourmet}/{@link #UpdateDataHoraItem},
 * and every change recomputes the totals through {@link #executeCalculo()} and refreshes the lists
 * ({@link #SetListItens()}). Items and their values cannot change once the order is baixado,
 * faturado or cancelado: the attempt is reported to the {@link PedidoItemTravaListener}.
 */
@ORMTable(TableName = "pedido")
public class Pedido extends BaseCadastro {

    /** Kind of gourmet order; the ordinal is stored in gourmet_tipo. */
    public enum GourmetTipo {
        MESA("Mesa"), COMANDA("Comanda"), VENDA_DIRETA("Venda Direta"), DELIVERY("Delivery");

        private final String mDescricao;

        GourmetTipo(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Notified after an item is added. */
    public interface PedidoListener {
        void afterAddItem(PedidoItem item);
    }

    /** Receives the message of a change refused because the order is locked. */
    public interface PedidoItemTravaListener {
        void onError(String msg);
    }

    /** Receives warnings about accepted changes. */
    public interface PedidoAviso {
        void onAviso(String msg);
    }

    @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Id = new TrackableField<>(0);
    @ORMField(FieldName = "fk_empresa", ForeignKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<CadastroLoockup> Empresa = new TrackableField<>(new CadastroLoockup());
    @ORMField(FieldName = "fk_cadastro", ForeignKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<CadastroLoockup> Cadastro = new TrackableField<>(new CadastroLoockup());
    @ORMField(FieldName = "fk_cadastro_endereco", ForeignKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<CadastroEndereco> EnderecoEntrega = new TrackableField<>(new CadastroEndereco());
    @ORMField(FieldName = "fk_tipo_pedido", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> TipoPedido = new TrackableField<>(null);
    @ORMField(FieldName = "fk_tabela_preco", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> TabelaPreco = new TrackableField<>(null);
    @ORMField(FieldName = "nro_pedido", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> NroPedido = new TrackableField<>(null);
    @ORMField(FieldName = "nro_ficha", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 20)
    protected TrackableField<String> NroFicha = new TrackableField<>(null);
    @ORMField(FieldName = "status", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    protected TrackableField<TiposComum.PedidoStatus> Status = new TrackableField<>(TiposComum.PedidoStatus.DIGITACAO);
    @ORMField(FieldName = "gourmet_tipo", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    protected TrackableField<GourmetTipo> GourmetTipos = new TrackableField<>(GourmetTipo.MESA);
    @ORMField(FieldName = "origem", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    protected TrackableField<TiposPedido.PedidoOrigem> Origem = new TrackableField<>(TiposPedido.PedidoOrigem.GOURMET_MOBILE);
    @ORMField(FieldName = "data_emissao", Tipo = ORMField.BaseDadosFieldTipo.DATETIME)
    protected TrackableField<Date> DataEmissao = new TrackableField<>(new Date());
    @ORMField(FieldName = "data_hora_abertura", Tipo = ORMField.BaseDadosFieldTipo.DATETIME)
    protected TrackableField<Date> DataHoraAbertura = new TrackableField<>(new Date());
    @ORMField(FieldName = "pedido_nro_vias", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> PedidoNroVias = new TrackableField<>(0);
    @ORMField(FieldName = "controle_itens", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> ControleItens = new TrackableField<>(0);

    @ORMField(FieldName = "total_produto", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalProduto = new TrackableField<>(0f);
    @ORMField(FieldName = "total_desconto", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalDesconto = new TrackableField<>(0f);
    @ORMField(FieldName = "total_acrescimo", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalAcrescimo = new TrackableField<>(0f);
    @ORMField(FieldName = "total_ipi", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalIpi = new TrackableField<>(0f);
    @ORMField(FieldName = "total_st_base", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalStBase = new TrackableField<>(0f);
    @ORMField(FieldName = "total_st_valor", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalStValor = new TrackableField<>(0f);
    @ORMField(FieldName = "total_comissao", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalComissao = new TrackableField<>(0f);
    @ORMField(FieldName = "total_frete", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalFrete = new TrackableField<>(0f);
    @ORMField(FieldName = "total_despesas_diversas", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalDispesasDiversas = new TrackableField<>(0f);
    @ORMField(FieldName = "total_icms", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalIcms = new TrackableField<>(0f);
    @ORMField(FieldName = "total_seguro", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalSeguro = new TrackableField<>(0f);
    @ORMField(FieldName = "total_fcp_st_base", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalFCPSTBase = new TrackableField<>(0f);
    @ORMField(FieldName = "total_fcp_st_valor", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalFCPSTValor = new TrackableField<>(0f);
    @ORMField(FieldName = "total_pedido", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalPedido = new TrackableField<>(0f);

    protected ArrayList<PedidoItem> PedidoItens = new ArrayList<>();
    private final ArrayList<PedidoItem> PedidoItensDeletados = new ArrayList<>();
    private final ArrayList<PreCaixaItem> PreCaixaItens = new ArrayList<>();
    private final ArrayList<PreCaixaItem> PreCaixaItensDeletados = new ArrayList<>();
    /**
     * The whole list is replaced on each rebuild rather than changed in place, so setting the
     * field is what notifies the bindings.
     */
    private final TrackableField<ArrayList<HashMap<String, String>>> ListItens = new TrackableField<>(new ArrayList<HashMap<String, String>>());

    /** Set while the totals are being recomputed, so item changes made meanwhile do not re-enter. */
    protected boolean OnCalculoRunnig = false;

    private PedidoListener mPedidoListener;
    private PedidoItemTravaListener mTravaListener;
    private PedidoAviso mPedidoAviso;

    public Pedido() {
        super();
    }

    /**
     * While loading, the lock, numbering, regrouping, recalculation and the address ownership
     * check are all skipped.
     */
    private boolean carregando() {
        return getState() == BaseCadastroState.LOADING;
    }

    //region Novo e padroes
    /**
     * Starts a new order without items or pre-cash lines. With pSetDefault the defaults (company,
     * customer, price table...) are applied; without it every column is just reset.
     */
    public void Novo(boolean pSetDefault) throws Exception {
        // The items are cleared first, and LimpaItens recalculates, so the totals start from an
        // empty list.
        LimpaItens();
        PreCaixaItens.clear();
        PreCaixaItensDeletados.clear();
        if (pSetDefault) {
            Novo();
        } else {
            super.SetDefault();
            // Leaving the state as BROWSING means later AddItem calls number and stamp their
            // items.
            setState(BaseCadastroState.BROWSING);
        }
    }

    /** Company, customer, price table and order type from the parameters; dated now; in digitação. */
    public void SetDefault() {
        // The base defaults run first so the values below override them.
        super.SetDefault();
        Parametros parametros = Parametros.getInstace();
        // Each lookup has its own try, so a failing company lookup does not stop the customer,
        // price table and the rest from being set. The failure is only logged.
        try {
            setEmpresaInteger(parametros.getEmpresaInteger());
        } catch (Exception e) {
            Log.e("Pedido", "SetDefault empresa", e);
        }
        try {
            setCadastroInteger(parametros.getClienteInteger());
        } catch (Exception e) {
            Log.e("Pedido", "SetDefault cliente", e);
        }
        // A null parameter leaves the field null.
        TabelaPreco.set(parametros.getTabelaPrecoPadraoInteger());
        TipoPedido.set(parametros.getTipoPedidoInteger());
        Status.set(TiposComum.PedidoStatus.DIGITACAO);
        DataEmissao.set(new Date());
        DataHoraAbertura.set(new Date());
        PedidoNroVias.set(0);
    }
    //endregion

    //region Itens
    /** True (and reported) when the order status no longer accepts changes to its items. */
    private boolean travado() {
        TiposComum.PedidoStatus status = Status.get();
        // Loading is never locked, and a null status counts as editable. Only ABERTO and DIGITACAO
        // accept item changes.
        if (carregando() || status == null || status == TiposComum.PedidoStatus.ABERTO || status == TiposComum.PedidoStatus.DIGITACAO)
            return false;
        if (mTravaListener != null)
            mTravaListener.onError("Pedido " + status.name().toLowerCase() + ": não é possível alterar os itens!");
        return true;
    }

    /**
     * Adds an item. Outside loading and regrouping the item's listener may defer the add
     * (BeforeAddItem false); it then finishes it through the continuation it receives.
     */
    public void AddItem(PedidoItem item) throws Exception {
        PedidoItem.onNewProduto listener = item.getOnNewProduto();
        // While loading or regrouping the listener is bypassed. When BeforeAddItem returns false
        // nothing is added now. The continuation goes through incluirItem, so the lock and merging
        // still apply to the deferred item. If the continuation is never called, the item is not
        // added.
        if (!carregando() && !PedidoItem.mForcarAgrupar && listener != null && !listener.BeforeAddItem(item, new PedidoItem.PedidoItemListener() {
            @Override
            public void addItem(PedidoItem adiado) {
                incluirItem(adiado);
            }
        }))
            return;
        incluirItem(item);
    }

    /** With mForcarAgrupar an item equal to an item added in this session is merged into it. */
    private void incluirItem(PedidoItem item) {
        if (travado())
            return;
        // Only items added through doAddItem outside loading (mNovo) take part in merging, and an
        // item is never merged into itself.
        if (PedidoItem.mForcarAgrupar && !carregando()) {
            for (PedidoItem existente : PedidoItens) {
                if (existente != item && existente.mNovo && existente.agrupar(item)) {
                    existente.somar(item);
                    // A stored item merged into another has its quantity carried by the other
                    // item, so it is queued for deletion. The contains check keeps it from being
                    // queued twice.
                    if (item.getId() != 0 && !PedidoItensDeletados.contains(item))
                        PedidoItensDeletados.add(item);
                    return;
                }
            }
        }
        doAddItem(item);
    }

    /** Puts the item in the list (numbering and stamping it outside loading) and recomputes. */
    public void doAddItem(PedidoItem item) {
        item.mPedido = this;
        if (!carregando()) {
            // The next number is the highest sequence plus 1, not the count plus 1. With 1, 2 and
            // 4 the new item gets 5, and an empty list starts at 1. Null sequences are ignored.
            int sequencia = 0;
            for (PedidoItem existente : PedidoItens)
                if (existente.getSequencia() != null && existente.getSequencia() > sequencia)
                    sequencia = existente.getSequencia();
            item.setSequencia(sequencia + 1);
            item.mNovo = true;
            // A regroup (mForcarAgrupar) re-adds items already entered: they keep their stamps.
            if (!PedidoItem.mForcarAgrupar) {
                setImpressoGourmet(item);
                UpdateDataHoraItem(item);
            }
        }
        // During loading Calcular would return at once, so only the rows are rebuilt and the
        // loaded totals stay as they are.
        PedidoItens.add(item);
        if (carregando()) {
            SetListItens();
        } else {
            // The zero-value warning is skipped during a regroup, because re-added items were
            // already warned about.
            if (item.getUnitValor() == 0 && mPedidoAviso != null && !PedidoItem.mForcarAgrupar)
                mPedidoAviso.onAviso("Produto " + item.getProdutoDescricao() + " incluído sem valor!");
            Calcular();
        }
        // The listener is also called for items added while loading.
        if (mPedidoListener != null)
            mPedidoListener.afterAddItem(item);
    }

    /** Removes the item; a stored one is kept in the deleted list to be deleted on save. */
    public void RemoveItem(PedidoItem item) {
        // The lock is checked first. An item that is not in the list changes nothing and does not
        // trigger a recalculation.
        if (travado() || !PedidoItens.remove(item))
            return;
        item.mPedido = null;
        if (item.getId() != 0 && !PedidoItensDeletados.contains(item))
            PedidoItensDeletados.add(item);
        Calcular();
    }

    /** Drops every item (nothing is marked for deletion). */
    public void LimpaItens() {
        // This does not check the lock and queues no stored item for deletion, because the deleted
        // list is cleared as well.
        for (PedidoItem item : PedidoItens)
            item.mPedido = null;
        PedidoItens.clear();
        PedidoItensDeletados.clear();
        Calcular();
    }

    /** Hook: marks a new item as not printed yet. */
    public void setImpressoGourmet(PedidoItem pedidoItem) {
    }

    /** Hook: stamps the time of a new item. */
    public void UpdateDataHoraItem(PedidoItem pedidoItem) {
    }

    public ArrayList<PedidoItem> getPedidoItens() { return PedidoItens; }
    public ArrayList<PedidoItem> getPedidoItensDeletados() { return PedidoItensDeletados; }

    public void AddPreCaixaItem(PreCaixaItem item) {
        // A line already present is not added twice. Re-adding a removed line takes it out of the
        // deleted list, so saving does not delete it.
        if (!PreCaixaItens.contains(item))
            PreCaixaItens.add(item);
        PreCaixaItensDeletados.remove(item);
    }

    /** A stored line is kept in the deleted list to be deleted on save. */
    public void RemovePreCaixaItem(PreCaixaItem item) {
        // A line that was never stored (id 0) is simply dropped.
        if (PreCaixaItens.remove(item) && item.getId() != 0)
            PreCaixaItensDeletados.add(item);
    }

    public ArrayList<PreCaixaItem> getPreCaixaItens() { return PreCaixaItens; }
    public ArrayList<PreCaixaItem> getPreCaixaItensDeletados() { return PreCaixaItensDeletados; }
    //endregion

    //region Calculo
    /** Recomputes the totals unless already doing so or loading. */
    protected void Calcular() {
        // The flag is cleared in executeCalculo's finally block, so an exception while summing
        // does not block later recalculations.
        if (OnCalculoRunnig || carregando())
            return;
        OnCalculoRunnig = true;
        executeCalculo();
    }

    /** Sums the item values into the totals; the order total is products less discounts plus the rest. */
    public void executeCalculo() {
        try {
            // The totals are float sums, so rounding error grows with the number of items.
            float produto = 0, desconto = 0, acrescimo = 0, ipi = 0, stBase = 0, stValor = 0, comissao = 0;
            float frete = 0, icms = 0, seguro = 0, fcpBase = 0, fcpValor = 0;
            for (PedidoItem item : PedidoItens) {
                produto += item.getTotalUnitBruto();
                desconto += item.getDescontoValor();
                acrescimo += item.getAcrescimoValor();
                ipi += item.getIPIValor();
                stBase += item.getSTBase();
                stValor += item.getSTValor();
                comissao += item.getComissaoValor();
                frete += item.getFreteValor();
                icms += item.getIcmsValor();
                seguro += item.getSeguroValor();
                fcpBase += item.getFCPSTBase();
                fcpValor += item.getFCPSTValor();
            }
            TotalProduto.set(produto);
            TotalDesconto.set(desconto);
            TotalAcrescimo.set(acrescimo);
            TotalIpi.set(ipi);
            TotalStBase.set(stBase);
            TotalStValor.set(stValor);
            TotalComissao.set(comissao);
            TotalFrete.set(frete);
            TotalIcms.set(icms);
            TotalSeguro.set(seguro);
            TotalFCPSTBase.set(fcpBase);
            TotalFCPSTValor.set(fcpValor);
            // ICMS, the ST and FCP bases and the commission are totalled but not added to the
            // order total. Miscellaneous expenses come from the order's own field, not from the
            // items. Example: products 100, discount 10, freight 5, expenses 0 gives 95.
            TotalPedido.set(produto - desconto + acrescimo + ipi + stValor + frete
                    + ModeloUtil.nz(TotalDispesasDiversas.get()) + seguro + fcpValor);
        } finally {
            OnCalculoRunnig = false;
            // The rows are rebuilt in finally, so the list still refreshes when an item getter
            // throws.
            SetListItens();
        }
    }

    /** Rebuilds the bindable item rows (_id, sequencia, descricao, quantidade, valorunit, valortotal). */
    public void SetListItens() {
        ArrayList<HashMap<String, String>> linhas = new ArrayList<>();
        for (PedidoItem item : PedidoItens) {
            HashMap<String, String> linha = new HashMap<>();
            // _id is the sequence, not the database id, so unsaved items still get distinct row
            // ids as long as their sequences are unique.
            linha.put("_id", String.valueOf(item.getSequencia()));
            linha.put("sequencia", String.valueOf(item.getSequencia()));
            linha.put("descricao", item.getProdutoDescricao());
            linha.put("quantidade", GenericUtils.formatarQuantidade(item.getQuantidade()));
            linha.put("valorunit", GenericUtils.formatarValor(item.getUnitValor()));
            linha.put("valortotal", GenericUtils.formatarValor(item.getTotalLiquido()));
            linhas.add(linha);
        }
        ListItens.set(linhas);
    }

    public ArrayList<HashMap<String, String>> getListItens() { return ListItens.get(); }
    /**
     * Gross value of the items, computed from them so it is right also just after a load; the
     * TotalProduto read makes bindings follow each recalculation.
     */
    public Float getTotalProduto() {
        TotalProduto.get();
        float total = 0;
        for (PedidoItem item : PedidoItens)
            total += item.getTotalUnitBruto();
        return total;
    }
    public Float getTotalPedido() { return ModeloUtil.nz(TotalPedido.get()); }
    //endregion

    //region Listeners
    public void setPedidoListener(PedidoListener listener) { mPedidoListener = listener; }
    public void setTravaListener(PedidoItemTravaListener listener) { mTravaListener = listener; }
    public void setPedidoAviso(PedidoAviso listener) { mPedidoAviso = listener; }
    //endregion

    //region Getters e Setters
    public Integer getId() { return Id.get() == null ? 0 : Id.get(); }

    public Integer getEmpresaInteger() { return Empresa.get().getIdOuNulo(); }
    public void setEmpresaInteger(Integer id) throws Exception { Empresa.get().carregar(id, CadastroLoockup.Papel.EMPRESA, "Empresa", this); }
    /**
     * With no company loaded this returns null without reading the fantasia.
     */
    public String getEmpresaFantasia() { return Empresa.get().getIdOuNulo() == null ? null : Empresa.get().getFantasia(); }

    public Integer getCadastroInteger() { return Cadastro.get().getIdOuNulo(); }
    public void setCadastroInteger(Integer id) throws Exception { Cadastro.get().carregar(id, CadastroLoockup.Papel.CLIENTE, "Cliente", this); }
    public String getCadastroFantasia() { return Cadastro.get().getIdOuNulo() == null ? null : Cadastro.get().getFantasia(); }

    /** The delivery address object stays the same; setEnderecoEntregaInteger reloads it. */
    public CadastroEndereco getEnderecoEntrega() { return EnderecoEntrega.get(); }
    /**
     * An address id of 0 is reported as null.
     */
    public Integer getEnderecoEntregaInteger() { return EnderecoEntrega.get().getId() == 0 ? null : EnderecoEntrega.get().getId(); }

    /** Null or 0 clears it; outside loading the address must exist and belong to the customer. */
    public void setEnderecoEntregaInteger(Integer id) throws Exception {
        CadastroEndereco endereco = EnderecoEntrega.get();
        try {
            if (id == null || id == 0) {
                endereco.LoadDB(0);
                return;
            }
            if (!endereco.LoadDB(id))
                throw new Exception("Endereço de entrega não encontrado!");
            // The check is skipped while loading and when the address has no customer. Outside
            // loading the customer has to be set before the address.
            if (!carregando() && endereco.getFk_cadastroInteger() != null
                    && !endereco.getFk_cadastroInteger().equals(getCadastroInteger())) {
                // The address is reset to empty before throwing, so the refused address is not
                // left on the order.
                endereco.LoadDB(0);
                throw new Exception("Endereço de entrega não pertence ao cliente!");
            }
        } catch (Exception e) {
            Log.e("Pedido", "setEnderecoEntregaInteger", e);
            // While loading the error is only logged, so a missing address does not abort the
            // load.
            if (!carregando())
                throw e;
        }
    }

    public Integer getTabelaPrecoInteger() { return TabelaPreco.get(); }
    public String getTabelaPrecoDescricao() { return ModeloUtil.descricao(TabelaPreco.get(), "tabela_preco", "descricao"); }
    public String getTipoPedidoDescricao() { return ModeloUtil.descricao(TipoPedido.get(), "tipo_pedido", "descricao"); }

    public Integer getNroPedido() { return NroPedido.get(); }
    public String getNroFicha() { return NroFicha.get(); }
    public void setNroFicha(String nroFicha) { NroFicha.set(nroFicha); }

    public TiposComum.PedidoStatus getStatus() { return Status.get(); }
    public void setStatus(TiposComum.PedidoStatus status) { Status.set(status); }
    public GourmetTipo getGourmetTipos() { return GourmetTipos.get(); }
    public void setGourmetTipos(GourmetTipo tipo) { GourmetTipos.set(tipo); }
    public void setOrigem(TiposPedido.PedidoOrigem origem) { Origem.set(origem); }

    public Date getDataEmissao() { return DataEmissao.get(); }

    /**
     * Null copies read as 0.
     */
    public Integer getPedidoNroVias() { return PedidoNroVias.get() == null ? 0 : PedidoNroVias.get(); }
    public void setPedidoNroVias(Integer vias) { PedidoNroVias.set(vias); }
    public void setControleItens(Integer controleItens) { ControleItens.set(controleItens); }
    //endregion
}
