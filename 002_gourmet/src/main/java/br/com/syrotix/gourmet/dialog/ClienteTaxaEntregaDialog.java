/*
 * Asks for a customer's delivery fee in a modal dialog and passes it to a listener. The static
 * show builds and displays a new instance unless one is already showing for the same activity. The
 * EditText is bound two-way to the TaxaEntrega property. OK, from the button or the Enter key,
 * rejects negative values with an error and leaves the dialog open. Otherwise it calls onSetTaxa
 * and dismisses.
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

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.model.geral.Parametros;

public class ClienteTaxaEntregaDialog {

    //region Variaveis Privadas
    private static ClienteTaxaEntregaDialog sIntance;

    private final Activity mActivity;
    private final TrackableField<Float> Valor;
    private final ClienteTaxaEntregaListener mListener;
    private final Dialog mDialog;
    //endregion

    //region Interfaces
    public interface ClienteTaxaEntregaListener {
        void onSetTaxa(float taxa);
    }
    //endregion

    //region Getters E Setters
    private float TaxaEntrega;

    public float getTaxaEntrega() {
        return TaxaEntrega;
    }

    public void setTaxaEntrega(float taxaEntrega) {
        TaxaEntrega = taxaEntrega;
    }
    //endregion

    public static void show(Activity activity, ClienteTaxaEntregaListener clienteTaxaEntregaListener) throws Exception {

        // A new dialog is built when there is no instance, its dialog is not showing, the activity
        // is null, or the owner activity differs. A second call while the dialog is showing for
        // the same activity does nothing, and the new listener is not used.
        if (sIntance == null || sIntance.mDialog == null || !sIntance.mDialog.isShowing()
                || activity == null || activity != sIntance.mDialog.getOwnerActivity())
            sIntance = new ClienteTaxaEntregaDialog(activity, clienteTaxaEntregaListener);

    }

    private ClienteTaxaEntregaDialog(final Activity activity, ClienteTaxaEntregaListener clienteTaxaEntregaListener) {

        mActivity = activity;
        Valor = new TrackableField<>();
        mListener = clienteTaxaEntregaListener;
        //region Mapeamento de atributos

        LayoutInflater layoutInflater = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        View view = layoutInflater.inflate(R.layout.cliente_taxa_entrega, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Insira a taxa de entrega do cliente");
        builder.setPositiveButton(R.string.Ok, mOnClickOk);
        builder.setNegativeButton(R.string.Cancelar, mOnClickCancelar);

        builder.setView(view);

        view.findViewById(R.id.DialogClienteTaxaEntrega_edTaxa).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter triggers OK only when the field has text and only on ACTION_DOWN, so the
                // matching key-up does not fire it again. The null dialog argument is harmless
                // because mOnClickOk ignores its parameters.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && !((EditText) v).getText().toString().equalsIgnoreCase("")) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        mOnClickOk.onClick(null, 0);
                        return true;
                    }
                }
                return false;
            }
        });

        //Bind
        UiBinder.bind(new EditTextTextPropertyFloat((EditText) view.findViewById(R.id.DialogClienteTaxaEntrega_edTaxa),
                        Parametros.getInstace().getCasasDecimaisQuantidade().intValue()),
                this, "TaxaEntrega", BindingMode.TWO_WAY);
        // The binding above formats the field with the configured number of decimal places for
        // quantities.
        mDialog = builder.create();
        // show compares against getOwnerActivity, so the owner must be set here.
        mDialog.setOwnerActivity(activity);
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                EditText edTaxa = view.findViewById(R.id.DialogClienteTaxaEntrega_edTaxa);
                FuncoesUteis.exibirTeclado(mActivity, edTaxa);
                // Ensures the field has focus and its whole content is selected, so typing
                // replaces the value.
                if (edTaxa.hasFocus()) {
                    edTaxa.selectAll();
                } else {
                    edTaxa.requestFocus();
                    edTaxa.selectAll();
                }
            }
        });
        // Must run before getButton, which has no button to return until the dialog is shown.
        mDialog.show();
        // The button's own click would dismiss the dialog even when OK keeps it open for correction.
        ((AlertDialog) mDialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickOk.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    final DialogInterface.OnClickListener mOnClickOk = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            if (mDialog.getCurrentFocus() != null)
                mDialog.getCurrentFocus().clearFocus();

            // Zero is accepted. For example, -1 shows the error and returns with the dialog still
            // open, while 0 calls onSetTaxa(0) and dismisses.
            if (getTaxaEntrega() < 0) {
                try {
                    throw new Exception("A taxa n\u00e3o pode ser menor que zero!");
                } catch (Exception e) {
                    MensagemView.show(mActivity, e.getMessage(), MensagemView.MensageTipo.ERRO);
                    return;
                }
            } else {
                mListener.onSetTaxa(getTaxaEntrega());
            }

            mDialog.dismiss();
        }
    };

    final DialogInterface.OnClickListener mOnClickCancelar = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Closes without calling the listener.
            mDialog.dismiss();
        }
    };
}
