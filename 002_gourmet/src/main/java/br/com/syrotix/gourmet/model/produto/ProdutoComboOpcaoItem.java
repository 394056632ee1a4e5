/*
 * Represents one selectable product inside a combo option group, a row of
 * produto_combo_opcao_item, with its extra price, its parent ProdutoComboOpcao and a
 * ProdutoLoockup for the product. The parent and lookup objects are created along with the record
 * and then filled in place. setProdutoInteger loads the product by id and, outside the LOADING
 * state, rejects a product that is not ATIVO.
 */
package br.com.syrotix.gourmet.model.produto;

import android.util.Log;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.basedados.br.sistema.BaseCadastroUtil;

import melbeTec.model.produto.ProdutoLoockup;

@ORMTable(TableName = "produto_combo_opcao_item")
public class ProdutoComboOpcaoItem extends BaseCadastro {
    @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    private TrackableField<Integer> Id = new TrackableField<Integer>(null);

    @ORMField(FieldName = "fk_produto_combo_opcao", ForeignKey = true,
            Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    private TrackableField<ProdutoComboOpcao> ProdutoComboOpcao = new TrackableField<ProdutoComboOpcao>(
            new ProdutoComboOpcao());

    @ORMField(FieldName = "fk_produto", ForeignKey = true,
            Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    private TrackableField<ProdutoLoockup> Produto = new TrackableField<ProdutoLoockup>(
            new ProdutoLoockup());

    @ORMField(FieldName = "valor_adicional", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    private TrackableField<Float> ValorAdicional = new TrackableField<Float>(0f);

    public Integer getId() {
        return Id.get();
    }

    public void setId(Integer id) {
        this.Id.set(id);
    }

    /**
     * Returns null when the parent option has no id or id 0.
     */
    public Integer getProdutoComboOpcaoInteger() {
        if (this.ProdutoComboOpcao.get() != null && this.ProdutoComboOpcao.get().getId() != null
                && this.ProdutoComboOpcao.get().getId() != 0) {
            return ProdutoComboOpcao.get().getId();
        }
        return null;
    }

    public ProdutoComboOpcao getProdutoComboOpcao() {
        return ProdutoComboOpcao.get();
    }

    public void setProdutoComboOpcaoInteger(Integer id) throws Exception {
        BaseCadastroUtil.LoadForeginKey(this, ProdutoComboOpcao.get(), id);
    }

    public ProdutoLoockup getProduto() {
        return Produto.get();
    }

    /**
     * The ProdutoLoockupGourmet argument is stored in a field declared as the plain
     * ProdutoLoockup.
     */
    public void setProduto(ProdutoLoockupGourmet produto) {
        this.Produto.set(produto);
    }

    /**
     * A product id of 0 is reported as null.
     */
    public Integer getProdutoInteger() {
        if (Produto.get().getId() == 0) {
            return null;
        }
        return Produto.get().getId();
    }

    public void setProdutoInteger(Integer idProduto) throws Exception {
        try {
            if (!Produto.get().CarregarProduto(idProduto, null, null, null,
                    null, null)) {
                throw new Exception("Produto não encontrado!");
            } else {
                // A product that exists but is not ATIVO is accepted while the record is LOADING.
                // In any other state, the lookup is reloaded with id 0 and the call fails with the
                // same message as a missing product.
                if (Produto.get().getStatus() != ProdutoLoockup.ProdutoStatus.ATIVO
                        && getState() != BaseCadastroState.LOADING) {
                    Produto.get().LoadDB(0);
                    throw new Exception("Produto não encontrado!");
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "[setProdutoInteger]"
                    + idProduto, e);
            // During LOADING failures are only logged, so a stored item whose product is missing
            // or inactive still loads; otherwise the exception reaches the caller.
            if (getState() != BaseCadastroState.LOADING) {
                throw e;
            }
        }
    }

    public Float getValorAdicional() {
        return ValorAdicional.get();
    }

    public void setValorAdicional(Float valorAdicional) {
        ValorAdicional.set(valorAdicional);
    }

}
