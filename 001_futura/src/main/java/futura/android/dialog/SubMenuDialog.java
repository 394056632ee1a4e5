/*
 * Builds a list dialog of row actions from four visibility flags and reports the tapped action,
 * with the row id given to show, to the registered OnSubMenuClick. The setters set the flags and
 * the listener before show is called. show collects the visible options in a fixed order into two
 * parallel lists, types and labels, so that a tapped position maps back to its SubMenuTipo.
 */
package futura.android.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import futura.android.R;

/**
 * Context menu of a list row: offers Visualizar, Editar, Excluir and Cancelar (each can be
 * hidden) and reports the chosen option with the row id given to show.
 */
public class SubMenuDialog {

    /** The order is persisted (ordinals travel in Intents; a missing extra reads as NOVO). */
    public enum SubMenuTipo {
        /**
         * show never offers NOVO; only the other four constants can appear in the menu.
         */
        NOVO, EDITAR, EXCLUIR, VISUALIZAR, CANCELAR
    }

    /** What the rows of the list are; gives the dialog's title. */
    public enum DialogDescricaoView {
        CLIENTE_ENTREGA(R.string.futura_ui_endereco_entrega);

        private final int mTitulo;

        DialogDescricaoView(int titulo) {
            mTitulo = titulo;
        }

        public int getTitulo() {
            return mTitulo;
        }
    }

    public interface OnSubMenuClick {
        void SubMenuClick(SubMenuTipo tipo, long id);
    }

    /**
     * All four options start visible; setting a flag to false before show drops that row from the
     * list.
     */
    private boolean mCancelar = true;
    private boolean mExcluir = true;
    private boolean mEditar = true;
    private boolean mVisualizar = true;
    private OnSubMenuClick mOnSubMenuClick;

    public SubMenuDialog() {
    }

    public void setCancelar(boolean cancelar) {
        mCancelar = cancelar;
    }

    public void setExcluir(boolean excluir) {
        mExcluir = excluir;
    }

    public void setEditar(boolean editar) {
        mEditar = editar;
    }

    public void setVisualizar(boolean visualizar) {
        mVisualizar = visualizar;
    }

    public void setOnSubMenuClick(OnSubMenuClick onSubMenuClick) {
        mOnSubMenuClick = onSubMenuClick;
    }

    /**
     * Options always appear in the order Visualizar, Editar, Excluir, Cancelar, whatever order the
     * setters were called in; descricao must be non-null because its title is read directly.
     */
    public void show(Activity activity, final int id, DialogDescricaoView descricao) {
        final List<SubMenuTipo> tipos = new ArrayList<>();
        List<String> textos = new ArrayList<>();
        adicionar(activity, tipos, textos, mVisualizar, SubMenuTipo.VISUALIZAR, R.string.futura_ui_visualizar);
        adicionar(activity, tipos, textos, mEditar, SubMenuTipo.EDITAR, R.string.futura_ui_editar);
        adicionar(activity, tipos, textos, mExcluir, SubMenuTipo.EXCLUIR, R.string.futura_ui_excluir);
        adicionar(activity, tipos, textos, mCancelar, SubMenuTipo.CANCELAR, R.string.futura_ui_cancelar);

        new AlertDialog.Builder(activity)
                .setTitle(descricao.getTitulo())
                .setItems(textos.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a listener a tap only closes the list. The Cancelar row also
                        // passes through here, so a listener receives CANCELAR as an ordinary
                        // choice.
                        if (mOnSubMenuClick != null)
                            mOnSubMenuClick.SubMenuClick(tipos.get(which), id);
                    }
                })
                .show();
    }

    /**
     * Adds the type and its label together so both lists stay the same length and the click
     * handler's which selects the matching type; for example, with Editar hidden, position 1 is
     * EXCLUIR.
     */
    private static void adicionar(Activity activity, List<SubMenuTipo> tipos, List<String> textos,
                                  boolean visivel, SubMenuTipo tipo, int texto) {
        if (visivel) {
            tipos.add(tipo);
            textos.add(activity.getString(texto));
        }
    }
}
