/*
 * Loads the pizza sizes for the pizza held by the base repository and looks up a single size by
 * id. onLoadAll chooses the meal type from the pizza's type and binds it, with the active status,
 * as ordinal strings. It then maps each row through cursorToTamanho. getTamanho reuses that
 * mapper, so both queries must alias their columns as ID and DESCRICAO.
 */
package br.com.syrotix.gourmet.pizza.repository;

import android.database.Cursor;

import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet;
import br.com.syrotix.gourmet.pizza.controller.PizzaController;
import br.com.syrotix.gourmet.pizza.model.Pizza;
import br.com.syrotix.gourmet.pizza.model.PizzaTamanho;

import futura.android.basedados.br.BaseDados;

import melbeTec.model.produto.ProdutoLoockup;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the pizza sizes that have at least one active flavour of the pizza's type (savoury or
 * sweet) in a product grade.
 */
public class PizzaTamanhoRepository extends PizzaBaseRepository<PizzaTamanho> {

    /**
     * EXISTS lists each size once, however many active products or grade items match it, where a
     * join would repeat it per match. ORDER BY TAM._ID keeps the list in id order, and the ID and
     * DESCRICAO aliases are the names cursorToTamanho reads.
     */
    private static final String SELECT = "SELECT (TAM._ID)ID, " +
            "       (TAM.TAMANHO)DESCRICAO " +
            "FROM PRODUTO_TAMANHO TAM " +
            "WHERE EXISTS (SELECT PRO._ID " +
            "              FROM PRODUTO PRO " +
            "              INNER JOIN PRODUTO_GRADE_ITEM PGI ON (PGI.FK_PRODUTO = PRO._ID) " +
            "              WHERE (PGI.FK_PRODUTO_TAMANHO = TAM._ID) " +
            "                AND (PRO.TIPO_REFEICAO = ?) " +
            "                AND (PRO.STATUS = ?)) " +
            "ORDER BY TAM._ID";

    public PizzaTamanhoRepository(Pizza pizza) {
        super(pizza);
    }

    @Override
    public List<PizzaTamanho> onLoadAll() {
        List<PizzaTamanho> result = new ArrayList<>();
        // Every type other than PIZZADOCE falls back to PIZZA, so a sweet pizza is the only case
        // that queries sweet flavours.
        ProdutoLoockupGourmet.ProdutoTipoRefeicao tipo = (mPizza.getTipoPizza() == PizzaController.TipoPizza.PIZZADOCE)
                ? ProdutoLoockupGourmet.ProdutoTipoRefeicao.PIZZA_DOCE
                : ProdutoLoockupGourmet.ProdutoTipoRefeicao.PIZZA;
        Cursor cursor;

        try {
            // Both parameters are enum ordinals, so the query matches TIPO_REFEICAO and STATUS by
            // constant position; reordering either enum changes which rows match.
            cursor = BaseDados.getInstance().select(SELECT, new String[]{
                    String.valueOf(tipo.ordinal()),
                    String.valueOf(ProdutoLoockup.ProdutoStatus.ATIVO.ordinal())});
        } catch (Exception e) {
            // Wrapped unchecked because onLoadAll declares no checked exception.
            throw new RuntimeException(e);
        }

        // select returns a cursor already on its first row, or null when there are no rows.
        if (cursor != null) {
            do {
                result.add(cursorToTamanho(cursor));
            } while (cursor.moveToNext());
            cursor.close();
        }
        return result;
    }

    private static PizzaTamanho cursorToTamanho(Cursor cursor) {
        PizzaTamanho pizzaTamanho = new PizzaTamanho();
        // getColumnIndexOrThrow fails at once if a query loses the ID or DESCRICAO alias, instead
        // of reading a wrong column.
        pizzaTamanho.setId(cursor.getInt(cursor.getColumnIndexOrThrow("ID")));
        pizzaTamanho.setDescricao(cursor.getString(cursor.getColumnIndexOrThrow("DESCRICAO")));
        return pizzaTamanho;
    }

    /**
     * Needs no pizza and ignores flavours and status, so it also finds a size with no active
     * flavour; a missing id gives the null cursor and the checked exception.
     */
    public static PizzaTamanho getTamanho(int tamanhoId) throws Exception {
        Cursor cursor = BaseDados.getInstance().select("SELECT (_ID)ID, (TAMANHO)DESCRICAO FROM PRODUTO_TAMANHO WHERE _ID = ?",
                new String[]{String.valueOf(tamanhoId)});
        if (cursor == null)
            throw new Exception("Tamanho não encontrado.");
        PizzaTamanho pizzaTamanho = cursorToTamanho(cursor);
        cursor.close();
        return pizzaTamanho;
    }
}
