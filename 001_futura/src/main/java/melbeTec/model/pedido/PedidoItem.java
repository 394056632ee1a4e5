package melbeTec.model.pedido;

import android.database.Cursor;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

import melbeTec.model.ModeloUtil;
import melbeTec.model.geral.Parametros;
import melbeTec.model.produto.ProdutoLoockup;

/**
 * An order line (table pedido_item). Setting the product (by id, barcode or reference) loads it,
 * prices it from the item's price table (else the default one) and raises
 * {@link onNewProduto#NovoProduto}; codes that match nothing raise the "não encontrado" events.
 * Value changes are pushed to the owning {@link Pedido}, which recomputes its totals.
 */
@ORMTable(TableName = "pedido_item")
public class PedidoItem extends BaseCadastro {

    /** Product-resolution hooks of an item. */
    public interface onNewProduto {
        void NovoProduto(PedidoItem pPedidoItem) throws Exception;

        void ReferenciaNaoEncontrada(String pRef, PedidoItem pPedidoItem) throws Exception;

        void CodBarrasNaoEncontrado(String pCodBarras, PedidoItem pPedidoItem) throws Exception;

        /** False defers the add; the implementor later finishes it with pListener.addItem(item). */
        boolean BeforeAddItem(PedidoItem pPedidoItem, PedidoItemListener pListener);
    }

    /** Finishes an add deferred by {@link onNewProduto#BeforeAddItem}. */
    public interface PedidoItemListener {
        void addItem(PedidoItem item);
    }

    /** A raw-material, consumption or ingredient product cannot be sold. */
    public static class ProdutoMateriaPrimaException extends Exception {
        public ProdutoMateriaPrimaException(String message) {
            super(message);
        }
    }

    /** While true, Pedido.AddItem merges an item into an equal new item (see {@link #agrupar}). */
    public static boolean mForcarAgrupar = false;

