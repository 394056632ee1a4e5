package br.com.syrotix.gourmet.pizza.repository;

import android.database.Cursor;

import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet;
import br.com.syrotix.gourmet.pizza.controller.PizzaController;
import br.com.syrotix.gourmet.pizza.model.Pizza;
import br.com.syrotix.gourmet.pizza.model.PizzaSabor;
import br.com.syrotix.gourmet.pizza.model.PizzaTamanho;

import futura.android.basedados.br.BaseDados;

import melbeTec.model.geral.Parametros;
import melbeTec.model.produto.ProdutoLoockup;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the pizza flavours: the active products of a grade of the pizza's type, for every size,
 * priced with the pizza's price table. Each product is one flavour at one size; the grade ties
 * the same flavour across sizes.
 */
public class PizzaSaborRepository extends PizzaBaseRepository<PizzaSabor> {

    /**
     * COALESCE makes a flavour with no price in the table cost 0; such flavours are refused when
     * selected. :FILTRO is an extra condition with its own ? parameters.
     */
    private static final String SELECT = "SELECT (P._ID)ID, " +
            "       (P.REFERENCIA)REFERENCIA, " +
            "       (P.DESCRICAO)DESCRICAO, " +
            "       (PGI.FK_PRODUTO_GRADE)GRADE_ID, " +
            "       (PGI.FK_PRODUTO_TAMANHO)TAMANHO_ID, " +
            "       COALESCE(PP.VALOR, 0)VALOR, " +
            "       MAX(PCBAR.CODIGO_BARRA)CODIGO_BARRA " +
            "FROM PRODUTO P " +
            "INNER JOIN PRODUTO_GRADE_ITEM PGI ON (PGI.FK_PRODUTO = P._ID) " +
            "LEFT JOIN PRODUTO_CODIGO_BARRA PCBAR ON (P._ID = PCBAR.FK_PRODUTO) " +
            "LEFT JOIN PRODUTO_PRECO PP ON (P._ID = PP.FK_PRODUTO AND PP.FK_TABELA_PRECO = ?) " +
            "WHERE (P.TIPO_REFEICAO IN (?, ?)) " +
            "  AND (P.STATUS = ?) " +
            "  AND (:FILTRO) " +
            "GROUP BY 1, 2, 3, 4, 5, 6 " +
            "ORDER BY P.DESCRICAO";

    public PizzaSaborRepository(Pizza pizza) {
        super(pizza);
    }

    @Override
    public List<PizzaSabor> onLoadAll() {
        List<PizzaSabor> result = new ArrayList<>();
        // Meal types are compared by enum ordinal, so the enum order must match the values stored
        // in TIPO_REFEICAO. The same type fills both slots of IN (?, ?).
        String tipo = String.valueOf((mPizza.getTipoPizza() == PizzaController.TipoPizza.PIZZADOCE
                ? ProdutoLoockupGourmet.ProdutoTipoRefeicao.PIZZA_DOCE
                : ProdutoLoockupGourmet.ProdutoTipoRefeicao.PIZZA).ordinal());
        Cursor cursor;

        try {
            // Parameter order follows the query: price table, the two meal types, status, then any
            // ? of :FILTRO. "1 = 1" adds no condition.
            cursor = BaseDados.getInstance().select(SELECT.replace(":FILTRO", "1 = 1"), new String[]{
                    String.valueOf(mPizza.getTabelaPrecoId()), tipo, tipo,
                    String.valueOf(ProdutoLoockup.ProdutoStatus.ATIVO.ordinal())});
        } catch (Exception e) {
            // Rethrown unchecked because onLoadAll declares no exceptions.
            throw new RuntimeException(e);
        }

        if (cursor != null) {
            // Rows are read before moving, so select() is taken to return a cursor on its first
            // row, or null when there are no rows.
            do {
                PizzaSabor pizzaSabor = cursorToSabor(cursor);
                // Flags (the order item each flavour came from) carry over from the pizza's
                // current flavours.
                int index = mPizza.getSabores().indexOf(pizzaSabor);
                if (index >= 0) {
                    pizzaSabor.setFlags(mPizza.getSabores().get(index).getFlags());
                }
                result.add(pizzaSabor);
            } while (cursor.moveToNext());
            cursor.close();
        }
        return result;
    }

