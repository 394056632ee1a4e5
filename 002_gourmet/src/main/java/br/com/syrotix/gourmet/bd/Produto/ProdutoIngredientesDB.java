/*
 * Shares one lazily created instance caching ingredients by id. getProdutoIngrediente returns a
 * cached entry when one matches, otherwise loads from the database.
 */
package br.com.syrotix.gourmet.bd.Produto;

import br.com.syrotix.gourmet.model.produto.ProdutoIngrediente;

import java.util.ArrayList;

public class ProdutoIngredientesDB {

    protected static  ProdutoIngredientesDB instance = null;

    /*** Singleton ********************************************************************************/
    protected ProdutoIngredientesDB() { }
    public static  ProdutoIngredientesDB getInstance() {
        if(instance == null) { instance = new ProdutoIngredientesDB(); }
        return instance;
    }


    protected ArrayList<ProdutoIngrediente> PollIngredientes = new ArrayList<>();


    public ProdutoIngrediente getProdutoIngrediente(Integer _ID) throws Exception {

        for (ProdutoIngrediente i : PollIngredientes) {
            // A linear scan, compared by int value so equal ids in different Integer objects
            // match.
            if (i.getId().intValue() == _ID.intValue()) return i;
        }

        ProdutoIngrediente pi = new ProdutoIngrediente();
        // Only successful loads are kept. A failed load returns null and is retried on the next
        // call with that id.
        if (pi.LoadDB(_ID)) {
            PollIngredientes.add(pi);
            return pi;
        }

        return null;
    }
}
