/*
 * Maps a row of the "comanda" table through ORM annotations, with each column held in a
 * TrackableField. The company foreign key is kept as a CadastroLoockup object, read back by
 * numeric id or by its fantasia text, and checked when it is set by id.
 */
package br.com.syrotix.gourmet.model.pedido;

import android.util.Log;

import bindroid.trackable.TrackableField;

import br.com.syrotix.lib.tipo.TiposCadastro;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

import melbeTec.model.geral.CadastroLoockup;

@ORMTable(TableName = "comanda")
public class Comanda extends BaseCadastro {
	@ORMField(FieldName = "_id", PrimaryKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
	protected TrackableField<Integer> Id = new TrackableField<Integer>(null);
	@ORMField(FieldName = "fk_empresa", ForeignKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
	protected TrackableField<CadastroLoockup> Empresa = new TrackableField<CadastroLoockup>(new CadastroLoockup());
	@ORMField(FieldName = "nro_inicial", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
	protected TrackableField<Integer> NroInicial = new TrackableField<Integer>(null);
	@ORMField(FieldName = "nro_final", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
	protected TrackableField<Integer> NroFinal = new TrackableField<Integer>(null);

	public Integer getId() {
		return Id.get();
	}

	public void setId(Integer value) {
		Id.set(value);
	}

	/**
	 * An id of 0 in the lookup is reported as null, the same as a missing lookup.
	 */
	public Integer getEmpresaInteger() {
		if (this.Empresa.get() != null) {
			if (this.Empresa.get().getId().intValue() != 0) {
				return this.Empresa.get().getId();
			}
		}
		return null;
	}

	public void setEmpresaInteger(final Integer empresa) throws Exception {
		try {
			if (Empresa.get().LoadDB(empresa)) {
				// A company passes only with chk_empresa set and status ATIVO. While the record is
				// in LOADING state, a failing check is let through and the loaded company stays in
				// the lookup.
				if (Empresa.get().getChk_empresa() && Empresa.get().getStatus() == TiposCadastro.CadastroStatus.ATIVO) {
					// ok;
				} else if (getState() != BaseCadastroState.LOADING) {
					// The lookup is reloaded with id 0 before throwing, so the rejected company is
					// replaced.
					Empresa.get().LoadDB(0);
					throw new Exception("Empresa não encontrada!");
				}
			} else {
				throw new Exception("Empresa não encontrada!");
			}
		} catch (Exception ex) {
			Log.e("Pedido", "LoadEmpresa", ex);
			// Every failure is logged but rethrown only outside LOADING, so a bad company id does
			// not stop a stored row from loading.
			if (getState() != BaseCadastroState.LOADING) {
				throw ex;
			}
		}
	}

	public String getEmpresaFantasia() {
		if (this.Empresa.get() != null) {
			if (this.Empresa.get().getId().intValue() != 0) {
				return this.Empresa.get().getFantasia();
			}
		}
		return null;
	}

	public Integer getNroInicial() {
		return NroInicial.get();
	}

	public void setNroInicial(Integer value) {
		NroInicial.set(value);
	}

	public Integer getNroFinal() {
		return NroFinal.get();
	}

	public void setNroFinal(Integer value) {
		NroFinal.set(value);
	}
}
