package futura.android.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;

import futura.android.R;

/**
 * Lets the user pick one constant of an enum from a single-choice list; each constant is shown
 * by its toString(). When it is not optional (setOpcional(false)) the dialog cannot be dismissed
 * without a choice.
 */
public class EnumSelectorDialog {

    public interface OnSingleChoiceSelectionListener {
        void onItemSelected(Enum value);

        void onCancel();
    }

    private final Context mContext;
    private final String mTitulo;
    private final Enum[] mItens;
    private boolean mOpcional = true;

    /** itens: the constants to offer, or null for all constants of enumClass. */
    public EnumSelectorDialog(Context ctx, String titulo, Enum[] itens, Class<? extends Enum> enumClass) {
        mContext = ctx;
        mTitulo = titulo;
        // enumClass is read only when itens is null.
        mItens = itens != null ? itens : enumClass.getEnumConstants();
    }

    public void setOpcional(boolean opcional) {
        mOpcional = opcional;
    }

    /** selecionado (may be null) starts checked. */
    public void openSingleChoiceSelection(Enum selecionado, final OnSingleChoiceSelectionListener listener) {
        // textos and mItens share indexes, so `which` in the click handler maps straight back to
        // the constant.
        String[] textos = new String[mItens.length];
        for (int i = 0; i < mItens.length; i++)
            textos[i] = mItens[i].toString();

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(mTitulo)
                .setCancelable(mOpcional)
                .setSingleChoiceItems(textos, Arrays.asList(mItens).indexOf(selecionado),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // dismiss, not cancel, so picking an item never also fires
                                // onCancel.
                                dialog.dismiss();
                                listener.onItemSelected(mItens[which]);
                            }
                        });
        if (mOpcional) {
            builder.setNegativeButton(R.string.futura_ui_cancelar, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    listener.onCancel();
                }
            });
        }
        AlertDialog dialog = builder.create();
        // Touch-outside cancelling is set on the created dialog and follows the same optional
        // rule.
        dialog.setCanceledOnTouchOutside(mOpcional);
        dialog.show();
    }
}
