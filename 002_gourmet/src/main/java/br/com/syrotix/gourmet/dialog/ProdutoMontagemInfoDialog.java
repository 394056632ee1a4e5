/*
 * Builds a dialog over the given activity for one meal-assembly order line. It binds the item's
 * description, waiter and formatted quantity to text views, adds one inflated row per garnish, and
 * sends the minus, plus, note and delete taps through a single click listener. Quantity changes
 * are written straight into the order item. Whether the line was already sent is decided once,
 * when the dialog is built, and it gates every editing action. Any dismissal, whether a close or
 * one that follows a delete, reaches the listener's onCloseDialog.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import bindroid.BindingMode;
import bindroid.ui.UiBinder;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.controle.ExcluirProdutoEnviado;
import br.com.syrotix.gourmet.model.pedido.PedidoGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGuarnicaoGourmet;
import br.com.syrotix.gourmet.view.PedidoVendaView;

import futura.android.application.br.MobileApp;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.utils.GenericUtils;

/**
 * Shows one meal-assembly order line (the item and the options chosen for it) and lets the user
 * change its quantity, edit its note, or delete it. Only one instance is shown at a time, tracked
 * through the static sDialog.
 */
public class ProdutoMontagemInfoDialog {
    /**
     * Reassigned on every show and never cleared, so after a dismissal it still points at the old
     * dialog; isShowing is what makes showDialog let the next one through.
     */
    private static Dialog sDialog;

    /**
     * Instances come only from showDialog; the object keeps no state, since every listener
     * captures show's final parameters.
     */
    private ProdutoMontagemInfoDialog() {

    }

    /**
     * Exceptions raised while building the dialog reach the caller instead of being shown here.
     */
    public static void showDialog(Activity pActivity, ProdutoMontagemInfoDialogListener pListener, PedidoGourmet pPedido, PedidoItemGourmet pPedidoItem) throws Exception {
        // A second request while a dialog is still visible is ignored.
        if (sDialog != null && sDialog.isShowing()) {
            return;
        }

        new ProdutoMontagemInfoDialog().show(pActivity, pListener, pPedido, pPedidoItem);
    }

