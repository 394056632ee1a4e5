/*
 * Models a side dish or add-on attached to an order item through fk_pedido_item, holding the
 * product lookup, its type, price, integration code and option. The Integer accessors turn the
 * product and type into an id and an enum ordinal for the ORM, treating product id 0 as no
 * product. setProdutoInteger loads the product in place and accepts only active ones outside
 * LOADING.
 */
package br.com.syrotix.gourmet.model.pedido;

import android.util.Log;

import bindroid.trackable.TrackableField;

import br.com.syrotix.gourmet.model.produto.ProdutoGuarnicao;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

import melbeTec.model.produto.ProdutoLoockup;

@ORMTable( TableName = "pedido_item_guarnicao")
public class PedidoItemGuarnicaoGourmet extends BaseCadastro
{

    @ORMField(FieldName = "_id" , Tipo = ORMField.BaseDadosFieldTipo.INTEGER , PrimaryKey = true)
    protected TrackableField<Integer> Id                	= new TrackableField<>(null);

	@ORMField(FieldName = "fk_pedido_item", Tipo = ORMField.BaseDadosFieldTipo.INTEGER, ForeignKey = true)
	protected TrackableField<Integer> Fk_PedidoItem	      	= new TrackableField<>(null);

	@ORMField(FieldName = "fk_produto_guarnicao", Tipo = ORMField.BaseDadosFieldTipo.INTEGER, ForeignKey = true)
	protected TrackableField<ProdutoLoockup> Produto	    = new TrackableField<>(new ProdutoLoockup());

	@ORMField(FieldName = "tipo", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
	protected TrackableField<ProdutoGuarnicao.ProdutoGuarnicaoTipo> Tipo	       	= new TrackableField<>(ProdutoGuarnicao.ProdutoGuarnicaoTipo.GUARNICAO);

	@ORMField(FieldName = "valor", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
	protected TrackableField<Float> Valor             			= new TrackableField<>(0F);

	@ORMField(FieldName = "codigo_integracao", Tipo = ORMField.BaseDadosFieldTipo.STRING , CodigoIntegracao = true, Tamanho = 80)
	protected TrackableField<String> Codigo_Integracao       	= new TrackableField<>(null);

	@ORMField(FieldName = "opcao", Tipo = ORMField.BaseDadosFieldTipo.INTEGER, ForeignKey = false)
	protected TrackableField<Integer> Opcao                     = new TrackableField<>(null);


	public  PedidoItemGuarnicaoGourmet (){
		super();
	}

	/**
	 * Getters and Setters
	 */
	public Integer getId() {
		return Id.get();
	}

	public void setId(Integer _id){
		Id.set(_id);
	}

    public Integer getFk_PedidoItemInteger() {
        return Fk_PedidoItem.get();
    }

    public void setFk_PedidoItemInteger(Integer _fkPedidoItem) {
        Fk_PedidoItem.set(_fkPedidoItem);
    }

	public Integer getProdutoInteger() {
		// An unloaded lookup has id 0, which is reported as null.
		if(Produto.get().getId() == 0){
			return null;
		} else {
			return Produto.get().getId();
		}
	}

	public String getProdutoDescricao() {
		if(Produto.get().getId() == 0){
			return null;
		} else {
			return Produto.get().getDescricao();
		}
	}

	public void setProdutoInteger(Integer _id) throws Exception {
        try {
            // A missing product throws; an inactive one is reset to id 0 and rejected, except
            // while LOADING, when it is kept and errors are only logged.
            if(Produto.get().LoadDB(_id) == false)
                throw new Exception("Guarnição não encontrada!");
            if(Produto.get().getStatus() != ProdutoLoockup.ProdutoStatus.ATIVO){
                if(getState()!=BaseCadastroState.LOADING){
                	Produto.get().LoadDB(0);
                    throw new Exception("Guarnição não encontrada!");
                }
            }
        } catch (Exception ex) {
            Log.e ( "[PedItemGuarnGourmet]", "[setProdGuarnicaoInteger]", ex);
            if(getState()!=BaseCadastroState.LOADING)
                throw ex;
        }
    }

    public ProdutoGuarnicao.ProdutoGuarnicaoTipo getTipo() {
        return Tipo.get();
    }

    public Integer getTipoInteger() {
		return Tipo.get().ordinal();
	}

    public void setTipo(ProdutoGuarnicao.ProdutoGuarnicaoTipo _tipo) {
        Tipo.set(_tipo);
    }

    /**
     * _id must be a valid ordinal of ProdutoGuarnicaoTipo, or the array lookup throws.
     */
    public void setTipoInteger(Integer _id) {
    	Tipo.set(ProdutoGuarnicao.ProdutoGuarnicaoTipo.values()[_id]);
	}

    public Float getValor() {
        return Valor.get();
    }

    public void setValor(Float _valor) {
        Valor.set(_valor);
    }

    public String getCodigo_Integracao() {
        return Codigo_Integracao.get();
    }

	public Integer getOpcao() {
		return Opcao.get();
	}

	public void setOpcao(Integer _opcao) {
		Opcao.set(_opcao);
	}

	public void setCodigo_Integracao(String _codigoIntegracao) {
        Codigo_Integracao.set(_codigoIntegracao);
    }
	

}
