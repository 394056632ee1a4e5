/*
 * Asks for a sale quantity in an alert dialog and passes the number to a
 * ProdutoVendaDialogListener on OK. The EditText is bound two-way to the Quantidade trackable
 * field, so OK, or Enter in the field, reads the typed value through getQuantidade. The static
 * show keeps one instance and does not build another while the current one is showing for the same
 * activity.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import bindroid.BindingMode;
import bindroid.trackable.TrackableField;
import bindroid.ui.EditTextTextPropertyFloat;
import bindroid.ui.UiBinder;

import br.com.syrotix.gourmet.R;

import futura.android.util.br.FuncoesUteis;

import melbeTec.model.geral.Parametros;

public class ProdutoVendaDialog
{
    public interface ProdutoVendaDialogListener
    {
        abstract void onSetQuantidade (Float pQuantidade);
    }

    private static ProdutoVendaDialog sIntance = null;

    private final ProdutoVendaDialogListener mListener;

    private final Activity mActivity;
    private final Dialog mDialog;

    public static void show (Activity pActivity, String pTitulo, float pQuantidade, ProdutoVendaDialogListener pListener) throws Exception
    {
        // If the current dialog is showing for a different activity, or nothing is showing, a new
        // instance replaces the static one.
        if (sIntance != null && sIntance.mDialog != null && sIntance.mDialog.isShowing ())
        {
            if (pActivity != null && pActivity == sIntance.mDialog.getOwnerActivity ())
            {
                return;
            }
        }
        sIntance = new ProdutoVendaDialog (pActivity, pTitulo, pQuantidade, pListener);
    }

    private ProdutoVendaDialog (Activity pActivity, String pTitulo, float pQuantidade, ProdutoVendaDialogListener pListener)
    {
        mActivity = pActivity;
        mListener = pListener;

        // Must exist before setQuantidade and before UiBinder binds to it below.
        Quantidade = new TrackableField <Float> ();
        setQuantidade (pQuantidade);

        LayoutInflater inflater = (LayoutInflater) pActivity.getSystemService (Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate (R.layout.dialog_produto_venda, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(pActivity);
        builder.setTitle(pTitulo);
        // mOnClickOk and mOnClickCancelar are field initializers, which Java runs before this
        // constructor body, so they are already set here even though they are declared further
        // down.
        builder.setPositiveButton(R.string.Ok, mOnClickOk);
        builder.setNegativeButton(R.string.Cancelar, mOnClickCancelar);
        builder.setView(view);

        EditText editText = (EditText) view.findViewById (R.id.DialogProdutoVenda_edQuantidade);
        editText.setOnKeyListener (new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View pV, int pKeyCode, KeyEvent pKeyEvent)
            {
                // Only a key-down Enter with non-empty text confirms, so one press fires once and
                // an empty field cannot be confirmed with Enter.
                if (pKeyCode == KeyEvent.KEYCODE_ENTER && ((EditText) pV).getText ().toString ().equalsIgnoreCase ("") == false && pKeyEvent.getAction () == KeyEvent.ACTION_DOWN)
                {
                    mOnClickOk.onClick (null, 0);
                    return true;
                }
                return false;
            }
        });

         // Binds the field to the property named "Quantidade" on this object, with the number of
         // decimal places taken from Parametros.
         UiBinder.bind (new EditTextTextPropertyFloat ((EditText) view.findViewById (R.id.DialogProdutoVenda_edQuantidade), Parametros.getInstace ().getCasasDecimaisQuantidade ()), this, PROPERTY__QUANTIDADE, BindingMode.TWO_WAY);

        mDialog = builder.create ();
        mDialog.setOnShowListener (new DialogInterface.OnShowListener ()
        {
            @Override
            public void onShow(DialogInterface pDialogInterface)
            {
                EditText quantidade = ((EditText) view.findViewById (R.id.DialogProdutoVenda_edQuantidade));

                FuncoesUteis.exibirTeclado (mActivity, quantidade);

                // A zero quantity is shown as an empty field, and the text is then selected, so
                // typing replaces it instead of appending to "0".
                if (getQuantidade () == 0f)
                {
                    quantidade.setText("");
                }
                if (quantidade.hasFocus ())
                {
                    quantidade.selectAll ();
                }
                else
                {
                    quantidade.requestFocus ();
                    quantidade.selectAll ();
                }
            }
        });
        mDialog.show ();
    }

    final DialogInterface.OnClickListener mOnClickOk = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface pDialog, int pWhich)
        {
            // Focus is cleared before the quantity is read from the bound field.
            if (mDialog.getCurrentFocus () != null)
            {
                mDialog.getCurrentFocus ().clearFocus ();
            }

            // The listener receives the value before the dialog is dismissed.
            mListener.onSetQuantidade (getQuantidade ());

            mDialog.dismiss ();
        }
    };

    final DialogInterface.OnClickListener mOnClickCancelar = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface pDialog, int pWhich)
        {
            mDialog.dismiss ();
        }
    };

    private final TrackableField<Float> Quantidade;
    private final static String PROPERTY__QUANTIDADE = "Quantidade";

    /**
     * Unboxes the Float, so a null held value would throw NullPointerException.
     */
    public float getQuantidade()
    {
        return Quantidade.get();
    }

    public void setQuantidade(Float pQuantidade)
    {
        this.Quantidade.set (pQuantidade);
    }
}
