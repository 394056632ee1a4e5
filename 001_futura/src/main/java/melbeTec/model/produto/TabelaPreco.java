package melbeTec.model.produto;

/** Price table (table tabela_preco); prices per product are in produto_preco. */
public class TabelaPreco {

    /** Status of a price table; the ordinal is the stored status code. */
    public enum TabelaPrecoStatus { ATIVO, INATIVO }
}
