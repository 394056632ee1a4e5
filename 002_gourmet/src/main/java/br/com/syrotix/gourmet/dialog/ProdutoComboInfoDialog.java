/*
 * Shows a modal dialog for one combo in an order, built from a list of order items whose first
 * entry stands for the whole combo. The static showDialog creates an instance, which wires the
 * quantity buttons, the delete action and a RecyclerView of the combo's items, each with its
 * description, value, note and image. Quantity changes are applied to every item at once and are
 * blocked once the combo has a positive id, which marks it as sent. Deleting asks for
 * confirmation, then removes the items locally or, for a sent combo, first runs the remote
 * deletion. Every dismissal calls the caller's listener.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bindroid.BindingMode;
import bindroid.ui.UiBinder;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.controle.ExcluirProdutoEnviado;
import br.com.syrotix.gourmet.model.pedido.PedidoGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGourmet;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.utils.GenericUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class ProdutoComboInfoDialog implements Dialog.OnDismissListener {
    private Activity mActivity;
    /**
     * Static so that showDialog can refuse a second dialog while one is open, and so that
     * onDismiss can reach the dialog's views.
     */
    private static Dialog sDialog;

    private ProdutoComboInfoDialog() {
        super();
    }

    /**
     * Returns without doing anything while an earlier dialog is still showing, so repeated taps
     * open at most one dialog.
     */
    public static void showDialog(Activity pActivity, ProdutoComboInfoDialogListener pProdutoInfoDialogListener, PedidoGourmet pPedido, ArrayList<PedidoItemGourmet> pPedidoItens) throws Exception {
        if (sDialog != null && sDialog.isShowing()) {
            return;
        }

        ProdutoComboInfoDialog produtoInfoDialog = new ProdutoComboInfoDialog();
        produtoInfoDialog.show(pActivity, pProdutoInfoDialogListener, pPedido, pPedidoItens);
    }

    /**
     * pItens must hold at least one item, because several steps read pItens.get(0) without
     * checking. The list is shared with the adapter and changed in place.
     */
    private void show(final Activity pActivity, final ProdutoComboInfoDialogListener pProdutoInfoDialogListener, final PedidoGourmet pPedido, final ArrayList<PedidoItemGourmet> pItens) throws Exception {
        final Dialog dialog = new Dialog(pActivity, MobileApp.getInstance().getThemes());
        sDialog = dialog;
        mActivity = pActivity;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_produto_combo_info);
        dialog.setCanceledOnTouchOutside(false);
        // Runs on every dismissal, including the one that executeExcluir triggers after a delete,
        // so the caller is notified whether or not the combo was removed.
        dialog.setOnDismissListener(new Dialog.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                pProdutoInfoDialogListener.onCloseDialog();
            }
        });

        // The alpha of 150 out of 255 gives a partly see-through black window background that dims
        // the screen behind the card.
        ColorDrawable cd = new ColorDrawable(Color.BLACK);
        cd.setAlpha(150);

        dialog.getWindow().setBackgroundDrawable(cd);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

        final CardView cardMain = dialog.findViewById(R.id.DialogProdutoComboInfo_cvMain);

        final PedidoItemGourmet itemCombo = pItens.get(0);

        // Computed once when the dialog opens, so the buttons behave the same for the dialog's
        // whole lifetime. A null or zero id counts as not yet sent.
        final boolean comboEnviado = (itemCombo.getId() != null && itemCombo.getId() > 0);

        // One listener serves all three controls and picks the action by view id. Any exception is
        // shown to the user as an error message, not propagated.
        View.OnClickListener onBotoesClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    switch (v.getId()) {
                        case R.id.DialogProdutoComboInfo_ibMenos:
                            if (comboEnviado) {
                                exibirMensagemComboEnviadoQuantidade(pActivity);
                            } else if (pItens.get(0).getQuantidade().intValue() > 1) {
                                for (int i = 0; i < pItens.size(); i++) {
                                    pItens.get(i).setQuantidade(pItens.get(i).getQuantidade() - 1);
                                }
                            }
                            break;
                        case R.id.DialogProdutoComboInfo_ibMais:
                            if (comboEnviado) {
                                exibirMensagemComboEnviadoQuantidade(pActivity);
                            } else {
                                // Each item in the combo is incremented together so their
                                // quantities stay equal. This button has no upper limit.
                                for (int i = 0; i < pItens.size(); i++) {
                                    pItens.get(i).setQuantidade(pItens.get(i).getQuantidade() + 1);
                                }
                            }

                            break;
                        case R.id.DialogProdutoComboInfo_lyExcluir:
                            excluir(comboEnviado, dialog, pPedido, pItens);
                            break;
                    }
                } catch (Exception error) {
                    MensagemView.show(pActivity, "Erro: " + error.getMessage(), MensagemView.MensageTipo.ERRO);
                }
            }
        };

        dialog.findViewById(R.id.DialogProdutoComboInfo_ibMenos).setOnClickListener(onBotoesClickListener);
        dialog.findViewById(R.id.DialogProdutoComboInfo_ibMais).setOnClickListener(onBotoesClickListener);
        dialog.findViewById(R.id.DialogProdutoComboInfo_lyExcluir).setOnClickListener(onBotoesClickListener);

        // The waiter and quantity labels are bound one-way to the first item, which represents the
        // combo.
        PedidoItemGourmet itemBinding = pItens.get(0);

        UiBinder.bind(cardMain, R.id.DialogProdutoComboInfo_tvGarcom, "Text", itemBinding, "VendedorFantasia", BindingMode.ONE_WAY);
        UiBinder.bind(cardMain, R.id.DialogProdutoComboInfo_tvQuantidade, "Text", itemBinding, "QuantidadeFormatada", BindingMode.ONE_WAY);

        RecyclerView rvItens = (RecyclerView) cardMain.findViewById(R.id.DialogProdutoComboInfo_rvItens);

        // The adapter receives the same list the buttons change, so it displays the current item
        // objects.
        rvItens.setAdapter(new OpcaoItemAdapter(pItens));
        rvItens.setLayoutManager(new LinearLayoutManager(mActivity));

        dialog.show();
    }

    private void exibirMensagemComboEnviadoQuantidade(Activity pActivity) {
        Toast.makeText(pActivity, "Não é permitido alterar a quantidade, pois o combo já foi enviado", Toast.LENGTH_SHORT).show();
    }

    private void exibirMensagemComboEnviadoObservacao(Activity pActivity) {
        Toast.makeText(pActivity, "Não é permitido alterar a observacao, pois o combo já foi enviado", Toast.LENGTH_SHORT).show();
    }

    /**
     * Both paths wait for the user to confirm. The sent flag decides whether only local removal is
     * needed or the remote deletion must run first.
     */
    private void excluir(final boolean pComboEnviado, final Dialog pDialog, final PedidoGourmet pPedido, final ArrayList<PedidoItemGourmet> pItens) {
        FuncoesUteis.Confirmacao("Excluir", "Deseja realmente excluir o combo?", mActivity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (!pComboEnviado) {
                        executeExcluir(pDialog, pPedido, pItens);
                    } else {
                        executeExcluirEnviado(pDialog, pPedido, pItens);
                    }
                } catch (Exception error) {
                    MensagemView.show(mActivity, FuncoesUteis.getExceptionMessage(error), MensagemView.MensageTipo.ERRO);
                }
            }
        }, null);
    }

    /**
     * Removes each combo item from the order, then dismisses the dialog, which in turn fires the
     * caller's onCloseDialog.
     */
    private void executeExcluir(Dialog pDialog, PedidoGourmet pPedido, ArrayList<PedidoItemGourmet> pItens) {
        for (int i = 0; i < pItens.size(); i++) {
            pPedido.RemoveItem(pItens.get(i));
        }

        pDialog.dismiss();
    }

    /**
     * Sends the order id, the first item's id as the combo id, and the product ids of all items.
     * The items are removed locally only in onSucesso. An error leaves the order unchanged and
     * just shows the message.
     */
    private void executeExcluirEnviado(final Dialog pDialog, final PedidoGourmet pPedido, final ArrayList<PedidoItemGourmet> pItens) throws Exception {
        ExcluirProdutoEnviado.Execute(mActivity, new ExcluirProdutoEnviado.Listener() {
            @Override
            public void onSucesso() {
                executeExcluir(pDialog, pPedido, pItens);
            }

            @Override
            public void onErro(Exception pError) {
                MensagemView.show(mActivity, FuncoesUteis.getExceptionMessage(pError), MensagemView.MensageTipo.ERRO);
            }
        }, pPedido.getId(), pItens.get(0).getId(), getItensProdutosIds(pItens));
    }

    /**
     * toArray() returns Object[], so Arrays.copyOf with Integer[].class is used to produce a typed
     * array; items for products 10 and 20 give [10, 20].
     */
    private Integer[] getItensProdutosIds(ArrayList<PedidoItemGourmet> pItens) {
        ArrayList<Integer> ids = new ArrayList<>();

        for (int i = 0; i < pItens.size(); i++) {
            ids.add(pItens.get(i).getProdutoInteger());
        }

        return Arrays.copyOf(ids.toArray(), ids.toArray().length, Integer[].class);
    }

    @Override
    public void onDismiss(DialogInterface pDialog) {
        CardView cvMain = sDialog.findViewById(R.id.DialogProdutoComboInfo_cvMain);
        RecyclerView rvItens = ((RecyclerView) cvMain.findViewById(R.id.DialogProdutoComboInfo_rvItens));
        RecyclerView.Adapter adapter = rvItens.getAdapter();
        adapter.notifyDataSetChanged();
    }

    public interface ProdutoComboInfoDialogListener {
        void onCloseDialog();
    }

    /**
     * Draws one card per combo item from the shared list, and starts note editing when a card is
     * clicked.
     */
    private class OpcaoItemAdapter extends RecyclerView.Adapter<OpcaoItemAdapter.ViewHolder> {
        private ArrayList<PedidoItemGourmet> mItens;

        public OpcaoItemAdapter(ArrayList<PedidoItemGourmet> pItens) {
            mItens = pItens;
        }

        @Override
        public OpcaoItemAdapter.ViewHolder onCreateViewHolder(ViewGroup pParent, int viewType) {
            CardView cardView = (CardView) LayoutInflater.from(pParent.getContext()).inflate(R.layout.lista_produto_combo_info_item, pParent, false);

            return new ViewHolder(cardView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder pViewHolder, int pPosition) {
            final PedidoItemGourmet item = mItens.get(pPosition);

            // The position is stored on the holder so that a later image load can tell whether the
            // holder has since been reused for another row.
            pViewHolder.mPosition = pPosition;
            CardView cardView = pViewHolder.mCardView;

            TextView tvDescricao = cardView.findViewById(R.id.ListaProdutoComboInfoItem_tvDescricao);
            TextView tvValor = cardView.findViewById(R.id.ListaProdutoComboInfoItem_tvValor);
            TextView tvObservacao = cardView.findViewById(R.id.ListaProdutoComboInfoItem_tvObservacao);

            tvDescricao.setText(item.getProduto().getDescricao());
            tvValor.setText(GenericUtils.formatarValor(item.getUnitValor()));
            tvObservacao.setText(item.getObservacao());

            // The image view is looked up again on every bind and stored in the holder for
            // setImagem and its background task.
            pViewHolder.mImageView = cardView.findViewById(R.id.ListaProdutoComboInfoItem_ivProduto);

            setImagem(pViewHolder, pPosition, item.getProduto().getId());

            pViewHolder.mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View pView) {
                    try {
                        // Items that already have a positive id were sent, so their notes are
                        // locked.
                        if (item.getId() != null && item.getId() > 0) {
                            exibirMensagemComboEnviadoObservacao(mActivity);
                            return;
                        }

                        // The click is refused for a sent item. Otherwise it opens the note dialog
                        // for that item, with this dialog as the listener. Failures are rethrown
                        // unchecked instead of being shown.
                        new ProdutoObservacaoDialog();
                        ProdutoObservacaoDialog.showDialog(mActivity, item, ProdutoComboInfoDialog.this);
                    } catch (Exception error) {
                        throw new RuntimeException(error);
                    }
                }
            });
        }

        /**
         * The view is hidden first so a recycled holder does not briefly show the previous row's
         * picture. When there is no photo, it shows a half-transparent placeholder right away.
         * Otherwise it decodes a rounded image in the background.
         */
        private void setImagem(final ViewHolder pViewHolder, final int pPosition, final int idProduto) {
            final String foto = getFoto(idProduto);

            pViewHolder.mImageView.setVisibility(View.GONE);

            if (foto == null || foto.trim().equals("")) {
                pViewHolder.mImageView.setImageResource(R.drawable.ic_foto_produto);
                pViewHolder.mImageView.setAlpha(0.5f);
                pViewHolder.mImageView.setVisibility(View.VISIBLE);
            } else {
                AsyncTask<ViewHolder, Void, Drawable> asyncTask = new AsyncTask<ViewHolder, Void, Drawable>() {
                    private ViewHolder mViewHolder;

                    @Override
                    protected Drawable doInBackground(ViewHolder... pViewHolders) {
                        mViewHolder = pViewHolders[0];

                        return FuncoesUteis.getImagemArredondada(foto, mActivity.getResources());
                    }

                    @Override
                    protected void onPostExecute(Drawable pDrawable) {
                        super.onPostExecute(pDrawable);

                        // Applies the image only if the holder still shows the row it was started
                        // for. If a holder started loading for position 2 and was rebound to 5,
                        // mPosition is 5, not 2, and the result is dropped.
                        if (mViewHolder.mPosition == pPosition) {
                            pViewHolder.mImageView.setAlpha(1f);
                            pViewHolder.mImageView.setVisibility(View.VISIBLE);
                            mViewHolder.mImageView.setImageDrawable(pDrawable);

                            // Fades the image in with the platform's standard fade_in animation.
                            Animation animation = AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_in);
                            mViewHolder.mImageView.startAnimation(animation);
                        }
                    }
                };

                asyncTask.execute(pViewHolder);
            }
        }

        private String getFoto(int idProduto) {
            try {
                // Looks up the product's main image, the row with principal = 'S', keyed by
                // fk_produto. It prefers foto_low and falls back to foto.
                return BaseDados.getInstance().getLoockup(String.valueOf(idProduto), "produto_imagem", "fk_produto", "coalesce(foto_low, foto)foto", "principal = 'S'");
            } catch (Exception error) {
                // A failed lookup is only logged. The method then returns null, which setImagem
                // treats as having no photo.
                Log.e(getClass().getSimpleName(), "getFoto", error);
            }

            return null;
        }

        @Override
        public int getItemCount() {
            return mItens.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public CardView mCardView;
            /**
             * Set on each bind and compared in onPostExecute to discard image loads meant for an
             * earlier row.
             */
            public int mPosition;
            public ImageView mImageView;

            public ViewHolder(CardView pCardView) {
                super(pCardView);

                mCardView = pCardView;
            }
        }
    }
}
