/*
 * Loads the active products registered as pizza add-ons from the local database and turns each row
 * into a PizzaAdicional. The SQL template has a :FILTRO_ID placeholder. onLoadAll replaces it with
 * an always-true condition and getAdicional replaces it with an id match. When the list is built,
 * add-ons already chosen on the pizza are reused in place of the new row objects, so their state
 * carries over. filter searches that cached list by description.
 */
package br.com.syrotix.gourmet.pizza.repository;

import android.database.Cursor;

import br.com.syrotix.gourmet.model.produto.ProdutoGuarnicao;
import br.com.syrotix.gourmet.pizza.model.Pizza;
import br.com.syrotix.gourmet.pizza.model.PizzaAdicional;

import futura.android.basedados.br.BaseDados;

import melbeTec.model.geral.Parametros;
import melbeTec.model.produto.ProdutoLoockup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PizzaAdicionalRepository extends PizzaBaseRepository<PizzaAdicional> {

    /**
     * Grouping by id, reference, description and ATUALIZA_VALOR gives one row per add-on:
     * duplicate grades and barcodes collapse, keeping the highest VALOR and barcode. Status and
     * type are compared with enum ordinals, so reordering those enums changes which rows match.
     */
    private static final String SELECT = "SELECT DISTINCT " +
            "       (P._ID)ID, " +
            "       (P.REFERENCIA)REFERENCIA, " +
            "       (P.DESCRICAO)DESCRICAO, " +
            "       (PG.ATUALIZA_VALOR)ATUALIZA_VALOR, " +
            "       MAX(PG.VALOR)VALOR, " +
            "       MAX(PCBAR.CODIGO_BARRA)CODIGO_BARRA " +
            "FROM PRODUTO_GRADE_GUARNICAO PG " +
            "INNER JOIN PRODUTO P ON (P._ID = PG.FK_PRODUTO_GUARNICAO) " +
            "LEFT  JOIN PRODUTO_CODIGO_BARRA PCBAR ON (P._ID = PCBAR.FK_PRODUTO) " +
            "WHERE (:FILTRO_ID) " +
            "  AND (P.STATUS = " + ProdutoLoockup.ProdutoStatus.ATIVO.ordinal() + ") " +
            "AND (PG.TIPO = " + ProdutoGuarnicao.ProdutoGuarnicaoTipo.ADICIONAL_PIZZA.ordinal() + ") " +
            "GROUP BY 1, 2, 3, 4";

    public PizzaAdicionalRepository(Pizza pizza) {
        super(pizza);
    }

    @Override
    public List<PizzaAdicional> onLoadAll() {
        // This runs from the base constructor, where mPizza is already assigned, so getPizza is
        // usable here.
        List<PizzaAdicional> adicionaisSelecionados = getPizza().getAdicionais();
        List<PizzaAdicional> result = new ArrayList<>();
        // The placeholder contains no regex metacharacters, so replaceAll replaces it literally.
        // With 1 = 1 only the status and type conditions filter the rows.
        String sql = SELECT.replaceAll(":FILTRO_ID", "1 = 1");
        Cursor cursor;

        // Consulta no banco de dados
        try {
            cursor = BaseDados.getInstance().select(sql, new String[0]);
        } catch (Exception e) {
            // Wraps the checked exception so that onLoadAll, and the constructor that calls it,
            // can fail without declaring it.
            throw new RuntimeException(e);
        }

        // A null cursor gives an empty list. Otherwise the row the cursor is on is mapped before
        // moveToNext is called, and rows are read until moveToNext returns false.
        if(cursor != null) {
            do {
                PizzaAdicional pizzaAdicional = new PizzaAdicional();
                cursorToAdicional(cursor, pizzaAdicional);
                // If the pizza already holds an equal add-on, that existing object goes into the
                // result instead of the new one, keeping whatever was set on it.
                if(adicionaisSelecionados.contains(pizzaAdicional)) {
                    result.add(adicionaisSelecionados.get(adicionaisSelecionados.indexOf(pizzaAdicional)));
                } else {
                    result.add(pizzaAdicional);
                }
            } while (cursor.moveToNext());
            cursor.close();
        }
        return result;
    }

    private static void cursorToAdicional(Cursor cursor, PizzaAdicional pizzaAdicional) {
        pizzaAdicional.setId(cursor.getInt(cursor.getColumnIndexOrThrow("ID")));
        pizzaAdicional.setCodigo(getAdicionalCodigo(cursor));
        pizzaAdicional.setDescricao(cursor.getString(cursor.getColumnIndexOrThrow("DESCRICAO")));
        pizzaAdicional.setValor(cursor.getFloat(cursor.getColumnIndexOrThrow("VALOR")));
        // Only the exact string "S" counts as true; any other value gives false.
        pizzaAdicional.setAtualizaValor(cursor.getString(cursor.getColumnIndexOrThrow("ATUALIZA_VALOR")).equals("S"));
    }

    /**
     * Chooses which column becomes the display code from the global product-code setting. Both
     * reference-first settings use REFERENCIA, both barcode-first settings use the grouped
     * CODIGO_BARRA, and ID uses the numeric id as text. Any other setting throws.
     */
    private static String getAdicionalCodigo(Cursor cursor) {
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
     * Iterates over a copy of the cached list, so filtering never changes the loaded items. A null
     * or blank query returns them all.
     */
    public Collection<? extends PizzaAdicional> filter(String query) {
        ArrayList<PizzaAdicional> result = new ArrayList<>();
        for(PizzaAdicional pizzaAdicional : getAll()) {
            if(matchItem(pizzaAdicional, query)) {
                result.add(pizzaAdicional);
            }
        }
        return result;
    }

    private boolean matchItem(PizzaAdicional item, String query) {
        if(query == null || query.trim().isEmpty())
            return true;
        // Case-insensitive substring match on the description with a trimmed query, so " calab "
        // matches "Calabresa".
        return item.getDescricao().toLowerCase().contains(query.toLowerCase().trim());
    }

    /**
     * Looks up one add-on by id, independent of any pizza and without reusing selected objects. It
     * maps the row the cursor is on, and only a null cursor is reported as not found.
     */
    public static PizzaAdicional getAdicional(int id) throws Exception {
        String sql = SELECT.replaceAll(":FILTRO_ID", "P._ID = " + id);
        Cursor cursor = BaseDados.getInstance().select(sql, new String[0]);
        if(cursor == null)
            throw new Exception("Adicional não encontrado.");
        PizzaAdicional pizzaAdicional = new PizzaAdicional();
        cursorToAdicional(cursor, pizzaAdicional);
        cursor.close();
        return pizzaAdicional;
    }
}
