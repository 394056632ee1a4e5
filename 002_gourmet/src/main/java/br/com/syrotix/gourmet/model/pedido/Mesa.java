/*
 * Maps a row of the "mesa" table: id, table number and company key. Unlike Comanda and
 * ComandaExtraviada, the company here is a plain Integer with no lookup object. So getEmpresa and
 * getEmpresaInteger return the same value, and setting it does no database load or status check.
 */
package br.com.syrotix.gourmet.model.pedido;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

@ORMTable(TableName = "mesa")
public class Mesa extends BaseCadastro {
	@ORMField(FieldName = "_id", PrimaryKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
	protected TrackableField<Integer> Id = new TrackableField<Integer>(null);
	@ORMField(FieldName = "nro_mesa", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
	protected TrackableField<Integer> NroMesa = new TrackableField<Integer>(null);
	@ORMField(FieldName = "fk_empresa", ForeignKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
	protected TrackableField<Integer> Empresa = new TrackableField<Integer>(null);

	public Integer getId() {
		return Id.get();
	}

	public void setId(Integer value) {
		Id.set(value);
	}

	public Integer getNroMesa() {
		return NroMesa.get();
	}

	public void setNroMesa(Integer value) {
		NroMesa.set(value);
	}
	
	public Integer getEmpresa() {
		return Empresa.get();
	}

	public void setEmpresa(Integer value) {
		Empresa.set(value);
	}
	
	public Integer getEmpresaInteger() {
		return this.Empresa.get();
	}
	/**
	 * Any value, including null or 0, is stored unchanged.
	 */
	public void setEmpresaInteger(final Integer empresa) {
		Empresa.set(empresa);
	}
}