    /**
     * Flavours of the given size whose description contains the query, ignoring case and
     * surrounding blanks; a null or blank query keeps every flavour of the size.
     */
    public List<PizzaSabor> getFiltered(PizzaTamanho tamanho, String query) {
        List<PizzaSabor> result = new ArrayList<>();
        // A query of only blanks trims to empty and so matches every flavour of the size.
        String filtro = (query == null) ? "" : query.trim().toLowerCase();

        for (PizzaSabor pizzaSabor : getAll()) {
            if (pizzaSabor.getTamanhoId() == tamanho.getId()
                    && (filtro.isEmpty() || pizzaSabor.getDescricao().toLowerCase().contains(filtro))) {
                result.add(pizzaSabor);
            }
        }
        return result;
    }

    private static PizzaSabor cursorToSabor(Cursor cursor) {
        PizzaSabor pizzaSabor = new PizzaSabor();
        pizzaSabor.setId(cursor.getInt(cursor.getColumnIndexOrThrow("ID")));
        pizzaSabor.setGradeId(cursor.getInt(cursor.getColumnIndexOrThrow("GRADE_ID")));
        pizzaSabor.setTamanhoId(cursor.getInt(cursor.getColumnIndexOrThrow("TAMANHO_ID")));
        // CODIGO_BARRA is the MAX over the product's barcodes, so a product with several codes
        // still gives one row.
        pizzaSabor.setCodigo(getSaborCodigo(cursor));
        pizzaSabor.setDescricao(cursor.getString(cursor.getColumnIndexOrThrow("DESCRICAO")));
        pizzaSabor.setValor(cursor.getFloat(cursor.getColumnIndexOrThrow("VALOR")));
        return pizzaSabor;
    }

    private static String getSaborCodigo(Cursor cursor) {
        // The combined settings use only their first choice. A missing barcode or reference gives
        // a null code.
        switch (Parametros.getInstace().getProdutoCodigoTipos()) {
            case REFERENCIA_CODIGO_BARRA:
            case REFERENCIA:
                return cursor.getString(cursor.getColumnIndexOrThrow("REFERENCIA"));
            case CODIGO_BARRA_REFERENCIA:
            case CODIGO_BARRA:
                return cursor.getString(cursor.getColumnIndexOrThrow("CODIGO_BARRA"));
            case ID:
                return String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("ID")));
            default:
                throw new RuntimeException("ProdutoCodigoTipo não implementado.");
        }
    }

    /**
     * Accepts both pizza types, since the lookup by id does not know the pizza type.
     */
    public static PizzaSabor getSabor(int produtoId, int tabelaPrecoId) throws Exception {
        // The product id is the last parameter because it belongs to the :FILTRO condition. If the
        // product has several rows, only the first is used.
        Cursor cursor = BaseDados.getInstance().select(SELECT.replace(":FILTRO", "P._ID = ?"), new String[]{
                String.valueOf(tabelaPrecoId),
                String.valueOf(ProdutoLoockupGourmet.ProdutoTipoRefeicao.PIZZA.ordinal()),
                String.valueOf(ProdutoLoockupGourmet.ProdutoTipoRefeicao.PIZZA_DOCE.ordinal()),
                String.valueOf(ProdutoLoockup.ProdutoStatus.ATIVO.ordinal()),
                String.valueOf(produtoId)});
        if (cursor == null)
            throw new Exception("Sabor não encontrado.");
        PizzaSabor pizzaSabor = cursorToSabor(cursor);
        cursor.close();
        return pizzaSabor;
    }

    /**
     * The product's meal type, or null when the product is not found.
     */
    public static ProdutoLoockupGourmet.ProdutoTipoRefeicao getTipoRefeicao(int produtoId) throws Exception {
        String tipoRefeicao = BaseDados.getInstance().getLoockup(String.valueOf(produtoId), "produto", "_id", "tipo_refeicao", null);
        if (tipoRefeicao == null)
            return null;
        // The stored value is the enum ordinal. Surrounding blanks are trimmed, text that is not a
        // number throws NumberFormatException, and an out-of-range number throws
        // ArrayIndexOutOfBoundsException.
        return ProdutoLoockupGourmet.ProdutoTipoRefeicao.values()[Integer.parseInt(tipoRefeicao.trim())];
    }
}
