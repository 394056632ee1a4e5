package melbeTec.bd.cadastro;

/**
 * Customer search: the records of table cadastro flagged as customers.
 */
public class ClienteConsultaDB extends CadastroConsultaDB {

    @Override
    protected String getFiltroCadastro() {
        // Only 'S' marks a customer; any other value or NULL is excluded.
        return "c.chk_cliente = 'S'";
    }
}
