/*
 * Loads the active crust products for a pizza from the local database, priced from the pizza's
 * price table, and maps each row to a PizzaBorda. The SQL template has three placeholders: the id
 * filter, the price table and the meal-type list. onLoadAll and the static getBorda lookup fill
 * them differently. While loading, the crust equal to the pizza's current crust receives that
 * crust's flags, so its state is kept on the new object.
 */
package br.com.syrotix.gourmet.pizza.repository;

import android.database.Cursor;

import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet;
import br.com.syrotix.gourmet.pizza.controller.PizzaController;
import br.com.syrotix.gourmet.pizza.model.Pizza;
import br.com.syrotix.gourmet.pizza.model.PizzaBorda;

import futura.android.basedados.br.BaseDados;

import melbeTec.model.geral.Parametros;
import melbeTec.model.produto.ProdutoLoockup;

import java.util.ArrayList;
import java.util.List;

public class PizzaBordaRepository extends PizzaBaseRepository<PizzaBorda> {

    /**
     * The LEFT JOINs keep products that have no price or no barcode. A missing price reads as 0,
     * and MAX picks one barcode for each grouped id, reference, description and price. Status is
     * compared with an enum ordinal.
     */
    private static final String SELECT = "SELECT (P._ID)ID, " +
            "       (P.REFERENCIA)REFERENCIA, " +
            "       (P.DESCRICAO)DESCRICAO, " +
            "       COALESCE(PP.VALOR, 0)VALOR, " +
            "       MAX(PCBAR.CODIGO_BARRA)CODIGO_BARRA " +
            "FROM PRODUTO P " +
            "LEFT JOIN PRODUTO_CODIGO_BARRA PCBAR ON (P._ID = PCBAR.FK_PRODUTO) " +
            "LEFT JOIN PRODUTO_PRECO PP ON (P._ID = PP.FK_PRODUTO AND PP.FK_TABELA_PRECO = :FK_TABELA_PRECO) " +
            "WHERE (:FILTRO_ID) " +
            "  AND (P.TIPO_REFEICAO in (:TIPO_REFEICAO)) " +
            "  AND (P.STATUS = " + ProdutoLoockup.ProdutoStatus.ATIVO.ordinal() + ")" +
            "GROUP BY 1, 2, 3, 4";

    public PizzaBordaRepository(Pizza pizza) {
        super(pizza);
    }

    @Override
    public List<PizzaBorda> onLoadAll() {
        List<PizzaBorda> result = new ArrayList<>();
        // Sweet pizzas list only sweet crusts and all other pizzas list only plain crusts. The
        // meal type goes into the SQL as its enum ordinal, and the price table id comes from the
        // pizza.
        String sql = SELECT.replaceAll(":FILTRO_ID", "1 = 1")
                .replaceAll(":FK_TABELA_PRECO", String.valueOf(getPizza().getTabelaPrecoId()))
                .replaceAll(":TIPO_REFEICAO", String.valueOf((mPizza.getTipoPizza() == PizzaController.TipoPizza.PIZZADOCE ? ProdutoLoockupGourmet.ProdutoTipoRefeicao.BORDA_DOCE : ProdutoLoockupGourmet.ProdutoTipoRefeicao.BORDA).ordinal()));
        Cursor cursor;

        // Consulta no banco de dados
        try {
            cursor = BaseDados.getInstance().select(sql, new String[0]);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // A null cursor gives an empty list. Otherwise the current row is mapped first and then
        // moveToNext advances until it returns false.
        if(cursor != null) {
            do {
                PizzaBorda pizzaBorda = new PizzaBorda();
                cursorToBorda(cursor, pizzaBorda);
                // The match uses PizzaBorda's equality. Only the flags are copied over; price and
                // description come from the current query.
                if(pizzaBorda.equals(getPizza().getBorda())) {
                    pizzaBorda.setFlags(getPizza().getBorda().getFlags());
                }
                result.add(pizzaBorda);
            } while (cursor.moveToNext());
            cursor.close();
        }
        return result;
    }

    private static void cursorToBorda(Cursor cursor, PizzaBorda pizzaBorda) {
        pizzaBorda.setId(cursor.getInt(cursor.getColumnIndexOrThrow("ID")));
        pizzaBorda.setCodigo(getBordaCodigo(cursor));
        pizzaBorda.setDescricao(cursor.getString(cursor.getColumnIndexOrThrow("DESCRICAO")));
        pizzaBorda.setValor(cursor.getFloat(cursor.getColumnIndexOrThrow("VALOR")));
    }

    /**
     * Picks the display code column from the global product-code setting: reference for both
     * reference-first settings, barcode for both barcode-first settings, and the id as text for
     * ID. Any other setting throws.
     */
    private static String getBordaCodigo(Cursor cursor) {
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
     * Looks up one crust by id in the given price table. Both plain and sweet crusts are accepted
     * because no pizza type is known here. Only a null cursor is reported as not found.
     */
    public static PizzaBorda getBorda(int id, int tabelaPrecoId) throws Exception {
        String sql = SELECT.replaceAll(":FILTRO_ID", "P._ID = " + id)
                .replaceAll(":FK_TABELA_PRECO", String.valueOf(tabelaPrecoId))
                .replaceAll(":TIPO_REFEICAO", ProdutoLoockupGourmet.ProdutoTipoRefeicao.BORDA.ordinal() + "," + ProdutoLoockupGourmet.ProdutoTipoRefeicao.BORDA_DOCE.ordinal());
        Cursor cursor = BaseDados.getInstance().select(sql, new String[0]);
        if(cursor == null)
            throw new Exception("Borda não encontrado.");
        PizzaBorda pizzaBorda = new PizzaBorda();
        cursorToBorda(cursor, pizzaBorda);
        cursor.close();
        return pizzaBorda;
    }
}
