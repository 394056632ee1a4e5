/*
 * Shares one lazily created instance holding a cache of grade garnishes loaded by id.
 * getProdutoGradeGuarnicao scans the cache first and reads the database only on a miss.
 */
package br.com.syrotix.gourmet.bd.Produto;

import android.util.Log;

import br.com.syrotix.gourmet.model.produto.ProdutoGradeGuarnicao;

import java.util.ArrayList;

public class ProdutoGradeGuarnicaoBD {

    protected static  ProdutoGradeGuarnicaoBD instance = null;

    /*** Singleton ********************************************************************************/
    protected ProdutoGradeGuarnicaoBD() { }
    public static  ProdutoGradeGuarnicaoBD getInstance() {
        if(instance == null) { instance = new ProdutoGradeGuarnicaoBD(); }
        return instance;
    }


    /**
     * Entries stay for the life of the instance; nothing here removes or refreshes them.
     */
    protected ArrayList<ProdutoGradeGuarnicao> PollGuanicao = new ArrayList<>();


    public ProdutoGradeGuarnicao getProdutoGradeGuarnicao(Integer _ID) throws Exception {

        for (ProdutoGradeGuarnicao i : PollGuanicao) {
            if (i.getId().intValue() == _ID.intValue()) {
                Log.d("ProdutoGuarnicaoBD", "Pool de Guarnicao Utilizado!");
                return i;
            }
        }

        ProdutoGradeGuarnicao pg = new ProdutoGradeGuarnicao();
        // Only successful loads are cached. When LoadDB returns false the method returns null, and
        // the next call with that id reads the database again.
        if (pg.LoadDB(_ID)) {
            PollGuanicao.add(pg);
            return pg;
        }

        return null;
    }
}