    @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Id = new TrackableField<>(0);
    @ORMField(FieldName = "fk_pedido", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Fk_pedido = new TrackableField<>(null);
    @ORMField(FieldName = "sequencia", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Sequencia = new TrackableField<>(0);
    @ORMField(FieldName = "fk_produto", ForeignKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<ProdutoLoockup> Produto = new TrackableField<>(new ProdutoLoockup());
    @ORMField(FieldName = "fk_tabela_preco", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> TabelaPreco = new TrackableField<>(null);
    @ORMField(FieldName = "quantidade", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> Quantidade = new TrackableField<>(1f);
    @ORMField(FieldName = "valor_unitario", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> UnitValor = new TrackableField<>(0f);
    @ORMField(FieldName = "valor_desconto", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> DescontoValor = new TrackableField<>(0f);
    @ORMField(FieldName = "valor_acrescimo", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> AcrescimoValor = new TrackableField<>(0f);
    /** Stored from getTotalLiquido() on save. */
    @ORMField(FieldName = "valor_total", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalLiquido = new TrackableField<>(0f);
    @ORMField(FieldName = "observacao", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 300)
    protected TrackableField<String> Observacao = new TrackableField<>("");
    @ORMField(FieldName = "valor_ipi", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> IPIValor = new TrackableField<>(0f);
    @ORMField(FieldName = "base_st", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> STBase = new TrackableField<>(0f);
    @ORMField(FieldName = "valor_st", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> STValor = new TrackableField<>(0f);
    @ORMField(FieldName = "valor_comissao", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> ComissaoValor = new TrackableField<>(0f);
    @ORMField(FieldName = "valor_frete", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> FreteValor = new TrackableField<>(0f);
    @ORMField(FieldName = "valor_icms", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> IcmsValor = new TrackableField<>(0f);
    @ORMField(FieldName = "valor_seguro", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> SeguroValor = new TrackableField<>(0f);
    @ORMField(FieldName = "base_fcp_st", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> FCPSTBase = new TrackableField<>(0f);
    @ORMField(FieldName = "valor_fcp_st", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> FCPSTValor = new TrackableField<>(0f);

    private onNewProduto mOnNewProduto;
    /** Order holding this item, told of value changes. */
    Pedido mPedido;
    /** Added to the order while browsing (not loaded): only such items are merged. */
    boolean mNovo;

    public PedidoItem() {
        super();
    }

    private boolean carregando() {
        return getState() == BaseCadastroState.LOADING;
    }

    //region Produto
    public void setOnNewProduto(onNewProduto listener) { mOnNewProduto = listener; }
    onNewProduto getOnNewProduto() { return mOnNewProduto; }

    public ProdutoLoockup getProduto() { return Produto.get(); }
    /**
     * No product, or id 0, gives null. agrupar and aplicarPreco rely on this to treat an empty
     * lookup as no product.
     */
    public Integer getProdutoInteger() { return Produto.get() == null || Produto.get().getId() == 0 ? null : Produto.get().getId(); }
    public String getProdutoDescricao() { return Produto.get() == null ? null : Produto.get().getDescricao(); }

    /** Loads the product (ATIVO outside loading); null or 0, or an unknown id, leave no product. */
    public void setProdutoInteger(Integer produtoId) throws Exception {
        // Null and 0 both mean no product. Unlike the code setters, an unknown id raises no
        // not-found event.
        if (produtoId == null || produtoId == 0)
            Produto.get().LoadDB(0);
        else if (Produto.get().CarregarProduto(produtoId, null, null, null, null, getState()))
            novoProduto();
    }

    /** Looks the product up by barcode (or scale barcode); when not found and notificar, raises it. */
    public void setProdutoCodigoBarra(String codigoBarra, boolean notificar) throws Exception {
        if (!carregarCodigoBarra(codigoBarra) && notificar)
            naoEncontrado(codigoBarra, true);
    }

    /** Looks the product up by reference; when not found and notificar, raises it. */
    public void setProdutoCodigoReferencia(String referencia, boolean notificar) throws Exception {
        if (!carregarReferencia(referencia) && notificar)
            naoEncontrado(referencia, false);
    }

    /** Tries the barcode, then the reference. */
    public void setProdutoCodigoBarraReferencia(String valor) throws Exception {
        // Both lookups failing is always reported, with no notificar flag. The last lookup tried
        // decides the event, so this reports a reference miss.
        if (!carregarCodigoBarra(valor) && !carregarReferencia(valor))
            naoEncontrado(valor, false);
    }

    /** Tries the reference, then the barcode. */
    public void setProdutoReferenciaCodigoBarra(String valor) throws Exception {
        // Both lookups failing is always reported. The barcode was tried last, so this reports a
        // barcode miss.
        if (!carregarReferencia(valor) && !carregarCodigoBarra(valor))
            naoEncontrado(valor, true);
    }

    private void naoEncontrado(String valor, boolean codigoBarras) throws Exception {
        // Without a listener a missed code surfaces as an exception, so callers with no hook must
        // catch it.
        if (mOnNewProduto == null)
            throw new Exception("Produto não encontrado!");
        if (codigoBarras)
            mOnNewProduto.CodBarrasNaoEncontrado(valor, this);
        else
            mOnNewProduto.ReferenciaNaoEncontrada(valor, this);
    }

    /**
     * A registered barcode, or, with formatted barcodes on, a scale barcode: the product id, the
     * weight (grams) or the value (cents) are read from the configured 1-based positions, and the
     * weight becomes the quantity (a value is divided by the unit price).
     */
    private boolean carregarCodigoBarra(String codigo) throws Exception {
        // Blank input never reaches the database and counts as not found.
        if (codigo == null || codigo.trim().isEmpty())
            return false;
        codigo = codigo.trim();
        // A registered barcode wins over the scale layout, so a scale code that is also registered
        // is never split into fields.
        if (Produto.get().CarregarProduto(null, codigo, null, null, null, getState())) {
            novoProduto();
            return true;
        }
        Parametros parametros = Parametros.getInstace();
        if (!parametros.getUtilizaCbFormatado())
            return false;
        // Each slice is null when its positions are unset or fall outside the code. Without a
        // product slice the code is not treated as a scale barcode.
        String produto = trecho(codigo, parametros.getCbCodigoProdIni(), parametros.getCbCodigoProdFim());
        if (produto == null || !Produto.get().CarregarProduto(Integer.valueOf(produto), null, null, null, null, getState()))
            return false;
        // Price comes first because a value-encoded code becomes a quantity by dividing by this
        // unit price.
        aplicarPreco();
        String peso = trecho(codigo, parametros.getCbPesoIni(), parametros.getCbPesoFim());
        String valor = trecho(codigo, parametros.getCbValorIni(), parametros.getCbValorFim());
        Float quantidade = null;
        // Weight wins over value. Weight digits 01250 give 1.25. Value digits 01500 at unit price
        // 5.00 give 15.00 / 5.00 = 3. A zero unit price skips the value path so there is no
        // division by zero, and the quantity stays as it was.
        if (peso != null)
            quantidade = Integer.parseInt(peso) / 1000f;
        else if (valor != null && getUnitValor() > 0)
            quantidade = (Integer.parseInt(valor) / 100f) / getUnitValor();
        if (quantidade != null) {
            // The quantity is set without alterado. The repricing in novoProduto recomputes the
            // order afterwards.
            Produto.get().setPesoBalanca(quantidade);
            Quantidade.set(quantidade);
        }
        novoProduto();
        return true;
    }

    /** Digits at 1-based positions ini..fim of the code, or null when not configured/not digits. */
    private static String trecho(String codigo, int ini, int fim) {
        // An ini below 1 counts as unset. Example: positions 2..5 of 7123456 give 1234.
        if (ini < 1 || fim < ini || fim > codigo.length())
            return null;
        String parte = codigo.substring(ini - 1, fim);
        return parte.matches("\\d+") ? parte : null;
    }

    private boolean carregarReferencia(String referencia) throws Exception {
        if (referencia == null || referencia.trim().isEmpty())
            return false;
        // The match is trimmed and case-insensitive. Several products may share a reference. Rows
        // are tried in order, and the first one CarregarProduto accepts wins: outside loading,
        // that is the first ATIVO one.
        Cursor cursor = BaseDados.getInstance().select("select _id from produto where upper(referencia) = ?",
                new String[]{referencia.trim().toUpperCase()});
        // Row 0 is read at once, so select is relied on to return null for no rows and otherwise a
        // cursor already on its first row.
        if (cursor == null)
            return false;
        boolean encontrado = false;
        try {
            do {
                encontrado = Produto.get().CarregarProduto(cursor.getInt(0), null, null, null, null, getState());
            } while (!encontrado && cursor.moveToNext());
        } finally {
            cursor.close();
        }
        if (encontrado)
            novoProduto();
        return encontrado;
    }

    /** Outside loading: prices the new product and raises NovoProduto. */
    private void novoProduto() throws Exception {
        // While rows are read from the database the stored unit value must survive, so there is no
        // repricing and no event.
        if (carregando())
            return;
        aplicarPreco();
        if (mOnNewProduto != null)
            mOnNewProduto.NovoProduto(this);
    }

    /** Unit value = price of the product in the item's price table (else the default one). */
    private void aplicarPreco() {
        // A null table means the default one. setTabelaPrecoInteger stores 0 as null.
        Integer tabela = TabelaPreco.get() != null ? TabelaPreco.get() : Parametros.getInstace().getTabelaPrecoPadraoInteger();
        Float preco = ProdutoLoockup.consultaPreco(getProdutoInteger(), tabela);
        // Without a price in that table, the value the lookup already holds is kept: the
        // default-table price, else the query's.
        if (preco != null)
            Produto.get().setValorVenda(preco);
        setUnitValor(Produto.get().getValorVenda());
    }
    //endregion

    //region Valores
    /** Lets the order recompute its totals. */
    private void alterado() {
        // Skipped while loading, so the order is not recomputed for each field read. Also skipped
        // for an item not yet in an order.
        if (!carregando() && mPedido != null)
            mPedido.Calcular();
    }

    /** Two items merge when they have the same product, unit value and price table. */
    protected boolean agrupar(PedidoItem outro) {
        // An item without a product never merges. Float.compare demands exactly the same unit
        // value, and two null tables count as equal.
        return outro != null && getProdutoInteger() != null && getProdutoInteger().equals(outro.getProdutoInteger())
                && Float.compare(getUnitValor(), outro.getUnitValor()) == 0
                && (TabelaPreco.get() == null ? outro.TabelaPreco.get() == null : TabelaPreco.get().equals(outro.TabelaPreco.get()));
    }

    /** Adds the quantity and values of a merged item. */
    void somar(PedidoItem outro) {
        // Only quantity, discount and surcharge add up. The unit value is the same by agrupar, and
        // the tax fields are left as they are. Example: 2 + 3 units give 5.
        Quantidade.set(getQuantidade() + outro.getQuantidade());
        DescontoValor.set(getDescontoValor() + outro.getDescontoValor());
        AcrescimoValor.set(getAcrescimoValor() + outro.getAcrescimoValor());
        alterado();
    }

    public Float getQuantidade() { return ModeloUtil.nz(Quantidade.get()); }
    public void setQuantidade(Float quantidade) {
        // Null is stored as 0, so the totals never see a null.
        Quantidade.set(quantidade == null ? 0f : quantidade);
        alterado();
    }

    public Float getUnitValor() { return ModeloUtil.nz(UnitValor.get()); }
    public void setUnitValor(Float valor) {
        UnitValor.set(valor == null ? 0f : valor);
        alterado();
    }

    /** Quantity times unit value. */
    public Float getTotalUnitBruto() { return getQuantidade() * getUnitValor(); }
    /** Gross value less discount plus surcharge. */
    public Float getTotalLiquido() { return getTotalUnitBruto() - getDescontoValor() + getAcrescimoValor(); }

    public Float getDescontoValor() { return ModeloUtil.nz(DescontoValor.get()); }
    public Float getAcrescimoValor() { return ModeloUtil.nz(AcrescimoValor.get()); }
    public Float getIPIValor() { return ModeloUtil.nz(IPIValor.get()); }
    public Float getSTBase() { return ModeloUtil.nz(STBase.get()); }
    public Float getSTValor() { return ModeloUtil.nz(STValor.get()); }
    public Float getComissaoValor() { return ModeloUtil.nz(ComissaoValor.get()); }
    public Float getFreteValor() { return ModeloUtil.nz(FreteValor.get()); }
    public Float getIcmsValor() { return ModeloUtil.nz(IcmsValor.get()); }
    public Float getSeguroValor() { return ModeloUtil.nz(SeguroValor.get()); }
    public Float getFCPSTBase() { return ModeloUtil.nz(FCPSTBase.get()); }
    public Float getFCPSTValor() { return ModeloUtil.nz(FCPSTValor.get()); }
    //endregion

    //region Demais campos
    public Integer getId() { return Id.get() == null ? 0 : Id.get(); }
    public Integer getSequencia() { return Sequencia.get(); }
    void setSequencia(Integer sequencia) { Sequencia.set(sequencia); }
    public Integer getFk_pedidoInteger() { return Fk_pedido.get(); }
    public void setFk_pedidoInteger(Integer pedidoId) { Fk_pedido.set(pedidoId); }
    public String getObservacao() { return Observacao.get(); }
    public void setObservacao(String observacao) { Observacao.set(observacao); }

    public Integer getTabelaPrecoInteger() { return TabelaPreco.get(); }

    /** Reprices an item that already has a product. */
    public void setTabelaPrecoInteger(Integer tabelaPrecoId) {
        // 0 and null both mean the default table, so agrupar compares them alike.
        TabelaPreco.set(tabelaPrecoId == null || tabelaPrecoId == 0 ? null : tabelaPrecoId);
        // Not while loading, so a stored unit value is kept. Without a product there is nothing to
        // price.
        if (!carregando() && getProdutoInteger() != null)
            aplicarPreco();
    }
    //endregion
}
