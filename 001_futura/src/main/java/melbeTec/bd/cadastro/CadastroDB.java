/*
 * Loads a customer record with its billing and delivery addresses, finds another record with the
 * same CNPJ/CPF digits, and saves a record with its addresses. getCadastro loads the record and
 * then walks its cadastro_endereco rows by _id. The row whose tipo_endereco equals FATURA's
 * ordinal goes into the billing address, and other rows become new delivery addresses. save writes
 * the record, the billing address and the delivery list in one transaction, retyping each address
 * by its role. It then deletes stored delivery rows whose ids are no longer in the list.
 */
package melbeTec.bd.cadastro;

import android.database.Cursor;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseCadastro;

import melbeTec.model.geral.Cadastro;
import melbeTec.model.geral.CadastroEndereco;

import java.util.ArrayList;

/**
 * Loads and saves a customer (table cadastro) with its billing address and its delivery
 * addresses (table cadastro_endereco, column tipo_endereco).
 */
public class CadastroDB {

    /**
     * Fills pCadastro with the customer of the given id and his addresses; false when there is no
     * such customer.
     */
    public boolean getCadastro(Integer pCadastroID, Cadastro pCadastro) throws Exception {
        // Cleared before the id check, so a failed or null-id load still leaves no delivery
        // addresses from an earlier customer.
        pCadastro.getEnderecoEntregaItens().clear();

        if (pCadastroID == null || !pCadastro.LoadDB(pCadastroID))
            return false;

        // Addresses are attached in LOADING state, so attaching them does not count as an edit.
        pCadastro.setState(BaseCadastro.BaseCadastroState.LOADING);
        try {
            Cursor vCursor = BaseDados.getInstance().select(
                    "select _id, tipo_endereco from cadastro_endereco where fk_cadastro = ? order by _id",
                    new String[]{String.valueOf(pCadastroID)});
            if (vCursor != null) {
                try {
                    if (vCursor.moveToFirst()) {
                        do {
                            // Should several FATURA rows exist, each loads into the same billing
                            // object, so the one with the highest _id remains.
                            if (vCursor.getInt(1) == CadastroEndereco.CadastroEnderecoTipo.FATURA.ordinal()) {
                                pCadastro.getEnderecoFatura().LoadDB(vCursor.getInt(0));
                            } else {
                                CadastroEndereco vEndereco = new CadastroEndereco();
                                vEndereco.LoadDB(vCursor.getInt(0));
                                pCadastro.AddEnderecoEntrega(vEndereco);
                            }
                        } while (vCursor.moveToNext());
                    }
                } finally {
                    vCursor.close();
                }
            }
        } finally {
            // In finally so the record returns to BROWSING even when an address load throws.
            pCadastro.setState(BaseCadastro.BaseCadastroState.BROWSING);
        }
        // Reached only after a successful load and after the state is back to BROWSING.
        pCadastro.setEnderecoEntregaListItens();
        return true;
    }

    /**
     * Id of another customer with the same CNPJ/CPF (digits compared), or null; a blank value is
     * never a duplicate.
     */
    public Integer getCadastroID(String pCnpjCpf, Integer pCadastroIDAtual) throws Exception {
        // Example: "123.456.789-01" becomes "12345678901", while null or punctuation-only input
        // becomes "" and returns null without a query.
        String vDigitos = pCnpjCpf == null ? "" : pCnpjCpf.replaceAll("[^0-9]", "");
        if (vDigitos.length() == 0)
            return null;

        Cursor vCursor = BaseDados.getInstance().select(
                "select _id from cadastro where " + CadastroConsultaDB.digitos("cnpj_cpf") + " = ? and _id <> ? order by _id",
                new String[]{vDigitos, String.valueOf(pCadastroIDAtual == null ? 0 : pCadastroIDAtual)});
        if (vCursor == null)
            return null;
        try {
            // With several matches the lowest _id is returned.
            return vCursor.moveToFirst() ? vCursor.getInt(0) : null;
        } finally {
            vCursor.close();
        }
    }

    /**
     * Validates and saves the customer, his billing address and his delivery addresses in one
     * transaction; delivery addresses removed from the list are deleted.
     */
    public void save(Cadastro pCadastro) throws Exception {
        // Validation runs before the transaction opens, so a rejected record never starts one.
        pCadastro.Validar();

        BaseDados vDb = BaseDados.getInstance();
        vDb.StartTransaction();
        try {
            pCadastro.Save();
            // Taken after Save so every address gets the id of the saved record as its foreign
            // key.
            Integer vCadastroID = pCadastro.getId();

            CadastroEndereco vFatura = pCadastro.getEnderecoFatura();
            vFatura.setFk_cadastroInteger(vCadastroID);
            vFatura.setTipo_endereco(CadastroEndereco.CadastroEnderecoTipo.FATURA);
            vFatura.Save();

            ArrayList<Integer> vMantidos = new ArrayList<>();
            for (CadastroEndereco vEndereco : pCadastro.getEnderecoEntregaItens()) {
                vEndereco.setFk_cadastroInteger(vCadastroID);
                vEndereco.setTipo_endereco(CadastroEndereco.CadastroEnderecoTipo.ENTREGA);
                vEndereco.Save();
                // Ids are read after Save, which yields the set of delivery rows to keep.
                vMantidos.add(vEndereco.getId());
            }

            Cursor vCursor = vDb.select(
                    "select _id from cadastro_endereco where fk_cadastro = ? and tipo_endereco = ?",
                    new String[]{String.valueOf(vCadastroID),
                            String.valueOf(CadastroEndereco.CadastroEnderecoTipo.ENTREGA.ordinal())});
            if (vCursor != null) {
                ArrayList<Integer> vRemovidos = new ArrayList<>();
                try {
                    if (vCursor.moveToFirst()) {
                        do {
                            // Example: stored rows 5, 7 and 9 with a saved list of 5 and 9 put 7
                            // in the removal list.
                            if (!vMantidos.contains(vCursor.getInt(0)))
                                vRemovidos.add(vCursor.getInt(0));
                        } while (vCursor.moveToNext());
                    }
                } finally {
                    vCursor.close();
                }
                // Deletes run after the cursor is closed; a row that no longer loads is skipped.
                for (Integer vId : vRemovidos) {
                    CadastroEndereco vEndereco = new CadastroEndereco();
                    if (vEndereco.LoadDB(vId))
                        vEndereco.Delete();
                }
            }

            vDb.CommitTransaction();
        } catch (Exception ex) {
            // Rolls back every write of this save and rethrows the same exception to the caller.
            vDb.RollbackTransaction();
            throw ex;
        }
    }
}
