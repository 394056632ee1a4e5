/*
 * Maps three produto columns to trackable fields that are read through getters, and queries the
 * database for the product's size within its grid. The size query uses only the id, so it gives a
 * result only for a record already loaded with an id.
 */
package melbeTec.model.produto;

import android.database.Cursor;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/** Full product record (table produto), loaded by id; subclasses map further columns. */
@ORMTable(TableName = "produto")
public class Produto extends BaseCadastro {

    /** Kind of product; the ordinal is the stored tipo code. */
    public enum ProdutoTipo { REVENDA, REVENDA_GRADE, CONSUMO, MATERIA_PRIMA, REFEICAO_INGREDIENTES }

    /**
     * Defaults to 0, and getId also maps a null value to 0, so the size query always binds a
     * numeric string.
     */
    @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Id = new TrackableField<>(0);
    @ORMField(FieldName = "referencia", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 20)
    protected TrackableField<String> Referencia = new TrackableField<>(null);
    @ORMField(FieldName = "descricao", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 120)
    protected TrackableField<String> Descricao = new TrackableField<>(null);

    public Produto() {
        super();
    }

    public Integer getId() { return Id.get() == null ? 0 : Id.get(); }
    public String getReferencia() { return Referencia.get(); }
    public String getDescricao() { return Descricao.get(); }

    /** Size of this product inside its grid (produto_grade_item → produto_tamanho), or null. */
    public String getProdutoTamanhoDescricao() {
        // The query returns one size per matching grid row; only the row the returned cursor is
        // positioned on is read.
        Cursor cursor = BaseDados.getInstance().select("select pt.tamanho from produto_grade_item pgi"
                + " inner join produto_tamanho pt on (pt._id = pgi.fk_produto_tamanho) where pgi.fk_produto = ?",
                new String[]{String.valueOf(getId())});
        if (cursor == null)
            return null;
        try {
            return cursor.getString(0);
        } finally {
            // Closing in finally releases the cursor even when reading the column throws.
            cursor.close();
        }
    }
}
