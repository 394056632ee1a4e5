/*
 * Extends the base product lookup with gourmet data: a meal type, a side-item count, a meal
 * record, and lists of side items and add-ons. CarregarProduto first runs the inherited load and
 * then resets both lists. On success it fills the meal record and then queries the product link
 * table once per kind. Each returned row id is resolved through ProdutoGuarnicaoBD. The side-item
 * query runs only when the stored count is above zero, but the add-on query always runs.
 */
package br.com.syrotix.gourmet.model.produto;

import android.database.Cursor;

import bindroid.trackable.TrackableField;

import br.com.syrotix.gourmet.bd.Produto.ProdutoGuarnicaoBD;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

import melbeTec.model.produto.ProdutoLoockup;

import java.util.ArrayList;

@ORMTable(TableName = ProdutoLoockupGourmet.tabela, SQLConsulta = ProdutoLoockupGourmet.consulta)
public class ProdutoLoockupGourmet extends ProdutoLoockup {

    static final String tabela = "produto";
    /**
     * The lookup query reads every product column and supplies barcode and price columns as the
     * constant 0, so no barcode or price table is joined.
     */
    static final String consulta =
            "select pr.*, " +
                    "(0)as codigobarra , " +
                    "(0)as codigobarraid, " +
                    "(0)as valorvenda, " +
                    "(0)as produtoprecoid, " +
                    "(0)as produtoprecolucro " +
                    "from produto pr";

    /**
     * Each meal type has a display label and an ordemConsulta value that differs from its
     * declaration position; toString returns the label.
     */
    public enum ProdutoTipoRefeicao {
        OUTROS("Outros", 11),
        REFEICAO("Refeição", 0),
        BEBIDA("Bebida", 5),
        SOBREMESA("Sobremessa", 6),
        INGREDIENTE("Ingrediente", 8),
        PIZZA("Pizza Salgada", 2),
        PORCAO("Porção", 1),
        CORTESIA("Cortesia", 7),
        COMBO("Combo", 9),
        MONTAGEM_REFEICAO("Montagem de Refeição", 10),
        MASSA("Massa Salgada", 3),
        BORDA("Borda Salgada", 4),
        PIZZA_DOCE("Pizza Doce", 12),
        MASSA_DOCE("Massa Doce", 13),
        BORDA_DOCE("Borda Doce", 14);

        private final String mValue;
        private final int mOrdemConsulta;

        ProdutoTipoRefeicao(String value, int ordemConsulta) {
            mValue = value;
            mOrdemConsulta = ordemConsulta;
        }

        @Override
        public String toString() {
            return mValue;
        }

        public int getOrdemConsulta() {
            return mOrdemConsulta;
        }
    }

    /**
     * Persisted as INTEGER and defaults to 0; CarregarProduto only tests whether it is above zero
     * to decide whether to query side items.
     */
    @ORMField(
            FieldName = "guarnicoes",
            Tipo = ORMField.BaseDadosFieldTipo.INTEGER
    )

    protected TrackableField<Integer> guarnicoes = new TrackableField<Integer>(0);


    /**
     * Persisted as an ENUM column; a new instance starts as OUTROS.
     */
    @ORMField(
            FieldName = "tipo_refeicao",
            Tipo = ORMField.BaseDadosFieldTipo.ENUM
    )
    protected TrackableField<ProdutoTipoRefeicao> tipo_refeicao = new TrackableField<ProdutoTipoRefeicao>(ProdutoTipoRefeicao.OUTROS);

    /**
     * Filled by CarregarProduto; before any load, getDescricaoPrato returns the record's default
     * empty string.
     */
    private ProdutoRefeicao produtoRefeicao = new ProdutoRefeicao();
    /**
     * The getters return these lists directly, so callers hold the same instances that the next
     * CarregarProduto empties and refills.
     */
    private ArrayList<ProdutoGuarnicao> Guanicoes = new ArrayList<>();
    private ArrayList<ProdutoGuarnicao> Adicionais = new ArrayList<>();

    public Integer getGuarnicoes() { return guarnicoes.get(); }

    public void setGuarnicoes(Integer guarnicao) { guarnicoes.set(guarnicao); }

    public ProdutoTipoRefeicao getTipo_refeicao() { return tipo_refeicao.get(); }

    public void setTipo_refeicao(ProdutoTipoRefeicao tipoRefeicao) { tipo_refeicao.set(tipoRefeicao); }

