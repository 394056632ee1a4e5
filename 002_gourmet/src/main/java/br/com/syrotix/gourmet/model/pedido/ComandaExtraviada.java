/*
 * Maps a row of "comanda_extraviada": a ficha number kept as text, a date-time, and two foreign
 * keys held as lookup objects, for the company and the user. Each key is set by numeric id through
 * a setter that calls LoadDB on the lookup. It is read back as an id, or as the fantasia or nome,
 * with id 0 treated as empty. Setter failures are logged and rethrown only when the record is not
 * in LOADING state.
 */
package br.com.syrotix.gourmet.model.pedido;

import android.util.Log;

import bindroid.trackable.TrackableField;

import br.com.syrotix.lib.tipo.TiposCadastro;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

import melbeTec.model.geral.CadastroLoockup;
import melbeTec.model.geral.Usuario;

import java.util.Date;

@ORMTable(TableName = "comanda_extraviada")
public class ComandaExtraviada extends BaseCadastro {
	@ORMField(FieldName = "_id", PrimaryKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
	protected TrackableField<Integer> Id = new TrackableField<Integer>(null);
	@ORMField(FieldName = "nro_ficha", Tipo = ORMField.BaseDadosFieldTipo.STRING)
	protected TrackableField<String> NroFicha = new TrackableField<String>(null);
	@ORMField(FieldName = "fk_empresa", ForeignKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
	protected TrackableField<CadastroLoockup> Empresa = new TrackableField<CadastroLoockup>(new CadastroLoockup());
	/**
	 * Stored as a DATETIME column; it has no default, so it stays null until set.
	 */
	@ORMField(FieldName = "data_hora", Tipo = ORMField.BaseDadosFieldTipo.DATETIME)
	protected TrackableField<Date> DataHora = new TrackableField<Date>(null);
	@ORMField(FieldName = "fk_usuario", ForeignKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
	protected TrackableField<Usuario> Usuario = new TrackableField<Usuario>(new Usuario());

	public Integer getId() {
		return Id.get();
	}

	public void setId(Integer value) {
		Id.set(value);
	}

	public Integer getUsuarioInteger() {
		if (this.Usuario.get() != null) {
			if (this.Usuario.get().getId().intValue() != 0) {
				return this.Usuario.get().getId();
			}
		}
		return null;
	}

	public void setUsuarioInteger(final Integer usuario) throws Exception {
		try {
			// Unlike the company setter, there is no status check here: any user the lookup loads
			// is accepted, and only a failed load throws.
			if (Usuario.get().LoadDB(usuario)) {
			} else {
				throw new Exception("Usuário não encontrado!");
			}
		} catch (Exception ex) {
			// The requested id goes into the log message; outside LOADING, the same exception then
			// reaches the caller.
			Log.e("CadastroNegativacao", "LoadUsuario: " + usuario, ex);
			if (getState() != BaseCadastroState.LOADING) {
				throw ex;
			}
		}
	}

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
				// The same rule as in Comanda applies: the company needs chk_empresa set and
				// status ATIVO, except while LOADING, when the loaded company is kept as it is.
				if (Empresa.get().getChk_empresa() && Empresa.get().getStatus() == TiposCadastro.CadastroStatus.ATIVO) {
					// ok;
				} else if (getState() != BaseCadastroState.LOADING) {
					// The lookup is reloaded with id 0 ahead of the throw, so the rejected company
					// is not left in place.
					Empresa.get().LoadDB(0);
					throw new Exception("Empresa não encontrada!");
				}
			} else {
				throw new Exception("Empresa não encontrada!");
			}
		} catch (Exception ex) {
			Log.e("Pedido", "LoadEmpresa", ex);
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

	/**
	 * Returns null when no user lookup exists or its id is 0, so callers must handle a missing
	 * name.
	 */
	public String getUsuarioNome() {
		if (this.Usuario.get() != null) {
			if (this.Usuario.get().getId().intValue() != 0) {
				return this.Usuario.get().getNome();
			}
		}
		return null;
	}

	public Date getDataHora() {
		return DataHora.get();
	}

	public void setDataHora(Date value) {
		DataHora.set(value);
	}

	public String getNroFicha() {
		return NroFicha.get();
	}

	public void setNroFicha(String value) {
		NroFicha.set(value);
	}
}
