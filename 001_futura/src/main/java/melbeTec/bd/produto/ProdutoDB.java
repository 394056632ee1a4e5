package melbeTec.bd.produto;

import melbeTec.model.produto.Produto;

/**
 * Loads products (table produto).
 */
public class ProdutoDB {

    private static ProdutoDB instance = null;

    public static ProdutoDB getInstance() {
        if (instance == null)
            instance = new ProdutoDB();
        return instance;
    }

    protected ProdutoDB() {
    }

    /** Fills pProduto with the product of the given id; false when there is no such product. */
    public boolean LoadProduto(Integer pProdutoID, Produto pProduto) throws Exception {
        Boolean carregado = pProduto.LoadDB(pProdutoID);
        // LoadDB returns a Boolean. A null result counts as not loaded instead of throwing on
        // unboxing.
        return carregado != null && carregado;
    }
}
