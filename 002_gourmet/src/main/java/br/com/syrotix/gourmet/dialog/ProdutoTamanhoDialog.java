/*
 * Shows a list of product sizes and reports the tapped size's id to a ProdutoTamanhoListener
 * before closing. Which sizes appear depends on the arguments. A grade id limits them to sizes
 * used by active products of that grade, a meal type with no grade limits them to sizes used by
 * active products of that type, and with neither every size is shown. getAdapter runs the chosen
 * query, and an empty result throws instead of opening an empty dialog.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;

import melbeTec.model.produto.ProdutoLoockup;

public class ProdutoTamanhoDialog
{
    /**
     * The last dialog built; showDialog does nothing while it is showing.
     */
    private static Dialog sDialog = null;

    public static interface ProdutoTamanhoListener
    {
        public void onSelectTamanho (int pIdTamanho);
    }

    /**
     * Each of the three queries is ordered by size id. In the two filtered queries, the ? is bound
     * as text to the grade id or to the meal type's ordinal. The active status is fixed into the
     * string once, when the class loads.
     */
    private static final String SELECT_TODOS = "SELECT TAM._ID,        TAM.TAMANHO FROM PRODUTO_TAMANHO TAM  ORDER BY TAM._ID";

    private static final String SELECT_GRADE = "SELECT TAM._ID,        TAM.TAMANHO FROM PRODUTO_TAMANHO TAM WHERE EXISTS (SELECT PRO._ID               FROM PRODUTO PRO               INNER JOIN PRODUTO_GRADE_ITEM PGI ON (PGI.FK_PRODUTO = PRO._ID)               WHERE (PGI.FK_PRODUTO_TAMANHO = TAM._ID) AND (PGI.FK_PRODUTO_GRADE = ?) AND (PRO.STATUS = " + ProdutoLoockup.ProdutoStatus.ATIVO.ordinal () + ")) ORDER BY TAM._ID";

    private static final String SELECT_TAMANHO_GRADE = "SELECT TAM._ID,        TAM.TAMANHO FROM PRODUTO_TAMANHO TAM WHERE EXISTS (SELECT PRO._ID               FROM PRODUTO PRO               INNER JOIN PRODUTO_GRADE_ITEM PGI ON (PGI.FK_PRODUTO = PRO._ID)               WHERE (PGI.FK_PRODUTO_TAMANHO = TAM._ID) AND (PRO.TIPO_REFEICAO = ?) AND (PRO.STATUS = " + ProdutoLoockup.ProdutoStatus.ATIVO.ordinal () + ")) ORDER BY TAM._ID";

    public static void showDialog (Activity pActivity, final ProdutoTamanhoListener pProdutoTamanhoDialogListener, ProdutoLoockupGourmet.ProdutoTipoRefeicao pTipoRefeicao) throws Exception
    {
        // Grade 0 means no grade, so the list is chosen by pTipoRefeicao alone.
        showDialog (pActivity, 0, pProdutoTamanhoDialogListener, pTipoRefeicao);
    }

    public static void showDialog (Activity pActivity, int pGradeId, final ProdutoTamanhoListener pProdutoTamanhoDialogListener) throws Exception
    {
        if (sDialog != null && sDialog.isShowing ())
        {
            return;
        }
        // Passes a null meal type; with pGradeId 0 this lists every size.
        new ProdutoTamanhoDialog ().show (pActivity, pGradeId, pProdutoTamanhoDialogListener, null);
    }

    public static void showDialog (Activity pActivity, int pGradeId, final ProdutoTamanhoListener pProdutoTamanhoDialogListener, ProdutoLoockupGourmet.ProdutoTipoRefeicao pTipoRefeicao) throws Exception
    {
        if (sDialog != null && sDialog.isShowing ())
        {
            return;
        }
        new ProdutoTamanhoDialog ().show (pActivity, pGradeId, pProdutoTamanhoDialogListener, pTipoRefeicao);
    }

    private void show (Activity pActivity, final int pGradeId, final ProdutoTamanhoListener pListener, ProdutoLoockupGourmet.ProdutoTipoRefeicao pTipoRefeicao) throws Exception
    {
        final Dialog dialog = new Dialog(pActivity, MobileApp.getInstance ().getThemes ());
        // Assigned before getAdapter runs. If that call throws, the dialog is never shown, and the
        // isShowing guard lets the next call through.
        ProdutoTamanhoDialog.sDialog = dialog;
        dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_produto_tamanho);
        dialog.setCanceledOnTouchOutside (false);

        ColorDrawable color = new ColorDrawable (Color.BLACK);
        color.setAlpha (150);

        dialog.getWindow ().setBackgroundDrawable (color);

        dialog.getWindow ().getAttributes ().windowAnimations = R.style.dialog_animation;

        ListView list = (ListView) dialog.findViewById(R.id.DialogProdutoTamanho_lvItens);

        list.setAdapter (getAdapter (pActivity, pGradeId, pTipoRefeicao));

        list.setOnItemClickListener (new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pId)
            {
                // pId is the row's _ID value, which the cursor adapter supplies as the item id; it
                // is narrowed to int here.
                pListener.onSelectTamanho ((int) pId);

                dialog.dismiss ();
            }
        });

        dialog.findViewById (R.id.DialogProdutoTamanho_btnCancelar).setOnClickListener (new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss ();
            }
        });

        dialog.show ();
    }

    private ListAdapter getAdapter (Activity pActivity, int pGradeId, ProdutoLoockupGourmet.ProdutoTipoRefeicao pTipoRefeicao) throws Exception
    {
        // A non-zero grade takes priority over the meal type. For example, grade 5 binds "5" to
        // SELECT_GRADE whatever the type, while grade 0 with a type binds that type's ordinal to
        // SELECT_TAMANHO_GRADE.
        Cursor cursor = (pGradeId == 0) ? ((pTipoRefeicao == null) ? BaseDados.getInstance ().select (SELECT_TODOS, new String[0]) : BaseDados.getInstance ().select (SELECT_TAMANHO_GRADE, new String[] { String.valueOf (pTipoRefeicao.ordinal ()) })) : BaseDados.getInstance ().select (SELECT_GRADE, new String[] { String.valueOf (pGradeId) });

        // Propagates out of showDialog to the caller as "Produto sem tamanho cadastrado!".
        if (cursor == null || cursor.moveToFirst () == false)
        {
            throw new Exception ("Produto sem tamanho cadastrado!");
        }

        return new SimpleCursorAdapter (pActivity,
                                        R.layout.dialog_produto_tamanho_item,
                                        cursor,
                                        new String[] { "tamanho" },
                                        new int[] { R.id.DialogProdutoTamanhoItem_tvDescricao },
                                        0);
    }
}
