/*
 * Lists the descriptions of the server's printers in alphabetical order. getImpressoras() stays
 * null until a run succeeds.
 */
package melbeTec.replicador.controle;

import com.embarcadero.javaandroid.TJSONArray;

import melbeTec.replicador.core.ReplicadorSincronoRunnable;

import java.util.ArrayList;

/** Reads the names of the server's printers. */
public class ControleReplicacaoGetImpressoras extends ControleReplicacaoBase {
    private ArrayList<String> mImpressoras;

    public ControleReplicacaoGetImpressoras() {
        super("Buscando impressoras");
    }

    public ArrayList<String> getImpressoras() {
        return mImpressoras;
    }

    @Override
    public void executar(ReplicadorSincronoRunnable replicador) throws Exception {
        TJSONArray linhas = replicador.Consultar("SELECT DESCRICAO FROM IMPRESSORA ORDER BY DESCRICAO");
        // The list is built locally and assigned only after every row is read, so a failure
        // partway through leaves the earlier value in place.
        ArrayList<String> impressoras = new ArrayList<>();
        for (int i = 0; i < linhas.size(); i++)
            impressoras.add(linhas.getAsJsonObject(i).get("DESCRICAO").value.toString());
        mImpressoras = impressoras;
    }
}