    /**
     * Returns the declaration position, not ordemConsulta: for example BEBIDA gives 2 (after
     * OUTROS 0 and REFEICAO 1), although its ordemConsulta is 5.
     */
    public Integer getTipo_refeicaoInteger() { return tipo_refeicao.get().ordinal(); }

    public void setTipo_refeicaoInteger(Integer tipoRefeicao) {
        // Indexes by declaration position, so 1 maps to REFEICAO, not to PORCAO, whose
        // ordemConsulta is 1; an index outside 0–14 throws ArrayIndexOutOfBoundsException.
        tipo_refeicao.set(ProdutoTipoRefeicao.values()[tipoRefeicao]);
    }

    public String getDescricaoPrato() {
        return produtoRefeicao.getDescricaoPrato();
    }

    public ArrayList<ProdutoGuarnicao> getGuanicoes() {
        return Guanicoes;
    }

    public ArrayList<ProdutoGuarnicao> getAdicionais() {
        return Adicionais;
    }

    /**
     * Both lists are emptied first, so items from an earlier load are not kept.
     */
    @Override
    public boolean CarregarProduto(Integer id, String codigoBarras, String descricao, Integer tipo, Integer idCategoria, BaseCadastro.BaseCadastroState baseCadastroState) throws Exception {
        // The inherited load runs first, so getId() and the guarnicoes field hold the loaded
        // product's values before the queries below use them.
        boolean result = super.CarregarProduto(id, codigoBarras, descricao, tipo, idCategoria, baseCadastroState);
        BaseDados db = BaseDados.getInstance();

        Guanicoes.clear();
        Adicionais.clear();
        if (!result) {
            return result;
        }

        // The meal record is looked up by this product's id through its fk_produto column.
        produtoRefeicao.carregarProdutoRefeicao(getId());

        // When the side-item count is zero, the list stays empty and the query is skipped.
        if (guarnicoes.get() > 0) {
            // Selects link rows of type GUARNICAO for this main product whose linked product is
            // ATIVO; both types are passed by their enum ordinal as text parameters.
            Cursor cursorGuarnicao = db.select("select pg._ID from produto_guarnicoes pg " +
                            "inner join produto p on (pg.fk_produto_guarnicao = p._id) " +
                            "where pg.tipo = ?" +
                            " and pg.fk_produto_principal = ?" +
                            " and p.status = ?"
                    , new String[]{String.valueOf(ProdutoGuarnicao.ProdutoGuarnicaoTipo.GUARNICAO.ordinal()), String.valueOf(getId()), String.valueOf(ProdutoStatus.ATIVO.ordinal())});

            if (cursorGuarnicao != null) {
                do {
                    // Each link id is turned into a full ProdutoGuarnicao, and ids that resolve to
                    // null are left out of the list.
                    ProdutoGuarnicao produtoGuarnicao = ProdutoGuarnicaoBD.getInstance().getProdutoGuarnicao(cursorGuarnicao.getInt(cursorGuarnicao.getColumnIndex("_id")));
                    if (produtoGuarnicao != null)
                        Guanicoes.add(produtoGuarnicao);
                } while (cursorGuarnicao.moveToNext());
                cursorGuarnicao.close();
            }
        }

        // Same query as for side items but with the ADICIONAL type, run whatever the side-item
        // count is.
        Cursor cursorAdicional = db.select("select pg._ID from produto_guarnicoes pg " +
                        "inner join produto p on (pg.fk_produto_guarnicao = p._id) " +
                        "where pg.tipo = ?" +
                        " and pg.fk_produto_principal = ?" +
                        " and p.status = ?"
                , new String[]{String.valueOf(ProdutoGuarnicao.ProdutoGuarnicaoTipo.ADICIONAL.ordinal()), String.valueOf(getId()), String.valueOf(ProdutoStatus.ATIVO.ordinal())});

        if (cursorAdicional != null) {
            do {
                ProdutoGuarnicao produtoGuarnicao = ProdutoGuarnicaoBD.getInstance().getProdutoGuarnicao(cursorAdicional.getInt(cursorAdicional.getColumnIndex("_id")));
                if (produtoGuarnicao != null)
                    Adicionais.add(produtoGuarnicao);
            } while (cursorAdicional.moveToNext());
            cursorAdicional.close();
        }
        return result;
    }
}
