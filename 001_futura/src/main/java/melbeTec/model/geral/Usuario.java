/*
 * Maps a row of sys_usuario to trackable fields for the ORM and exposes its id, name and employee
 * link through getters only, with no setters.
 */
package melbeTec.model.geral;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * System user (table sys_usuario). fk_funcionario is the employee cadastro used as the seller of
 * the items the user enters.
 */
@ORMTable(TableName = "sys_usuario")
public class Usuario extends BaseCadastro {

    /**
     * Starts at 0, the value that the id checks in Pedido and PreCaixaItem read as a record not
     * yet stored.
     */
    @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Id = new TrackableField<>(0);
    @ORMField(FieldName = "nome", Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> Nome = new TrackableField<>(null);
    @ORMField(FieldName = "fk_funcionario", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Fk_funcionario = new TrackableField<>(null);

    /**
     * A null id is returned as 0, so callers can compare with 0 without a null check.
     */
    public Integer getId() { return Id.get() == null ? 0 : Id.get(); }
    public String getNome() { return Nome.get(); }
    /**
     * Unlike getId, null is passed through as it is, since the field starts null.
     */
    public Integer getFk_funcionario() { return Fk_funcionario.get(); }
}
