package melbeTec.model.geral;

import android.util.Log;

import bindroid.trackable.TrackableField;

import br.com.syrotix.lib.tipo.TiposCadastro;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * Read-only view of a cadastro row (company, customer or seller) used as a foreign key. LoadDB(0)
 * clears it, and then getId() is 0.
 */
@ORMTable(TableName = "cadastro")
public class CadastroLoockup extends BaseCadastro {

    /** Roles checked by {@link #carregar}. */
    public enum Papel { EMPRESA, CLIENTE, VENDEDOR }

    @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Id = new TrackableField<>(0);
    @ORMField(FieldName = "fantasia", Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> Fantasia = new TrackableField<>(null);
    @ORMField(FieldName = "status", Tipo = ORMField.BaseDadosFieldTipo.ENUM)
    protected TrackableField<TiposCadastro.CadastroStatus> Status = new TrackableField<>(TiposCadastro.CadastroStatus.ATIVO);
    @ORMField(FieldName = "chk_empresa", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_BOLLEAN)
    protected TrackableField<Boolean> Chk_empresa = new TrackableField<>(false);
    @ORMField(FieldName = "chk_cliente", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_BOLLEAN)
    protected TrackableField<Boolean> Chk_cliente = new TrackableField<>(false);
    @ORMField(FieldName = "chk_vendedor", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_BOLLEAN)
    protected TrackableField<Boolean> Chk_vendedor = new TrackableField<>(false);

    /**
     * A null id reads as 0, which getIdOuNulo turns into null.
     */
    public Integer getId() { return Id.get() == null ? 0 : Id.get(); }
    public String getFantasia() { return Fantasia.get(); }
    public TiposCadastro.CadastroStatus getStatus() { return Status.get(); }
    public boolean getChk_empresa() { return Boolean.TRUE.equals(Chk_empresa.get()); }
    public boolean getChk_cliente() { return Boolean.TRUE.equals(Chk_cliente.get()); }
    public boolean getChk_vendedor() { return Boolean.TRUE.equals(Chk_vendedor.get()); }

    /** Id of the loaded record, or null when none is loaded. */
    public Integer getIdOuNulo() { return getId() == 0 ? null : getId(); }

    /**
     * Loads the record and checks that it is ATIVO and flagged for the role; null or 0 clears it.
     * A failed check clears the lookup and throws "nome não encontrado!", except while the owner
     * is LOADING, when the failure is only logged so stored rows still load.
     */
    public void carregar(Integer id, Papel papel, String nome, BaseCadastro dono) throws Exception {
        try {
            // Null and 0 both mean "none", and no role check runs for them.
            if (id == null || id == 0) {
                LoadDB(0);
                return;
            }
            if (!LoadDB(id))
                throw new Exception(nome + " não encontrado!");
            // Any role other than EMPRESA or CLIENTE is checked against the seller flag.
            boolean papelOk = papel == Papel.EMPRESA ? getChk_empresa()
                    : papel == Papel.CLIENTE ? getChk_cliente() : getChk_vendedor();
            // The role and status check is skipped while the owner is LOADING, so a stored
            // reference to an inactive or unflagged record still loads.
            if ((!papelOk || getStatus() != TiposCadastro.CadastroStatus.ATIVO)
                    && dono.getState() != BaseCadastroState.LOADING) {
                // The lookup is cleared before throwing so a rejected record never stays selected.
                LoadDB(0);
                throw new Exception(nome + " não encontrado!");
            }
        } catch (Exception e) {
            Log.e("CadastroLoockup", "carregar " + nome, e);
            // While the owner is LOADING, every failure, including a missing record, is only
            // logged and the lookup keeps whatever LoadDB left.
            if (dono.getState() != BaseCadastroState.LOADING)
                throw e;
        }
    }
}
