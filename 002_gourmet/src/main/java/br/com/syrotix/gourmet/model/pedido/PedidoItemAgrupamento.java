/*
 * ORM model of the pedido_item_agrupamento table, a group that ties order items together as a
 * pizza, a combo or an assembled meal; PedidoGourmet selects items by comparing group ids. Id
 * stays null until a row id is set, and the type defaults to PIZZA.
 */
package br.com.syrotix.gourmet.model.pedido;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 *
 * Modelo de {@link PedidoItemAgrupamento}
 */
@ORMTable(TableName = "pedido_item_agrupamento")
public class PedidoItemAgrupamento extends BaseCadastro {

	/**
	 * Tipo de Agrupamento.
	 */
	public static enum AgrupamentoTipo {
		/**
		 * Constant order matters: getTipoInteger and setTipoInteger use the ordinal, so PIZZA is
		 * 0, COMBO 1 and MONTAGEM_REFEICAO 2.
		 */
		PIZZA,
		COMBO,
		MONTAGEM_REFEICAO
	}

	@ORMField(FieldName = "_id", PrimaryKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
	protected TrackableField<Integer> Id = new TrackableField<Integer>(null);

	@ORMField(FieldName = "valor_total", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
	protected TrackableField<Float> Valor = new TrackableField<Float>(0F);

	/**
	 * Flagged as the integration code column, up to 80 characters.
	 */
	@ORMField(FieldName = "codigo_integracao", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 80,
			CodigoIntegracao = true)
	protected TrackableField<String> Codigo_Integracao = new TrackableField<String>(null);

	@ORMField(FieldName = "tipo", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
	protected TrackableField<AgrupamentoTipo> Tipo = new TrackableField<PedidoItemAgrupamento.AgrupamentoTipo>(AgrupamentoTipo.PIZZA);

	// ========
	// Getters & Setters
	// ========

	public Integer getId() {
		return Id.get();
	}

	public void setId(Integer id) {
		this.Id.set(id);
	}

	public Float getValor() {
		return Valor.get();
	}

	public void setValor(Float valor) {
		Valor.set(valor);
	}

	public String getCodigo_Integracao() {
		return Codigo_Integracao.get();
	}

	public void setCodigo_Integracao(String codigo_Integracao) {
		Codigo_Integracao.set(codigo_Integracao);
	}

	public AgrupamentoTipo getTipo() {
		return Tipo.get();
	}

	public void setTipo(AgrupamentoTipo tipo) {
		Tipo.set(tipo);
	}

	public void setTipoInteger (Integer tipo) {
		// An index outside 0 to 2 throws ArrayIndexOutOfBoundsException, and a null tipo fails on
		// unboxing.
		this.Tipo.set(AgrupamentoTipo.values()[tipo]);
	}

	public Integer getTipoInteger () {
		return Tipo.get().ordinal();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {

		// Groups with a null or 0 id fall back to the base class hash; saved ones hash to the
		// negated id, e.g. id 7 gives -7.
		if (getId() == null || getId() == 0) {
			return super.hashCode();
		}

		return -getId();
	}
}
