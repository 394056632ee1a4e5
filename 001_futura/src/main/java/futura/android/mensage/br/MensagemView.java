package futura.android.mensage.br;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import futura.android.R;

/**
 * Shows a message in a dialog with an OK button: an error (ERRO) or a warning/information
 * (AVISO). It may be called from any thread; the dialog is shown on the activity's UI thread.
 */
public class MensagemView {

    public enum MensageTipo {
        ERRO, AVISO
    }

    public interface OnMensageClickOK {
        void OnClickOK();
    }

    public static void show(Activity activity, String mensagem, MensageTipo tipo) {
        show(activity, mensagem, tipo, null);
    }

    public static void show(Activity activity, int mensagem, MensageTipo tipo) {
        show(activity, activity.getString(mensagem), tipo, null);
    }

    /** onOk (may be null) runs when the user taps OK. */
    public static void show(final Activity activity, final String mensagem, final MensageTipo tipo,
                            final OnMensageClickOK onOk) {
        // Dialogs may only be built on the UI thread, so the whole builder runs inside this
        // Runnable.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any type other than ERRO, currently only AVISO, gets the information title and
                // icon.
                boolean erro = tipo == MensageTipo.ERRO;
                new AlertDialog.Builder(activity)
                        .setTitle(erro ? R.string.futura_ui_erro : R.string.futura_ui_aviso)
                        .setIcon(erro ? android.R.drawable.ic_dialog_alert : android.R.drawable.ic_dialog_info)
                        .setMessage(mensagem)
                        .setCancelable(false)
                        .setPositiveButton(R.string.futura_ui_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (onOk != null)
                                    onOk.OnClickOK();
                            }
                        })
                        .show();
            }
        });
    }
}
