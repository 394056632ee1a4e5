package melbeTec.bd.cadastro;

import android.database.Cursor;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseConsulta;

import melbeTec.model.geral.CadastroEndereco;

import java.util.ArrayList;

/**
 * Addresses of one customer (table cadastro_endereco), optionally of one type. Each row has _id,
 * descricao, endereco_completo (street, number and complement in one line), bairro and cidade.
 */
public class CadastroEnderecoConsultaDB extends BaseConsulta {

    private Integer mClienteID;
    private CadastroEndereco.CadastroEnderecoTipo mEnderecoTipo;
    private Cursor mCursor;

    public void setClienteID(Integer clienteID) { mClienteID = clienteID; }

    public void setEnderecoTipo(CadastroEndereco.CadastroEnderecoTipo tipo) { mEnderecoTipo = tipo; }

    @Override
    protected String getSQL() {
        // Example: tipo 'Rua', logradouro 'Brasil', numero 10, complemento 'Apto 2' gives 'Rua
        // Brasil, 10 - Apto 2'. The tipo is dropped when logradouro already starts with it,
        // ignoring case. A null numero drops the ', numero' part and a blank complemento drops ' -
        // ...'.
        return "select _id, descricao, trim("
                + "(case when trim(coalesce(tipo, '')) <> '' and upper(trim(coalesce(logradouro, ''))) not like upper(trim(tipo)) || '%' "
                + "then trim(tipo) || ' ' else '' end) || trim(coalesce(logradouro, '')) || coalesce(', ' || numero, '') || "
                + "(case when trim(coalesce(complemento, '')) <> '' then ' - ' || trim(complemento) else '' end)) endereco_completo, "
                + "bairro, cidade from cadastro_endereco";
    }

    @Override
    protected String getFiltro() {
        return "fk_cadastro = ?" + (mEnderecoTipo == null ? "" : " and tipo_endereco = ?");
    }

    @Override
    protected String getOrdem() {
        return "descricao, _id";
    }

    /** Runs the search; the cursor is on its first row, or null when there is no address. */
    @Override
    public Cursor Consulta() throws Exception {
        ArrayList<String> args = new ArrayList<>();
        // The argument order must follow the placeholders of getFiltro: the customer first, then
        // the type.
        args.add(String.valueOf(mClienteID));
        if (mEnderecoTipo != null)
            args.add(String.valueOf(mEnderecoTipo.ordinal()));
        mCursor = BaseDados.getInstance().select(
                getSQL() + " where " + getFiltro() + " order by " + getOrdem(), args.toArray(new String[0]));
        return mCursor;
    }

    @Override
    public Cursor getCnsCursor() {
        return mCursor;
    }
}