    private void show(final Activity pActivity, final ProdutoMontagemInfoDialogListener pListener, final PedidoGourmet pPedido, final PedidoItemGourmet pPedidoItem) throws Exception {
        final Dialog dialog = new Dialog(pActivity, MobileApp.getInstance().getThemes());
        // Stored before any setup so showDialog already treats this dialog as the current one.
        sDialog = dialog;

        // Must come before setContentView; Android refuses window features requested after content
        // is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_produto_montagem_info);
        // Only outside taps are blocked; a cancel still dismisses the dialog and so still reaches
        // onCloseDialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface pDialogInterface) {
                // The caller uses this to refresh its view of the order after any change or
                // deletion made in the dialog.
                pListener.onCloseDialog();
            }
        });

        ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
        // Alpha 150 of 255 gives about 59% opaque black, dimming the screen behind the card.
        colorDrawable.setAlpha(150);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

        CardView cvMain = (CardView) dialog.findViewById(R.id.DialogProdutoMontagemInfo_cvMain);
        // A positive id means the line was already sent: its quantity and note are locked.
        final boolean montagemEnviada = pPedidoItem.getId() != null && pPedidoItem.getId() > 0;

        // One listener serves all four views and chooses the action by view id; an exception from
        // any action is caught and shown as an error message instead of escaping the click.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                try {
                    switch (pView.getId()) {
                        case R.id.DialogProdutoMontagemInfo_ibMenos:
                            // The quantity never drops below 1: at 1 a minus tap is ignored, and
                            // at 3 it becomes 2. Deletion is the only way to drop the line.
                            if (montagemEnviada)
                                exibirMensagemMontagemEnviada(pActivity);
                            else if (pPedidoItem.getQuantidade().intValue() > 1)
                                pPedidoItem.setQuantidade(pPedidoItem.getQuantidade() - 1);
                            break;
                        case R.id.DialogProdutoMontagemInfo_ibMais:
                            // There is no upper limit on the quantity.
                            if (montagemEnviada)
                                exibirMensagemMontagemEnviada(pActivity);
                            else
                                pPedidoItem.setQuantidade(pPedidoItem.getQuantidade() + 1);
                            break;
                        // This case is reachable only for an unsent line, because the listener is
                        // attached to this view only when montagemEnviada is false.
                        case R.id.DialogProdutoMontagemInfo_lyObservacao:
                            ProdutoObservacaoDialog.showDialog(pActivity, pPedidoItem);
                            break;
                        case R.id.DialogProdutoMontagemInfo_lyExcluir:
                            // Deletion stays available for sent lines; excluir chooses between a
                            // local and a server deletion.
                            excluir(montagemEnviada, pActivity, dialog, pPedido, pPedidoItem);
                            break;
                    }
                } catch (Exception ex) {
                    MensagemView.show(pActivity, "Erro: " + ex.getMessage(), MensagemView.MensageTipo.ERRO);
                }
            }
        };

        dialog.findViewById(R.id.DialogProdutoMontagemInfo_ibMenos).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.DialogProdutoMontagemInfo_ibMais).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.DialogProdutoMontagemInfo_lyExcluir).setOnClickListener(onClickListener);

        // For a sent line, the note row is dimmed and gets no listener, so taps on it do nothing.
        if (!montagemEnviada) {
            dialog.findViewById(R.id.DialogProdutoMontagemInfo_lyObservacao).setOnClickListener(onClickListener);
        } else {
            dialog.findViewById(R.id.DialogProdutoMontagemInfo_lyObservacao).setAlpha(0.5f);
        }

        // ONE_WAY copies the item's properties into the views' Text and never writes back.
        UiBinder.bind(cvMain, R.id.DialogProdutoMontagemInfo_tvProduto, "Text", pPedidoItem, "ProdutoDescricao", BindingMode.ONE_WAY);
        UiBinder.bind(cvMain, R.id.DialogProdutoMontagemInfo_tvGarcom, "Text", pPedidoItem, "VendedorFantasia", BindingMode.ONE_WAY);
        UiBinder.bind(cvMain, R.id.DialogProdutoMontagemInfo_tvQuantidade, "Text", pPedidoItem, "QuantidadeFormatada", BindingMode.ONE_WAY);

        // The chosen options are the item's MONTAGEM_REFEICAO garnishes, each with its option
        // number and price.
        LinearLayout lyOpcoes = (LinearLayout) cvMain.findViewById(R.id.DialogProdutoMontagemInfo_lyOpcoes);
        for (PedidoItemGuarnicaoGourmet opcao : pPedidoItem.getGuarnicoes()) {
            // Passing the parent with attachToRoot false gives the row its layout params from
            // lyOpcoes; addView attaches it below.
            View linha = LayoutInflater.from(pActivity).inflate(R.layout.lista_produto_combo_info_item, lyOpcoes, false);

            // The row layout is shared with the combo info list; here the product image is hidden,
            // and a null option leaves the caption empty, while option 2 reads "Opção 2".
            linha.findViewById(R.id.ListaProdutoComboInfoItem_ivProduto).setVisibility(View.GONE);
            ((TextView) linha.findViewById(R.id.ListaProdutoComboInfoItem_tvDescricao)).setText(opcao.getProdutoDescricao());
            ((TextView) linha.findViewById(R.id.ListaProdutoComboInfoItem_tvValor)).setText(GenericUtils.formatarValor(opcao.getValor()));
            ((TextView) linha.findViewById(R.id.ListaProdutoComboInfoItem_tvObservacao)).setText(opcao.getOpcao() == null ? "" : "Opção " + opcao.getOpcao());

            lyOpcoes.addView(linha);
        }

        // Shown only after every view is bound and every option row is added.
        dialog.show();
    }

    /**
     * Both quantity buttons use this message when the line was sent.
     */
    private void exibirMensagemMontagemEnviada(Activity pActivity) {
        Toast.makeText(pActivity, "Não é permitido alterar a quantidade, pois a montagem já foi enviada", Toast.LENGTH_SHORT).show();
    }

    /**
     * An unsent line is only removed from the order; a sent one is first deleted through
     * ExcluirProdutoEnviado, and removed locally (with a kitchen print of the deletion) only when
     * that succeeds.
     */
    private void excluir(final boolean pEnviada, final Activity pActivity, final Dialog pDialog, final PedidoGourmet pPedido, final PedidoItemGourmet pPedidoItem) {
        // Nothing below runs until the user confirms.
        FuncoesUteis.Confirmacao("Excluir", "Deseja realmente excluir a montagem?", pActivity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (!pEnviada) {
                        // Removing before dismissing makes onCloseDialog see the order without
                        // this line.
                        pPedido.RemoveItem(pPedidoItem);
                        pDialog.dismiss();
                        return;
                    }

                    // On failure, onErro only shows the message: the line stays in the order and
                    // the dialog stays open.
                    ExcluirProdutoEnviado.Execute(pActivity, new ExcluirProdutoEnviado.Listener() {
                        @Override
                        public void onSucesso() {
                            pPedido.RemoveItem(pPedidoItem);
                            pDialog.dismiss();

                            // The kitchen print of the deletion happens only when the host is
                            // PedidoVendaView; any other host gets just the local removal.
                            if (pActivity instanceof PedidoVendaView)
                                ((PedidoVendaView) pActivity).ImprimirCozinha(false, pPedidoItem.getId());
                        }

                        @Override
                        public void onErro(Exception pException) {
                            MensagemView.show(pActivity, FuncoesUteis.getExceptionMessage(pException), MensagemView.MensageTipo.ERRO);
                        }
                    }, pPedido.getId(), pPedidoItem.getId(), pPedidoItem.getProdutoInteger());
                } catch (Exception ex) {
                    // Catches exceptions thrown while starting the deletion, as opposed to those
                    // reported later through onErro.
                    MensagemView.show(pActivity, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
                }
            }
        }, null);
    }

    /**
     * Its single callback runs on every dismissal of the dialog.
     */
    public interface ProdutoMontagemInfoDialogListener {
        void onCloseDialog();
    }
}
