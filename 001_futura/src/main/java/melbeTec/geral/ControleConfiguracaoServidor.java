/*
 * Lets the user choose the imported server configuration the device will use. Rows of
 * configuracao_mobile are read in description order, and the chosen row's _id is written to the
 * given Parametros. Results reach the caller only through the listener: onErro when there are no
 * rows, onSucesso after the id is set, and onCancel when the list is cancelled. When the list is
 * shown, execute returns before any choice is made.
 */
package melbeTec.geral;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;

import androidx.appcompat.app.AlertDialog;

import futura.android.basedados.br.BaseDados;

import melbeTec.model.geral.Parametros;

import java.util.ArrayList;

/**
 * Escolha da configuração do servidor ("configuração mobile") que o dispositivo passa a usar,
 * entre as importadas para ele (tabela configuracao_mobile).
 */
public final class ControleConfiguracaoServidor {

    public interface Listener {
        void onSucesso();

        void onCancel();

        void onErro(Exception erro);
    }

    private ControleConfiguracaoServidor() {
    }

    /**
     * Mostra as configurações disponíveis; a escolhida é gravada em parametrosDispositivo e o
     * listener recebe onSucesso. Sem configuração importada, onErro.
     *
     * @param selecionarUnica com uma só configuração disponível, usa-a sem perguntar
     */
    public static void execute(Activity activity, final Parametros parametrosDispositivo, boolean selecionarUnica,
                               final Listener listener) throws Exception {
        // Parallel lists: the same index holds one row's id and its description, so an item's
        // position in the dialog maps straight to its id.
        final ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<String> descricoes = new ArrayList<>();
        Cursor cursor = BaseDados.getInstance().select("select _id, descricao from configuracao_mobile order by descricao", new String[0]);
        if (cursor != null) {
            try {
                // A do-while, because the cursor is read starting from its first row.
                do {
                    ids.add(cursor.getInt(0));
                    descricoes.add(cursor.getString(1));
                } while (cursor.moveToNext());
            } finally {
                cursor.close();
            }
        }

        // An empty result goes to onErro instead of being thrown, and no dialog is opened.
        if (ids.isEmpty()) {
            listener.onErro(new Exception("Nenhuma configuração do servidor disponível para este dispositivo!"));
            return;
        }
        // A single row is applied without asking only when selecionarUnica is set. With the flag
        // false, a list with one item is still shown.
        if (selecionarUnica && ids.size() == 1) {
            parametrosDispositivo.setConfiguracaoMobileInteger(ids.get(0));
            listener.onSucesso();
            return;
        }

        new AlertDialog.Builder(activity)
                .setTitle("Configuração do servidor")
                .setItems(descricoes.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the position of the tapped item: tapping the second description
                        // sets ids.get(1).
                        parametrosDispositivo.setConfiguracaoMobileInteger(ids.get(which));
                        listener.onSucesso();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or a tap outside the list cancels it; Parametros stays unchanged.
                        listener.onCancel();
                    }
                })
                .show();
    }
}
