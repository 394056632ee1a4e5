package melbeTec.model.produto;

import android.database.Cursor;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

import melbeTec.model.geral.Parametros;

import java.util.ArrayList;

/**
 * A product as seen from an order line (table produto). Besides the produto columns the query
 * supplies codigobarra, codigobarraid and valorvenda; subclasses may replace the query
 * (SQLConsulta) as long as it selects from the single table produto.
 */
@ORMTable(TableName = "produto", SQLConsulta = ProdutoLoockup.CONSULTA)
public class ProdutoLoockup extends BaseCadastro {

    /**
     * The placeholder columns give the ORM codigobarra, codigobarraid and valorvenda to map. They
     * read null, 0 and 0 until CarregarProduto fills them.
     */
    static final String CONSULTA = "select pr.*, (null)as codigobarra, (0)as codigobarraid, (0)as valorvenda from produto pr";

    /** Status of a product; the ordinal is the stored status code. */
    public enum ProdutoStatus { ATIVO, INATIVO }

    @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Id = new TrackableField<>(0);
    @ORMField(FieldName = "descricao", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 120)
    protected TrackableField<String> Descricao = new TrackableField<>(null);
    /**
     * CarregarProduto filters tipo by ordinal, so reordering ProdutoTipo or ProdutoStatus changes
     * which rows match.
     */
    @ORMField(FieldName = "tipo", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    protected TrackableField<Produto.ProdutoTipo> Tipo = new TrackableField<>(Produto.ProdutoTipo.REVENDA);
    @ORMField(FieldName = "status", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    protected TrackableField<ProdutoStatus> Status = new TrackableField<>(ProdutoStatus.ATIVO);
    @ORMField(FieldName = "codigobarra", Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> CodigoBarra = new TrackableField<>(null);
    @ORMField(FieldName = "codigobarraid", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> CodigoBarraID = new TrackableField<>(0);
    @ORMField(FieldName = "valorvenda", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> ValorVenda = new TrackableField<>(0f);

    /** Weight read from a scale barcode; null when the product was not read from one. */
    protected TrackableField<Float> PesoBalanca = new TrackableField<>(null);

    public ProdutoLoockup() {
        super();
    }

    /** Query of the most derived class that declares one, else "select * from" its table. */
    private String getConsulta() {
        // The first annotated class up from the runtime class decides. A subclass annotated
        // without SQLConsulta gets select * from its table, without the placeholder columns.
        for (Class<?> classe = getClass(); classe != null; classe = classe.getSuperclass()) {
            ORMTable tabela = classe.getAnnotation(ORMTable.class);
            if (tabela != null)
                return tabela.SQLConsulta().isEmpty() ? "select * from " + tabela.TableName() : tabela.SQLConsulta();
        }
        return CONSULTA;
    }

    /**
     * Loads the product matching every key given (id, barcode, description pattern, tipo ordinal,
     * subgroup); outside LOADING only an ATIVO product is accepted. Returns false (and clears the
     * lookup) when none matches. The sale price comes from the default price table.
     */
    public boolean CarregarProduto(Integer id, String codigoBarras, String descricao, Integer tipo, Integer idCategoria,
                                   BaseCadastro.BaseCadastroState baseCadastroState) throws Exception {
        StringBuilder filtro = new StringBuilder();
        ArrayList<String> args = new ArrayList<>();
        if (id != null)
            filtro(filtro, args, "_id = ?", String.valueOf(id));
        if (codigoBarras != null)
            filtro(filtro, args, "_id in (select fk_produto from produto_codigo_barra where codigo_barra = ?)", codigoBarras.trim());
        // The description is a like pattern as given, so any wildcards must come from the caller.
        if (descricao != null)
            filtro(filtro, args, "upper(descricao) like ?", descricao.trim().toUpperCase());
        if (tipo != null)
            filtro(filtro, args, "tipo = ?", String.valueOf(tipo));
        if (idCategoria != null)
            filtro(filtro, args, "fk_produto_subgrupo = ?", String.valueOf(idCategoria));
        boolean encontrado;
        // With no key the where clause would be empty, so the lookup is cleared instead of
        // queried.
        if (args.isEmpty()) {
            SetDefault();
            encontrado = false;
        } else {
            // Added last, so the arguments keep the order of the placeholders. While loading,
            // inactive products still load, so saved items keep theirs.
            if (baseCadastroState != BaseCadastroState.LOADING)
                filtro(filtro, args, "status = ?", String.valueOf(ProdutoStatus.ATIVO.ordinal()));
            // LoadDB clears the lookup when nothing matches.
            encontrado = LoadDB(getConsulta() + " where " + filtro, args.toArray(new String[0]));
        }
        // Cleared on every call, found or not. The scale-barcode path sets it afterwards.
        PesoBalanca.set(null);
        if (!encontrado)
            return false;
        // The barcode row id is read only for the product just loaded. With no row, CodigoBarraID
        // keeps the query's value.
        if (codigoBarras != null) {
            CodigoBarra.set(codigoBarras.trim());
            Cursor cursor = BaseDados.getInstance().select(
                    "select _id from produto_codigo_barra where codigo_barra = ? and fk_produto = ?",
                    new String[]{codigoBarras.trim(), String.valueOf(getId())});
            if (cursor != null) {
                CodigoBarraID.set(cursor.getInt(0));
                cursor.close();
            }
        }
        // This is the default-table price. PedidoItem replaces it with its own table's price when
        // it has one.
        Float preco = consultaPreco(getId(), Parametros.getInstace().getTabelaPrecoPadraoInteger());
        if (preco != null)
            ValorVenda.set(preco);
        return true;
    }

    /**
     * Each condition is parenthesised and joined with and, with one argument per placeholder in
     * order. Example: id 5 and barcode 789 give (_id = ?) and (_id in (...)) with arguments 5,
     * 789.
     */
    private static void filtro(StringBuilder filtro, ArrayList<String> args, String condicao, String valor) {
        if (filtro.length() > 0)
            filtro.append(" and ");
        filtro.append('(').append(condicao).append(')');
        args.add(valor);
    }

    /** Price of the product in the price table (produto_preco), or null when there is none. */
    public static Float consultaPreco(Integer produtoId, Integer tabelaPrecoId) {
        if (produtoId == null || tabelaPrecoId == null)
            return null;
        Cursor cursor = BaseDados.getInstance().select(
                "select valor from produto_preco where fk_produto = ? and fk_tabela_preco = ?",
                new String[]{String.valueOf(produtoId), String.valueOf(tabelaPrecoId)});
        if (cursor == null)
            return null;
        try {
            // A stored null price counts as no price, not 0.
            return cursor.isNull(0) ? null : cursor.getFloat(0);
        } finally {
            cursor.close();
        }
    }

    public Integer getId() { return Id.get() == null ? 0 : Id.get(); }
    public String getDescricao() { return Descricao.get(); }
    public Produto.ProdutoTipo getTipo() { return Tipo.get(); }
    public ProdutoStatus getStatus() { return Status.get(); }
    public Integer getCodigoBarraID() { return CodigoBarraID.get(); }
    /**
     * Null reads as 0.
     */
    public Float getValorVenda() { return ValorVenda.get() == null ? 0f : ValorVenda.get(); }
    public void setValorVenda(Float valor) { ValorVenda.set(valor); }
    public Float getPesoBalanca() { return PesoBalanca.get(); }
    public void setPesoBalanca(Float peso) { PesoBalanca.set(peso); }
}
