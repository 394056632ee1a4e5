/*
 * Holds a product's meal details, a dish name and description of up to 300 characters each, as a
 * BaseCadastro mapped to the produto_refeicao table. The record is located by its owning product
 * rather than by its own key.
 */
package br.com.syrotix.gourmet.model.produto;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

@ORMTable( TableName = "produto_refeicao" )
public class ProdutoRefeicao extends BaseCadastro {

    @ORMField(
            FieldName = "_id",
            Tipo = ORMField.BaseDadosFieldTipo.INTEGER,
            PrimaryKey = true
    )
    protected TrackableField<Integer> Id = new TrackableField<>(null);

    @ORMField(
            FieldName = "descricao_prato",
            Tipo = ORMField.BaseDadosFieldTipo.STRING,
            Tamanho = 300
    )
    private TrackableField<String> DescricaoPrato = new TrackableField<>("");

    @ORMField(
            FieldName = "nome_prato",
            Tipo = ORMField.BaseDadosFieldTipo.STRING,
            Tamanho = 300
    )
    private TrackableField<String> NomePrato = new TrackableField<>("");

    public Integer getId() { return Id.get(); }

    public void setId(Integer id) {
        Id.set(id);
    }

    public String getDescricaoPrato() {
        return DescricaoPrato.get();
    }

    public void setDescricaoPrato(String descricaoPrato) {
        DescricaoPrato.set(descricaoPrato);
    }

    public boolean carregarProdutoRefeicao(Integer id) throws Exception {
        // Matches on fk_produto, not _id, with the id written into the SQL text and no bound
        // arguments. It returns LoadDB's result, which tells whether a row was loaded.
        return LoadDB("select * from produto_refeicao where fk_produto = " + id, null);
    }

    public String getNomePrato() {
        return NomePrato.get();
    }

    public void setNomePrato(String nomePrato) {
        NomePrato.set(nomePrato);
    }
}
