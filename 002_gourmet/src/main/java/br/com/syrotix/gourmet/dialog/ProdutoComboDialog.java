/*
 * Shows a modal dialog that walks the user through a combo product's options one at a time,
 * collecting one chosen item per option and passing the collected list to a listener after the
 * last option. showDialog builds a fresh instance unless the shared static dialog is already
 * showing; show loads the combo by id, sets up the window and starts at option 0. setOpcao either
 * auto-picks the single item of an obligatory option and moves on, or rebinds the header texts and
 * swaps the list of one shared adapter. avancarOpcao and voltarOpcao move the index mOpcaoAtual
 * forward or back, and voltarOpcao removes the items of options it steps over. Item rows load
 * their photo in an AsyncTask and apply it only if the holder still shows the same position.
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
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bindroid.BindingMode;
import bindroid.ui.UiBinder;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.model.produto.ProdutoCombo;
import br.com.syrotix.gourmet.model.produto.ProdutoComboOpcao;
import br.com.syrotix.gourmet.model.produto.ProdutoComboOpcaoItem;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.util.br.FuncoesUteis;

import melbeTec.utils.GenericUtils;

import java.util.ArrayList;

public class ProdutoComboDialog {
    /**
     * Shared by all instances, so the guard in showDialog can see a dialog opened by an earlier
     * call.
     */
    private static Dialog sDialog;
    private ProdutoCombo mProdutoCombo;
    private Activity mActivity;
    private ProdutoComboListener mListener;
    private Dialog mDialog;
    /**
     * Chosen items in option order; the same list object is handed to the listener when the last
     * option is passed.
     */
    private final ArrayList<ProdutoComboOpcaoItem> mItens = new ArrayList<>();
    /**
     * Index into mProdutoCombo.getOpcoes() of the option on screen; only avancarOpcao and
     * voltarOpcao change it.
     */
    private int mOpcaoAtual = 0;

    public interface ProdutoComboListener {
        void onSelectCombo(ArrayList<ProdutoComboOpcaoItem> selectedItems);
    }

    private ProdutoComboDialog() {
    }

    /**
     * Returns without calling the listener when a dialog is already showing; exceptions from
     * loading the combo reach the caller.
     */
    public static void showDialog(Activity activity, int idProdutoCombo, ProdutoComboListener listener) throws Exception {
        if (sDialog != null && sDialog.isShowing())
            return;
        new ProdutoComboDialog().show(activity, idProdutoCombo, listener);
    }

    private void show(Activity activity, int idProdutoCombo, ProdutoComboListener listener) throws Exception {
        sDialog = mDialog = new Dialog(activity, MobileApp.getInstance().getThemes());

        mActivity = activity;
        mListener = listener;

        // The combo must be loaded before iniciarComponentes, which reads its options and
        // description.
        mProdutoCombo = new ProdutoCombo();
        mProdutoCombo.carregarProdutoCombo(idProdutoCombo);

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_produto_combo);
        mDialog.setCanceledOnTouchOutside(false);

        ColorDrawable clrDrawable = new ColorDrawable(Color.BLACK);
        // Alpha 150 of 255 gives a backdrop of black at about 59% opacity.
        clrDrawable.setAlpha(150);
        mDialog.getWindow().setBackgroundDrawable(clrDrawable);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        iniciarComponentes();
        setFoto();
        mDialog.show();
        // Runs after show. If every option is obligatory with one item, the chain of auto-advances
        // reaches the listener and dismiss without any input.
        setOpcao(mOpcaoAtual);
    }

    private void iniciarComponentes() {
        View vMain = mDialog.findViewById(R.id.DialogProdutoCombo_cvMain);
        UiBinder.bind(vMain, R.id.DialogProdutoCombo_tvDescricaoCombo, "Text", mProdutoCombo, "Descricao", BindingMode.ONE_WAY);
        RecyclerView rvItens = (RecyclerView) vMain.findViewById(R.id.DialogProdutoCombo_rvItens);
        // The adapter is created once with option 0's items; setOpcao later swaps its list instead
        // of building a new adapter.
        rvItens.setAdapter(new OpcaoItemAdapter(mProdutoCombo.getOpcoes().get(mOpcaoAtual).getItens()));
        rvItens.setLayoutManager(new LinearLayoutManager(mActivity));

        vMain.findViewById(R.id.DialogProdutoCombo_ibVoltar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voltarOpcao();
            }
        });

        vMain.findViewById(R.id.DialogProdutoCombo_ibProximo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an optional option can be skipped without adding an item. For other options
                // the user is asked to confirm, and confirming dismisses the dialog without
                // calling the listener.
                if (mProdutoCombo.getOpcoes().get(mOpcaoAtual).getTipo() == ProdutoComboOpcao.OpcaoTipo.OPCIONAL) {
                    avancarOpcao();
                } else {
                    FuncoesUteis.Confirmacao("Cancelar", "Esta opção é obrigatória.\nDeseja cancelar a inclusão do combo?", mActivity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mDialog.dismiss();
                        }
                    }, null);
                }
            }
        });
    }

    private void setFoto() {
        String imagem = mProdutoCombo.getFotoLow();
        // Uses the low-resolution photo unless it is null or blank, in which case it falls back to
        // the full photo.
        Drawable drawable = FuncoesUteis.getImagemArredondada((imagem == null || imagem.trim().equals(""))
                ? mProdutoCombo.getFoto() : imagem, mActivity.getResources());
        ImageView ivProduto = (ImageView) mDialog.findViewById(R.id.DialogProdutoCombo_ivCombo);

        if (drawable != null) {
            ivProduto.setImageDrawable(drawable);
        } else {
            // When no drawable comes back, the combo image is hidden.
            ivProduto.setVisibility(View.GONE);
        }
    }

    private void setOpcao(int posicao) {
        ProdutoComboOpcao opcao = mProdutoCombo.getOpcoes().get(posicao);
        ProdutoComboOpcao.OpcaoTipo tipo = opcao.getTipo();;

        // An obligatory option with exactly one item is never shown: the item is added and the
        // next option follows. Consecutive options of this kind recurse through avancarOpcao.
        if (tipo == ProdutoComboOpcao.OpcaoTipo.OBRIGATORIO && opcao.getItens().size() == 1) {
            mItens.add(opcao.getItens().get(0));
            avancarOpcao();
            return;
        }

        View vMain = mDialog.findViewById(R.id.DialogProdutoCombo_cvMain);
        // The header texts are rebound to the new option on each call.
        UiBinder.bind(vMain, R.id.DialogProdutoCombo_tvOpcao, "Text", opcao, "OpcaoFormatada", BindingMode.ONE_WAY);
        UiBinder.bind(vMain, R.id.DialogProdutoCombo_tvDescricaoOpcao, "Text", opcao, "Descricao", BindingMode.ONE_WAY);
        UiBinder.bind(vMain, R.id.DialogProdutoCombo_tvTipo, "Text", opcao, "TipoString", BindingMode.ONE_WAY);

        RecyclerView rvItens = (RecyclerView) vMain.findViewById(R.id.DialogProdutoCombo_rvItens);
        OpcaoItemAdapter adapter = (OpcaoItemAdapter) rvItens.getAdapter();
        // Replacing the adapter's list field directly and then calling notifyDataSetChanged
        // rebuilds the rows for the new option.
        adapter.mItens = opcao.getItens();
        adapter.notifyDataSetChanged();

        // INVISIBLE rather than GONE keeps the button's space in the layout.
        mDialog.findViewById(R.id.DialogProdutoCombo_ibVoltar).setVisibility(isVoltarVisible(posicao) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Back is offered only if some earlier option was actually shown to the user: an optional one,
     * or an obligatory one with more than one item. Example: options [obligatory with 1 item,
     * optional] at position 1 gives false, since the only earlier option was auto-picked.
     */
    private boolean isVoltarVisible(int posicao) {
        if (posicao == 0) {
            return false;
        }

        for (int p = posicao - 1; p >= 0; p--) {
            ProdutoComboOpcao opc = mProdutoCombo.getOpcoes().get(p);
            if (opc.getTipo() == ProdutoComboOpcao.OpcaoTipo.OPCIONAL || (opc.getTipo() == ProdutoComboOpcao.OpcaoTipo.OBRIGATORIO && opc.getItens().size() > 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example with 3 options: at index 1, 2 < 3, so option 2 is shown; at index 2, 3 < 3 fails, so
     * the listener gets mItens and the dialog closes.
     */
    private void avancarOpcao() {
        if (mOpcaoAtual + 1 < mProdutoCombo.getOpcoes().size()) {
            setOpcao(++mOpcaoAtual);
        } else {
            if (mListener != null) {
                mListener.onSelectCombo(mItens);
            }
            mDialog.dismiss();
        }
    }

    private void voltarOpcao() {
        // Walks back from the previous option and stops at the first one the user picks on, using
        // the same rule as isVoltarVisible. If none is found, the loop ends at index 0. Example:
        // at index 3 with option 2 obligatory with one item and option 1 optional, it drops both
        // options' items and shows option 1 again.
        for (int o = mOpcaoAtual - 1; o >= 0; o--) {
            ProdutoComboOpcao opc = mProdutoCombo.getOpcoes().get(o);
            // Each option stepped back over drops its own item, if it has one: a skipped optional
            // option has none. Obligatory options with one item were auto-added by setOpcao, so
            // they are dropped too while walking back, until an option the user chose on is reached.
            mItens.removeAll(opc.getItens());

            mOpcaoAtual = o;
            if (opc.getTipo() == ProdutoComboOpcao.OpcaoTipo.OPCIONAL || (opc.getTipo() == ProdutoComboOpcao.OpcaoTipo.OBRIGATORIO && opc.getItens().size() > 1)) {
                break;
            }
        }
        setOpcao(mOpcaoAtual);
    }

    /**
     * Each tap adds exactly one item and moves on, so mItens gains one entry per option chosen.
     */
    private void onItemClick(ProdutoComboOpcaoItem item) {
        mItens.add(item);
        avancarOpcao();
    }

    /**
     * One instance serves every option; setOpcao assigns its mItens and refreshes it.
     */
    private class OpcaoItemAdapter extends RecyclerView.Adapter<OpcaoItemAdapter.ViewHolder> {
        private ArrayList<ProdutoComboOpcaoItem> mItens;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public CardView mCardView;
            public ImageView mImageView;
            /**
             * The position this holder was last bound to; the image task compares it to detect
             * recycling.
             */
            public int mPosition;

            public ViewHolder(CardView card) {
                super(card);
                mCardView = card;
            }
        }

        public OpcaoItemAdapter(ArrayList<ProdutoComboOpcaoItem> itens) {
            mItens = itens;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            CardView cardView = (CardView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lista_produto_combo_item, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(cardView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            // Captured as final so the click listener passes this exact item.
            final ProdutoComboOpcaoItem item = mItens.get(position);
            viewHolder.mPosition = position;

            TextView tvDescr = (TextView) viewHolder.mCardView.findViewById(R.id.ListaProdutoComboItem_tvDescricao);
            TextView tvVlrAdic = (TextView) viewHolder.mCardView.findViewById(R.id.ListaProdutoComboItem_tvValorAdicional);
            LinearLayout llVlrAdic = (LinearLayout) viewHolder.mCardView.findViewById(R.id.ListaProdutoComboItem_lyValorAdicional);

            tvDescr.setText(item.getProduto().getDescricao());
            // The extra-price row appears only for positive values; INVISIBLE keeps its space for
            // zero or negative values.
            if (item.getValorAdicional() > 0) {
                tvVlrAdic.setText(GenericUtils.formatarValor(item.getValorAdicional()));
                llVlrAdic.setVisibility(View.VISIBLE);
            } else {
                llVlrAdic.setVisibility(View.INVISIBLE);
            }

            // Imagem
            viewHolder.mImageView = (ImageView) viewHolder.mCardView.findViewById(R.id.ListaProdutoComboItem_ivProduto);
            setImagem(viewHolder, position, item.getProduto().getId());

            viewHolder.mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(item);
                }
            });
        }

        /**
         * The image is hidden first, so a recycled holder does not show its previous picture while
         * the new one loads. Without a photo, a placeholder is shown at half opacity.
         */
        private void setImagem(final ViewHolder pViewHolder, final int pPosition, int idProduto) {
            // The database lookup runs on the calling thread; only getImagemArredondada is moved
            // into the background task.
            final String foto = getFoto(idProduto);
            pViewHolder.mImageView.setVisibility(View.GONE);

            if (foto != null && !foto.trim().equals("")) {
                // Faz as chamadas mais pesadas em uma Thread separada
                new AsyncTask<ViewHolder, Void, Drawable>() {
                    private ViewHolder mViewHolder;

                    @Override
                    protected Drawable doInBackground(ViewHolder... params) {
                        mViewHolder = params[0];
                        // Recupera a imagem
                        return FuncoesUteis.getImagemArredondada(foto, mActivity.getResources());
                    }

                    @Override
                    protected void onPostExecute(Drawable pDrawable) {
                        super.onPostExecute(pDrawable);
                        // Só preenche a imagem se a posição for a mesma, a view não pode ser reciclada
                        if (mViewHolder.mPosition == pPosition) {
                            // Alpha is reset to full because the placeholder branch may have left
                            // this recycled view at 0.5.
                            pViewHolder.mImageView.setAlpha(1.0F);
                            pViewHolder.mImageView.setVisibility(View.VISIBLE);
                            // Preenche a imagem
                            mViewHolder.mImageView.setImageDrawable(pDrawable);

                            // Inicia uma animação de fade_in
                            mViewHolder.mImageView.startAnimation(AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_in));
                        }
                    }
                }.execute(pViewHolder);
            } else {
                pViewHolder.mImageView.setImageResource(R.drawable.ic_foto_produto);
                pViewHolder.mImageView.setAlpha(0.5f);
                pViewHolder.mImageView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Looks up the product's main image (principal = 'S') in produto_imagem by fk_produto,
         * preferring foto_low through coalesce. Errors are logged and give null, which leads to
         * the placeholder.
         */
        private String getFoto(int idProduto) {
            try {
                return BaseDados.getInstance().getLoockup(String.valueOf(idProduto), "produto_imagem", "fk_produto", "coalesce(foto_low, foto)foto", "principal = 'S'");
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "getFoto", e);
                return null;
            }
        }

        @Override
        public int getItemCount() {
            // Reflects the list currently assigned by setOpcao.
            return mItens.size();
        }
    }
}
