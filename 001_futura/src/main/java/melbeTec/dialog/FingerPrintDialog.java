package melbeTec.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import futura.android.R;
import futura.android.util.br.FuncoesUteis;

import melbeTec.controleacesso.FingerPrintAuth;

/**
 * Janela "toque no sensor" da autenticação por digital. Uma digital reconhecida vincula o
 * usuário informado ao login por digital (preferência {@link #PREF_LOGIN_DIGITAL}) e avisa o
 * listener. Cancelada pelo usuário, a janela só volta a abrir depois de
 * setFingerPrintShowing(true).
 */
public class FingerPrintDialog {

    public static final String PREF_LOGIN_DIGITAL = "digital_login";

    /**
     * Starts true. A cancel sets it false, and then every call does nothing until
     * setFingerPrintShowing(true).
     */
    private boolean mFingerPrintShowing = true;
    private FingerPrintAuth mAuth;
    private AlertDialog mDialog;

    public FingerPrintDialog() {
    }

    public void setFingerPrintShowing(boolean showing) {
        mFingerPrintShowing = showing;
    }

    public void showFingerPrintAuth(Activity activity, final FingerPrintAuth.OnLoginAuthListener listener, final String nomeUsuario) {
        // Also returns while the window is open, so no second authentication starts.
        if (!mFingerPrintShowing || (mDialog != null && mDialog.isShowing()))
            return;

        // Each opening gets its own FingerPrintAuth; onDismiss stops the latest one.
        mAuth = new FingerPrintAuth(activity);
        DialogInterface.OnClickListener cancelar = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel runs the cancel listener and then dismisses, so the sensor is stopped
                // too.
                dialog.cancel();
            }
        };
        mDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.melbe_digital_titulo)
                .setMessage(R.string.melbe_digital_mensagem)
                .setNegativeButton(R.string.melbe_cancelar, cancelar)
                .create();
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mFingerPrintShowing = false;
            }
        });
        // Runs on every close, success included, and stops the sensor.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mAuth.cancelar();
            }
        });
        mDialog.show();

        mAuth.autenticar(new FingerPrintAuth.OnLoginAuthListener() {
            @Override
            public void onSucess() {
                // Saved before listener.onSucess, so the listener already sees the user linked.
                FuncoesUteis.setStringSharedPreferences(PREF_LOGIN_DIGITAL, nomeUsuario);
                // A plain dismiss does not fire onCancel, so later logins can still open the
                // window.
                mDialog.dismiss();
                listener.onSucess();
            }

            @Override
            public void onError(String error) {
                // A janela continua aberta com o erro; o usuário tenta de novo ou cancela.
                mDialog.setMessage(error);
                listener.onError(error);
            }
        });
    }
}
