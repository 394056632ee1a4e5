/*
 * Maps an assembly product onto the combo table, inheriting all combo behaviour.
 */
package br.com.syrotix.gourmet.model.produto;

import futura.android.basedados.br.orm.ORMTable;

@ORMTable(TableName = "produto_combo")
public class ProdutoMontagem extends ProdutoCombo {
}
