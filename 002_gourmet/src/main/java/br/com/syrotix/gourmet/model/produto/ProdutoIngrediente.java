/*
 * Maps a row of produto_ingredientes_item, linking a product to one of its ingredient products
 * with a quantity. Both foreign keys are held as objects created empty in the constructor; the
 * Integer setters fill them through BaseCadastroUtil.LoadForeginKey, and the Integer getters read
 * their ids back.
 */
package br.com.syrotix.gourmet.model.produto;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.basedados.br.sistema.BaseCadastroUtil;

import melbeTec.model.produto.ProdutoLoockup;

@ORMTable(TableName = "produto_ingredientes_item")
public class ProdutoIngrediente extends BaseCadastro {

    @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    private TrackableField<Integer> Id;
    
    
    @ORMField(FieldName = "fk_produto", ForeignKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<ProdutoLoockupGourmet> Produto;
    
    @ORMField(FieldName = "fk_produto_ingrediente", ForeignKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<ProdutoLoockup> ProdutoIngrediente;
    
    @ORMField(FieldName = "quantidade", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> Quantidade;
    
    public ProdutoIngrediente() {
        Id = new TrackableField<>(0);
        Produto = new TrackableField<>(new ProdutoLoockupGourmet());
        ProdutoIngrediente = new TrackableField<>(new ProdutoLoockup());
        Quantidade = new TrackableField<>(0f);
    }

    public Integer getId() {
        return Id.get();
    }

    public void setId(Integer id) {
        Id.set(id);
    }

    public ProdutoLoockupGourmet getProduto() {
        return Produto.get();
    }

    public void setProduto(ProdutoLoockupGourmet produto) {
        Produto.set(produto);
    }
    
    public String getProdutoIngredienteDescricao() {
        // Yields null both when no ingredient object is held and when its id is 0.
        return ProdutoIngrediente.get() == null || ProdutoIngrediente.get().getId() == 0 ? null : ProdutoIngrediente.get().getDescricao();
    }
    
    public Integer getProdutoIngredienteInteger() {
        return ProdutoIngrediente.get() == null || ProdutoIngrediente.get().getId() == 0 ? null : ProdutoIngrediente.get().getId();
    }
    
    /**
     * Loads the ingredient by id through BaseCadastroUtil, with this record as owner; any
     * exception it raises reaches the caller.
     */
    public void setProdutoIngredienteInteger(Integer produtoIngrediente) throws Exception {
        BaseCadastroUtil.LoadForeginKey(this, ProdutoIngrediente.get(), produtoIngrediente);
    }
    
    public ProdutoLoockup getProdutoIngrediente() {
        return ProdutoIngrediente.get();
    }

    public void setProdutoInteger(Integer produto) throws Exception {
        BaseCadastroUtil.LoadForeginKey(this, Produto.get(), produto);
    }
    
    /**
     * Returns the id as it is, so 0 rather than null when no product has been loaded.
     */
    public Integer getProdutoInteger() {
        return Produto.get().getId();
    }
    
    public void setProdutoIngrediente(ProdutoLoockup produtoIngrediente) {
        ProdutoIngrediente.set(produtoIngrediente);
    }

    /**
     * Unboxes the stored Float, so a quantity set to null throws here.
     */
    public float getQuantidade() {
        return Quantidade.get();
    }

    public void setQuantidade(Float quantidade) {
        Quantidade.set(quantidade);
    }
    
}
