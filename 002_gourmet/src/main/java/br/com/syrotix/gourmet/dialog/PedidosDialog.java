package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import br.com.syrotix.gourmet.R;

import futura.android.application.br.MobileApp;

import melbeTec.model.pedido.Pedido;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the open orders returned by the server for one service type and lets the user open one of
 * them or, when allowed, start a new one. Each row shows pCampos[i] in the view pViews[i] of the
 * row layout given by the caller.
 */
public class PedidosDialog {

    /**
     * Each close ends in one of these: onCancel for back or cancel, onOpenPedido or onNewPedido
     * for a choice.
     */
    public interface OnPedidosDialog {
        void onCancel();

        void onOpenPedido(Integer pID);

        void onNewPedido();
    }

    /**
     * pCampos and pViewIds are paired by position and must be the same length. Every record needs
     * "_id" holding an integer, or opening it fails.
     */
    public void ShowDialog(Activity pActivity, Pedido.GourmetTipo pTipo, boolean pPermiteNovo,
                           final ArrayList<HashMap<String, String>> pRegistros, String[] pCampos,
                           int pLayoutResId, int[] pViewIds, final OnPedidosDialog pListener) {

        final Dialog dialog = new Dialog(pActivity, MobileApp.getInstance().getThemes());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pedidos);
        dialog.setCanceledOnTouchOutside(false);
        // Back key and the cancel button end here; choosing a row or "new" only dismisses.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface pDialogInterface) {
                // pListener must not be null.
                pListener.onCancel();
            }
        });

        ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
        colorDrawable.setAlpha(150);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

        ((TextView) dialog.findViewById(R.id.DialogPedidos_tvTitulo)).setText("Pedidos em aberto: " + pTipo);

        // Read once per dialog instead of once per row.
        final int corContaImpressa = getCorContaImpressa(pActivity);

        ListView lvPedidos = (ListView) dialog.findViewById(R.id.DialogPedidos_lvPedidos);
        lvPedidos.setAdapter(new SimpleAdapter(pActivity, pRegistros, pLayoutResId, pCampos, pViewIds) {
            @Override
            public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
                // Rows are recycled, so the background is set on every row, transparent ones
                // included; otherwise a reused row could keep an old highlight.
                View view = super.getView(pPosition, pConvertView, pParent);
                // Orders whose bill was already printed are highlighted.
                view.setBackgroundColor(isContaImpressa(pRegistros.get(pPosition)) ? corContaImpressa : Color.TRANSPARENT);
                return view;
            }
        });
        lvPedidos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
                // dismiss() does not fire the cancel listener, so onCancel is not called when a
                // row is chosen.
                dialog.dismiss();
                pListener.onOpenPedido(Integer.valueOf(pRegistros.get(pPosition).get("_id")));
            }
        });

        View btnNovo = dialog.findViewById(R.id.DialogPedidos_btnNovo);
        // A hidden button cannot be clicked, so onNewPedido only fires when pPermiteNovo is true.
        btnNovo.setVisibility(pPermiteNovo ? View.VISIBLE : View.GONE);
        btnNovo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                dialog.dismiss();
                pListener.onNewPedido();
            }
        });

        dialog.findViewById(R.id.DialogPedidos_btnCancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                // cancel() rather than dismiss() so this button also goes through onCancel.
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * CONTA_IMPRESSA holds the number of bill copies printed; only table and comanda queries
     * return it, so it may be missing.
     */
    private static boolean isContaImpressa(HashMap<String, String> pRegistro) {
        String vias = pRegistro.get("CONTA_IMPRESSA");
        // "2" gives true, while a missing, blank or "0" value gives false; a non-numeric value
        // throws NumberFormatException.
        return vias != null && !vias.trim().isEmpty() && Integer.parseInt(vias.trim()) > 0;
    }

    private static int getCorContaImpressa(Activity pActivity) {
        // Highlight colour from the theme's itemSelected attribute, or light grey when the theme
        // does not define it. The TypedArray must be recycled after use.
        TypedArray a = pActivity.obtainStyledAttributes(new int[]{R.attr.itemSelected});
        int cor = a.getColor(0, Color.LTGRAY);
        a.recycle();
        return cor;
    }
}
