package melbeTec.bd.cadastro;

import melbeTec.model.geral.CadastroEndereco;

/**
 * Saves a single customer address (table cadastro_endereco).
 */
public class CadastroEnderecoDB {

    /** Validates and saves the address; afterwards getId() holds its id. */
    public void save(CadastroEndereco pEndereco) throws Exception {
        // Validation comes first, so an invalid address is never written.
        pEndereco.Validar();
        pEndereco.Save();
    }
}
