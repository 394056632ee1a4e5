/*
 * Maps a row of produto_guarnicoes: a typed link from a main product id to a garnish product, with
 * a price. The garnish product is held as a ProdutoLoockup object, where an id of 0 is read as no
 * product, and setProdutoGuarnicaoInteger fills it by id. Errors raised while filling it are
 * logged, and rethrown unless the record is in the LOADING state, so a stored link to a missing or
 * inactive product does not stop a load.
 */
package br.com.syrotix.gourmet.model.produto;

import android.util.Log;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

import melbeTec.model.produto.ProdutoLoockup;

@ORMTable(TableName = "produto_guarnicoes")
public class ProdutoGuarnicao extends BaseCadastro {

    @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Id= new TrackableField<>(null); 

    @ORMField(FieldName = "tipo", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    protected TrackableField<ProdutoGuarnicaoTipo> Tipo= new TrackableField<>(ProdutoGuarnicaoTipo.GUARNICAO);
    
    @ORMField(FieldName = "valor", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> Valor= new TrackableField<>(0f);   
    
    @ORMField(FieldName = "fk_produto_guarnicao", ForeignKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<ProdutoLoockup> ProdutoGuarnicaoProduto= new TrackableField<>(new ProdutoLoockup());

    @ORMField(FieldName = "fk_produto_principal", ForeignKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> ProdutoPrincipal = new TrackableField<>(null);
    
    public Integer getId() {
        return Id.get();
    }

    public void setId(Integer id) {
        Id.set(id);
    }

    public ProdutoGuarnicaoTipo getTipo() {
        return Tipo.get();
    }

    public void setTipo(ProdutoGuarnicaoTipo tipo) {
        Tipo.set(tipo);
    }
    
    public Integer getTipoInteger() {
        return Tipo.get().ordinal();
    }

    /**
     * Indexes ProdutoGuarnicaoTipo.values(): 0 is GUARNICAO, 1 ADICIONAL, 2 MONTAGEM_REFEICAO, 3
     * ADICIONAL_PIZZA; any other value throws.
     */
    public void setTipo(Integer tipo) {
        Tipo.set(ProdutoGuarnicaoTipo.values()[tipo]);
    }

    public Float getValor() {
        return Valor.get();
    }

    public void setValor(Float valor) {
        Valor.set(valor);
    }

    public ProdutoLoockup getProdutoGuarnicao() {
        return ProdutoGuarnicaoProduto.get();
    }
    
    /**
     * An id of 0 is returned as null, so unset and empty products read the same.
     */
    public Integer getProdutoGuarnicaoInteger() {
        return ProdutoGuarnicaoProduto.get().getId() == 0 ? null : ProdutoGuarnicaoProduto.get().getId();
    }
    
    public String getProdutoGuarnicaoDescricao() {
        return ProdutoGuarnicaoProduto.get().getId() == 0 ? null : ProdutoGuarnicaoProduto.get().getDescricao();
    }

    public void setProdutoGuarnicao(ProdutoLoockupGourmet produto) {
        ProdutoGuarnicaoProduto.set(produto);
    }
    
    public Integer getProdutoPrincipalInteger() {
        return ProdutoPrincipal.get();
    }

    public void setProdutoPrincipalInteger(Integer produtoPrincipal) {
        ProdutoPrincipal.set(produtoPrincipal);
    }
    
    /**
     * Not found: the exception is caught, logged and rethrown unless LOADING. Found but not ATIVO
     * outside LOADING: the product object is reloaded with id 0 and the error is thrown. Inactive
     * while LOADING: the loaded product is kept.
     */
    public void setProdutoGuarnicaoInteger(Integer produtoGuarnicao) throws Exception {
        try {
            if (!ProdutoGuarnicaoProduto.get().CarregarProduto(produtoGuarnicao, null, null, null, null, null)) {
                throw new Exception("Guarnição não encontrada!");
            }

            if (ProdutoGuarnicaoProduto.get().getStatus() != ProdutoLoockup.ProdutoStatus.ATIVO) {
                if (getState() != BaseCadastroState.LOADING) {
                    ProdutoGuarnicaoProduto.get().LoadDB(0);
                    throw new Exception("Guarnição não encontrada!");
                }
            }

        } catch (Exception ex) {
            Log.e("[ProdutoGuarnicao]", "[setProdutoInteger]" + produtoGuarnicao, ex);
            if (getState() != BaseCadastroState.LOADING) {
                throw ex;
            }
        }
    }
    
    /**
     * ProdutoGradeLoockup passes these ordinals as query arguments for the tipo column, so
     * reordering the constants changes which rows those queries match.
     */
    public enum ProdutoGuarnicaoTipo {
        GUARNICAO("Guarnição"),
        ADICIONAL("Adicional"),
        MONTAGEM_REFEICAO("Montagem de refeição"),
        ADICIONAL_PIZZA("Adicional de Pizza");

        private String mValue;

        ProdutoGuarnicaoTipo(String value) {
            mValue = value;
        }

        /**
         * Returns the label, for example "Guarnição" for GUARNICAO, not the constant name.
         */
        @Override
        public String toString() {
            return mValue;
        }
    }
}
