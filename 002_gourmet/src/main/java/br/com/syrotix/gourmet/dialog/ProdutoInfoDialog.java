/*
 * Shows a modal dialog for one order item, where the user can change its quantity, add a note,
 * pick side dishes or extras, or delete it. showDialog refuses to open while the dialog held in
 * the static sDialog is still showing; otherwise show builds the window, wires one shared click
 * listener to the controls and binds item properties to text views. An item that already has a
 * positive id counts as sent: its quantity, note, side-dish and extra edits are locked, and
 * deleting it first goes through ExcluirProdutoEnviado, then removes it locally and may request a
 * kitchen print. Every dismissal reports back through ProdutoInfoDialogListener.onCloseDialog.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import bindroid.BindingMode;
import bindroid.ui.UiBinder;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.controle.ExcluirProdutoEnviado;
import br.com.syrotix.gourmet.model.pedido.PedidoGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGourmet;
import br.com.syrotix.gourmet.model.produto.ProdutoGuarnicao;
import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet;
import br.com.syrotix.gourmet.view.PedidoVendaView;

import futura.android.application.br.ApplicationContext;
import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

public class ProdutoInfoDialog
{
    /**
     * Last dialog built by show, kept so showDialog can refuse to open another while it is
     * visible. It is replaced on each show and never set back to null.
     */
    private static Dialog sDialog;
    /**
     * Keeps the kitchen print after deleting a sent item to at most one request per dialog; show
     * resets it to false each time it builds a new dialog.
     */
    private static boolean isPrinting;

    private ProdutoInfoDialog() {

    }

    /**
     * Entry point; returns silently, opening nothing, when the previous dialog is still showing,
     * so a repeated tap cannot stack two dialogs.
     */
    public static void showDialog(Activity pActivity, final ProdutoInfoDialogListener pProdutoInfoDialogListener, PedidoGourmet pPedido, PedidoItemGourmet pPedidoItem) throws Exception
    {
        if(sDialog != null && sDialog.isShowing()){
            return;
        }

        new ProdutoInfoDialog().show(pActivity, pProdutoInfoDialogListener, pPedido, pPedidoItem);
    }

    private void show(final Activity pActivity, final ProdutoInfoDialogListener pProdutoInfoDialogListener, final PedidoGourmet pPedido, final PedidoItemGourmet pPedidoItem) throws Exception
    {
        Dialog dialog = new Dialog(pActivity, MobileApp.getInstance().getThemes());

        sDialog = dialog;
        isPrinting = false;

        // Android requires requestWindowFeature before setContentView, so these two calls must
        // keep this order.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_produto_info);
        dialog.setCanceledOnTouchOutside(false);
        // Also fires when executeExcluir dismisses the dialog, so the caller gets onCloseDialog
        // after a deletion as well as after a normal close.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface pDialogInterface)
            {
                pProdutoInfoDialogListener.onCloseDialog();
            }
        });

        // Semi-transparent black backdrop: alpha 150 out of 255 is roughly 59% opacity.
        ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
        colorDrawable.setAlpha(150);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

        CardView cvMain   = (CardView) dialog.findViewById(R.id.DialogProdutoInfo_cvMain);
        // A positive database id marks the item as already sent; a null or zero id means it exists
        // only in the local order.
        final boolean produtoEnviado = pPedidoItem.getId() != null && pPedidoItem.getId() > 0;

        // se o produto utilizar balança/peso, os botões de "+" e "-" abrem uma janela de input para o peso do produto
        final boolean produtoUtilizaBalanca = produtoUtilizaBalanca(pPedidoItem.getProdutoInteger());

        // One listener serves every control and dispatches on the view id; any exception thrown
        // inside is shown as an error message instead of escaping the click.
        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View pView)
            {
                try {
                    switch (pView.getId())
                    {
                        case R.id.DialogProdutoInfo_ibMenos:
                            if(produtoEnviado){
                                exibirMensagemProdutoEnviado(pActivity);
                            } else if(!produtoUtilizaBalanca) {
                                // The check uses the truncated integer, so 2 becomes 1 while 1
                                // stays 1; a quantity of 1.5 also reads as 1 and is left
                                // unchanged. Removing the item is done through the delete action,
                                // not by stepping down.
                                if(pPedidoItem.getQuantidade().intValue() > 1){
                                    pPedidoItem.setQuantidade(pPedidoItem.getQuantidade()-1);
                                }
                            } else {
                                // For products sold by weight, both minus and plus open the weight
                                // input instead of stepping by one.
                                setQuantidadeDecimal(pActivity, pPedidoItem);
                            }
                            break;
                        case R.id.DialogProdutoInfo_ibMais:
                            if(produtoEnviado){
                                exibirMensagemProdutoEnviado(pActivity);
                            } else if(!produtoUtilizaBalanca) {
                                pPedidoItem.setQuantidade(pPedidoItem.getQuantidade() + 1);
                            } else {
                                setQuantidadeDecimal(pActivity, pPedidoItem);
                            }
                            break;
                        case R.id.DialogProdutoInfo_ibQtdInput:
                            if(produtoEnviado){
                                exibirMensagemProdutoEnviado(pActivity);
                            } else {
                                // Opens the quantity editor seeded with the current quantity; the
                                // item changes only when ProdutoVendaDialog calls onSetQuantidade.
                                ProdutoVendaDialog.show(pActivity, pPedidoItem.getProdutoDescricao(), pPedidoItem.getQuantidade(), new ProdutoVendaDialog.ProdutoVendaDialogListener() {
                                    @Override
                                    public void onSetQuantidade(Float pQuantidade) {
                                        try {
                                            pPedidoItem.setQuantidade(pQuantidade);
                                        } catch (Exception ex){
                                            MensagemView.show(pActivity, "Ocorreu um erro ao inserir quantidade" + ex, MensagemView.MensageTipo.ERRO);
                                        }
                                    }
                                });
                            }
                            break;
                        case R.id.DialogProdutoInfo_lyObservacao:
                            new ProdutoObservacaoDialog();
                            ProdutoObservacaoDialog.showDialog(pActivity, pPedidoItem);
                            break;
                        case R.id.DialogProdutoInfo_lyExcluir:
                            // Delete stays reachable for sent items too; excluir chooses the local
                            // or the remote path from produtoEnviado.
                            excluir(produtoEnviado, pActivity, dialog, pPedido, pPedidoItem);
                            break;
                        case R.id.DialogProdutoInfo_lyGuarnicoes:
                            PedidoGuarnicaoDialog.showDialog(pActivity, pPedidoItem, ProdutoGuarnicao.ProdutoGuarnicaoTipo.GUARNICAO, null);
                            break;
                        case R.id.DialogProdutoInfo_lyAdicionais:
                            PedidoGuarnicaoDialog.showDialog(pActivity, pPedidoItem, ProdutoGuarnicao.ProdutoGuarnicaoTipo.ADICIONAL, null);
                            break;
                    }
                } catch (Exception ex) {
                    MensagemView.show(pActivity, "Erro: " + ex.getMessage(), MensagemView.MensageTipo.ERRO);
                }
            }
        };

        // These four controls are wired in every state because their handlers check produtoEnviado
        // themselves.
        dialog.findViewById(R.id.DialogProdutoInfo_ibMenos).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.DialogProdutoInfo_ibMais).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.DialogProdutoInfo_lyExcluir).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.DialogProdutoInfo_ibQtdInput).setOnClickListener(onClickListener);

        // Sent items get no note listener; the row is only faded to 50% so it looks disabled.
        if (!produtoEnviado) {
            dialog.findViewById(R.id.DialogProdutoInfo_lyObservacao).setOnClickListener(onClickListener);
        } else {
            dialog.findViewById(R.id.DialogProdutoInfo_lyObservacao).setAlpha(0.5f);
        }

        // Side dishes are offered only for an unsent item whose product has at least one;
        // otherwise the row is faded. The cast requires the item's product to be a
        // ProdutoLoockupGourmet.
        if (!produtoEnviado && ((ProdutoLoockupGourmet)pPedidoItem.getProduto()).getGuanicoes().size() > 0) {
            dialog.findViewById(R.id.DialogProdutoInfo_lyGuarnicoes).setOnClickListener(onClickListener);
        } else {
            dialog.findViewById(R.id.DialogProdutoInfo_lyGuarnicoes).setAlpha(0.5f);
        }

        // Same rule as side dishes, applied to the product's list of extras.
        if (!produtoEnviado && ((ProdutoLoockupGourmet)pPedidoItem.getProduto()).getAdicionais().size() > 0) {
            dialog.findViewById(R.id.DialogProdutoInfo_lyAdicionais).setOnClickListener(onClickListener);
        } else {
            dialog.findViewById(R.id.DialogProdutoInfo_lyAdicionais).setAlpha(0.5f);
        }

        // Produto
        UiBinder.bind(cvMain, R.id.DialogProdutoInfo_tvProduto, "Text", pPedidoItem, "ProdutoDescricao", BindingMode.ONE_WAY);
        UiBinder.bind(cvMain, R.id.DialogProdutoInfo_tvDescricaoPrato, "Text", pPedidoItem, "ProdutoDescricaoPrato", BindingMode.ONE_WAY);
        UiBinder.bind(cvMain, R.id.DialogProdutoInfo_tvGarcom, "Text", pPedidoItem, "VendedorFantasia", BindingMode.ONE_WAY);
        // Each binding ties a named property of the item to the Text of a view inside cvMain, one
        // way, from the item to the view.
        UiBinder.bind(cvMain, R.id.DialogProdutoInfo_tvQuantidade, "Text", pPedidoItem, "QuantidadeFormatada", BindingMode.ONE_WAY);

        dialog.show();
    }

    public interface OnProdutoExcluido {
        void imprimir();
    }

    /**
     * Asks for confirmation first, and the cancel button does nothing. On confirmation an unsent
     * item is removed only locally, while a sent one must first be cancelled through
     * ExcluirProdutoEnviado. Errors from either path are shown as messages and leave the dialog
     * open.
     */
    private void excluir(final boolean pProdutoEnviado, final Activity pActivity, final Dialog pDialog, final PedidoGourmet pPedido, final PedidoItemGourmet pPedidoItem) {
        FuncoesUteis.Confirmacao("Excluir", "Deseja realmente excluir o produto?", pActivity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if(!pProdutoEnviado)
                        executeExcluir(pDialog, pPedido, pPedidoItem);
                    else
                        executeExcluirEnviado(pActivity, pDialog, pPedido, pPedidoItem);
                } catch (Exception ex) {
                    MensagemView.show(pActivity, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
                }
            }
        }, null);
    }

    /**
     * Sends the order id, the item id and the product id to ExcluirProdutoEnviado. Only on success
     * is the item removed and the dialog dismissed; then, if the host is a PedidoVendaView, a
     * kitchen print is requested for the deleted item's id, at most once per dialog because of
     * isPrinting. On error the item stays in the order and the dialog stays open.
     */
    private void executeExcluirEnviado(final Activity pActivity, final Dialog pDialog, final PedidoGourmet pPedido, final PedidoItemGourmet pPedidoItem) throws Exception {
        ExcluirProdutoEnviado.Execute(pActivity, new ExcluirProdutoEnviado.Listener() {
            @Override
            public void onSucesso() {
                executeExcluir(pDialog, pPedido, pPedidoItem);

                if(pActivity instanceof PedidoVendaView){
                    if(!isPrinting){
                        isPrinting = true;
                        ((PedidoVendaView)pActivity).ImprimirCozinha(false, pPedidoItem.getId());
                    }
                }
            }

            @Override
            public void onErro(Exception pException) {
                MensagemView.show(pActivity, FuncoesUteis.getExceptionMessage(pException), MensagemView.MensageTipo.ERRO);
            }
        }, pPedido.getId(), pPedidoItem.getId(), pPedidoItem.getProdutoInteger());
    }

    /**
     * Removes the item from the order before dismissing; the dismissal in turn triggers
     * onCloseDialog.
     */
    private void executeExcluir(Dialog pDialog, PedidoGourmet pPedido, PedidoItemGourmet pPedidoItem) {
        pPedido.RemoveItem(pPedidoItem);
        pDialog.dismiss();
    }

    private void exibirMensagemProdutoEnviado(Activity pActivity) {
        Toast.makeText(pActivity, "Não é permitido alterar a quantidade, pois o produto já foi enviado", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens a decimal input titled with the product description. A value of 0 is ignored and the
     * weight stays as it was; any other value replaces the quantity, e.g. 0.35 sets the quantity
     * to 0.35.
     */
    private void setQuantidadeDecimal(final Activity pActivity, final PedidoItemGourmet pPedidoItem){
        final InputDialog dialog = new InputDialog();
        dialog.ShowDialog(pActivity, "Peso: " + pPedidoItem.getProduto().getDescricao(), InputDialog.InputDialogType.DECIMAL, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if(dialog.getValueDecimal() != 0){
                        pPedidoItem.setQuantidade(dialog.getValueDecimal());
                    }
                } catch (Exception ex) {
                    MensagemView.show(pActivity, "Erro:" + FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
                }
            }
        });
    }

    /**
     * Two lookups: the product row gives its unit id from fk_produto_unidade, then that unit row
     * gives its utiliza_balanca flag. Returns true only when the flag is "S" in either case; a
     * missing unit or flag gives false. pProdutoId must not be null, since toString is called on
     * it.
     */
    private boolean produtoUtilizaBalanca(Integer pProdutoId) throws Exception{
        String idUn = BaseDados.getInstance().getLoockup(pProdutoId.toString(), "produto", "_id", "fk_produto_unidade", null);
        if(idUn != null){
            String utilizaBalanca = BaseDados.getInstance().getLoockup(idUn.trim(), "produto_unidade", "_id", "utiliza_balanca", null);
            if(utilizaBalanca != null && utilizaBalanca.equalsIgnoreCase("S")){
                return true;
            }
        }

        return false;
    }

    /**
     * Loads the product's main photo, the row with principal = 'S', sized to 50 dp square, e.g.
     * 100 px at density 2.0. Hides the view when there is no photo path or when resizing returns
     * null.
     */
    private void carregarImagem(Activity pActivity, int pProdutoId, ImageView pImageView) throws Exception
    {
        String foto = BaseDados.getInstance().getLoockup(String.valueOf(pProdutoId), "produto_imagem", "fk_produto", "foto", "principal = 'S'");

        if(foto == null || foto.trim().equalsIgnoreCase("")){
            pImageView.setVisibility(View.GONE);
            return;
        }

        final float scale = ApplicationContext.get().getResources().getDisplayMetrics().density;
        int pixels = (int) (scale * 50.0f);

        Bitmap bitmapFotoCarregada = FuncoesUteis.getImagemRedimensionada(foto, pixels, pixels);
        if(bitmapFotoCarregada == null){
            pImageView.setVisibility(View.GONE);
            return;
        }

        pImageView.setImageDrawable(getImage(pActivity, bitmapFotoCarregada));
    }

    /**
     * Crops the centred square and then makes it circular. For a 200x120 image the x offset is 100
     * - 60 = 40, giving a 120x120 crop; a 120x200 image gets a y offset of 40 instead.
     */
    private RoundedBitmapDrawable getImage(Activity pActivity, Bitmap pImage){
        Bitmap imageRedonda;

        // faz um recorte na imagem para deixar quadrado (requisito caso queira deixar redonda)
        if(pImage.getWidth() >= pImage.getHeight()){

            imageRedonda = Bitmap.createBitmap(
                    pImage,
                    pImage.getWidth()/2 - pImage.getHeight()/2,
                    0,
                    pImage.getHeight(),
                    pImage.getHeight()
            );

        } else {
            imageRedonda = Bitmap.createBitmap(
                    pImage,
                    0,
                    pImage.getHeight()/2 - pImage.getWidth()/2,
                    pImage.getWidth(),
                    pImage.getWidth()
            );
        }

        // Define o Bitmap em formato circular e antserrilhado
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(pActivity.getResources(), imageRedonda);
        roundedBitmapDrawable.setCircular(true);
        roundedBitmapDrawable.setAntiAlias(true);

        return roundedBitmapDrawable;
    }

    /**
     * Implemented by the caller; it is invoked from the dismiss listener each time the dialog
     * closes.
     */
    public interface ProdutoInfoDialogListener
    {
        void onCloseDialog();
    }
}
