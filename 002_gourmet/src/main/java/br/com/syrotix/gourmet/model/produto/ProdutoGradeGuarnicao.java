/*
 * Represents a row of produto_grade_guarnicao that links a main product, kept only as an id, to a
 * garnish product held in a ProdutoLoockup. The row also carries a type from
 * ProdutoGuarnicao.ProdutoGuarnicaoTipo, a value and an atualiza_valor flag. The getters report a
 * garnish lookup with id 0 as null. setProdutoGuarnicaoInteger loads the garnish and rejects an
 * inactive one outside the LOADING state.
 */
package br.com.syrotix.gourmet.model.produto;

import android.util.Log;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

import melbeTec.model.produto.ProdutoLoockup;

@ORMTable(TableName = "produto_grade_guarnicao")
public class ProdutoGradeGuarnicao extends BaseCadastro {
	@ORMField(FieldName = "_id", PrimaryKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
	protected TrackableField<Integer> Id = new TrackableField<Integer>(null);
	/**
	 * Defaults to GUARNICAO. getTipoInteger and the setTipo(Integer) overload convert by ordinal,
	 * so an out-of-range number throws ArrayIndexOutOfBoundsException.
	 */
	@ORMField(FieldName = "tipo", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
	protected TrackableField<ProdutoGuarnicao.ProdutoGuarnicaoTipo> Tipo = new TrackableField<ProdutoGuarnicao.ProdutoGuarnicaoTipo>(
			ProdutoGuarnicao.ProdutoGuarnicaoTipo.GUARNICAO);
	@ORMField(FieldName = "valor", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
	protected TrackableField<Float> Valor = new TrackableField<Float>(0f);
	@ORMField(FieldName = "fk_produto_guarnicao", ForeignKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
	protected TrackableField<ProdutoLoockup> ProdutoGuarnicaoLoockup = new TrackableField<ProdutoLoockup>(
			new ProdutoLoockup());
	/**
	 * Unlike the garnish, the main product is kept as a raw id with no lookup object, so
	 * setProdutoPrincipalInteger only stores the number and does no existence check.
	 */
	@ORMField(FieldName = "fk_produto_grade_principal", ForeignKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
	protected TrackableField<Integer> ProdutoGradePrincipal = new TrackableField<Integer>(
			null);
	@ORMField(FieldName = "atualiza_valor", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_BOLLEAN)
	protected TrackableField<Boolean> AtualizaValor = new TrackableField<Boolean>(
			false);

	public Integer getId() {
		return Id.get();
	}

	public void setId(Integer id) {
		Id.set(id);
	}

	public ProdutoGuarnicao.ProdutoGuarnicaoTipo getTipo() {
		return Tipo.get();
	}

	public void setTipo(ProdutoGuarnicao.ProdutoGuarnicaoTipo tipo) {
		Tipo.set(tipo);
	}

	public Integer getTipoInteger() {
		return this.Tipo.get().ordinal();
	}

	public void setTipo(Integer ordinal) {
		this.Tipo.set(ProdutoGuarnicao.ProdutoGuarnicaoTipo.values()[ordinal]);
	}

	public Float getValor() {
		return Valor.get();
	}

	public void setValor(Float valor) {
		Valor.set(valor);
	}

	public Boolean getAtualizaValor() {
		return AtualizaValor.get();
	}

	public void setAtualizaValor(Boolean atualizaValor) {
		this.AtualizaValor.set(atualizaValor);
	}

	public ProdutoLoockup getProdutoGuarnicao() {
		return ProdutoGuarnicaoLoockup.get();
	}

	public Integer getProdutoGuarnicaoInteger() {
		// Both this getter and getProdutoGuarnicaoDescricao treat id 0 as no garnish and return
		// null.
		if (this.ProdutoGuarnicaoLoockup.get().getId() == 0) {
			return null;
		} else {
			return ProdutoGuarnicaoLoockup.get().getId();
		}
	}

	public String getProdutoGuarnicaoDescricao() {
		if (this.ProdutoGuarnicaoLoockup.get().getId() == 0) {
			return null;
		} else {
			return ProdutoGuarnicaoLoockup.get().getDescricao();
		}
	}

	/**
	 * Stores the ProdutoLoockupGourmet argument in the field typed as ProdutoLoockup.
	 */
	public void setProdutoGuarnicao(ProdutoLoockupGourmet produtoGuarnicao) {
		this.ProdutoGuarnicaoLoockup.set(produtoGuarnicao);
	}

	public Integer getProdutoPrincipalInteger() {
		return ProdutoGradePrincipal.get();
	}

	public void setProdutoPrincipalInteger(Integer idProdutoPrincipal) {
		this.ProdutoGradePrincipal.set(idProdutoPrincipal);
	}

	/**
	 * Carrega a guarnição pelo id. Fora do carregamento da base, uma
	 * guarnição inativa é descartada e gera erro.
	 */
	public void setProdutoGuarnicaoInteger(Integer idProduto) throws Exception {
		try {
			if (!ProdutoGuarnicaoLoockup.get().CarregarProduto(idProduto, null,
					null, null, null, null)) {
				throw new Exception("Guarnição não encontrada!");
			} else {
				// An inactive garnish passes only while LOADING. Otherwise the lookup is reloaded
				// with id 0 before the error is thrown.
				if (ProdutoGuarnicaoLoockup.get().getStatus() != ProdutoLoockup.ProdutoStatus.ATIVO
						&& this.getState() != BaseCadastroState.LOADING) {
					ProdutoGuarnicaoLoockup.get().LoadDB(0);
					throw new Exception("Guarnição não encontrada!");
				}
			}
		} catch (Exception e) {
			// Logs every failure. During LOADING the exception is swallowed here; in any other
			// state it is rethrown.
			Log.e("[ProdutoGuarnicao]", "[setProdutoInteger]" + idProduto, e);
			if (this.getState() != BaseCadastroState.LOADING)
				throw e;
		}
	}
}
