/*
 * Shares one lazily created instance holding a cache of product garnishes loaded by id.
 * getProdutoGuarnicao scans the cache before reading the database.
 */
package br.com.syrotix.gourmet.bd.Produto;

import android.util.Log;

import br.com.syrotix.gourmet.model.produto.ProdutoGuarnicao;

import java.util.ArrayList;

public class ProdutoGuarnicaoBD {

    protected static  ProdutoGuarnicaoBD instance = null;

    /*** Singleton ********************************************************************************/
    protected ProdutoGuarnicaoBD() { }
    public static  ProdutoGuarnicaoBD getInstance() {
        if(instance == null) { instance = new ProdutoGuarnicaoBD(); }
        return instance;
    }


    /**
     * Entries are never removed or refreshed here, so a cached garnish keeps the data from its
     * first load.
     */
    protected ArrayList<ProdutoGuarnicao> PollGuanicao = new ArrayList<>();


    public ProdutoGuarnicao getProdutoGuarnicao(Integer _ID) throws Exception {

        for (ProdutoGuarnicao i : PollGuanicao) {
            if (i.getId().intValue() == _ID.intValue()) {
                Log.d("ProdutoGuarnicaoBD", "Pool de Guarnicao Utilizado!");
                return i;
            }
        }

        ProdutoGuarnicao pg = new ProdutoGuarnicao();
        // Only successful loads are cached. A failed LoadDB returns null, and the id is read from
        // the database again on the next call.
        if (pg.LoadDB(_ID)) {
            PollGuanicao.add(pg);
            return pg;
        }

        return null;
    }
}
