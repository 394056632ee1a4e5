/*
 * Runs a step-by-step dialog for assembling a combo product: the combo and its ordered options are
 * loaded once, and the user then goes through the options one at a time, picking items from a
 * list. One shared list of picked items spans all options. The Next button checks the current
 * option's picks against its mandatory, minimum and maximum rules before advancing, and Back drops
 * the picks of each option it steps over. Mandatory options with exactly one item are picked and
 * skipped automatically, and after the last option the listener receives the list and the dialog
 * closes. The inner adapter shows the current option's items, marks the picked ones and loads
 * product photos in the background.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bindroid.BindingMode;
import bindroid.ui.UiBinder;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.model.produto.ProdutoComboOpcao;
import br.com.syrotix.gourmet.model.produto.ProdutoComboOpcaoItem;
import br.com.syrotix.gourmet.model.produto.ProdutoMontagem;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.utils.GenericUtils;

import java.util.ArrayList;

public class ProdutoMontagemDialog {

    /**
     * Called once, when the user moves past the last option, with every item picked across all
     * options.
     */
    public interface ProdutoMontagemListener{
        void onSelectMontagem( ArrayList<ProdutoComboOpcaoItem> ProdutoComboOpcoes );
    }

    /**
     * Holds the most recently created dialog, across instances, so that showDialog can refuse to
     * open a second one while it is still showing.
     */
    private static Dialog sDialog;
    private Activity mActivity;
    private Dialog mDialog;
    private ProdutoMontagemListener mListener;
    private ProdutoMontagem mProdutoCombo;
    /**
     * Accumulates the picks of every option in the order they were made; the Next check filters it
     * by option id, and Back removes entries by option.
     */
    private final ArrayList<ProdutoComboOpcaoItem> mItensSelecionados = new ArrayList<>();
    /**
     * Index into the combo's option list of the option on screen; it starts at 0, and that value
     * is what the adapter is first built from.
     */
    private int mOpcaoAtual = 0;

    private ProdutoMontagemDialog(){}

    /**
     * When a combo dialog is already showing, the call returns without doing anything and the
     * listener is never called for it.
     */
    public static void showDialog(Activity activity, int idProdutoCombo, ProdutoMontagemListener listener) throws Exception {

        if( sDialog == null || !sDialog.isShowing() ){

            ProdutoMontagemDialog produtoComboDialog = new ProdutoMontagemDialog();
            produtoComboDialog.show(activity, idProdutoCombo, listener);
        }
    }

    private void show(Activity activity, int idProdutoCombo, ProdutoMontagemListener listener) throws Exception {

        mDialog = new Dialog(activity, MobileApp.getInstance().getThemes());
        sDialog = mDialog;
        mActivity = activity;
        mListener = listener;
        // The combo must be loaded before iniciarComponentes, which reads option 0 to build the
        // adapter; a combo with no options fails there with an index error.
        mProdutoCombo = new ProdutoMontagem();
        mProdutoCombo.carregarProdutoCombo( idProdutoCombo );

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_produto_combo);
        mDialog.setCanceledOnTouchOutside(false);

        // Alpha 150 out of 255 gives the window a translucent black backdrop.
        ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
        colorDrawable.setAlpha(150);
        mDialog.getWindow().setBackgroundDrawable(colorDrawable);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

        iniciarComponentes();

        setFoto();

        mDialog.show();

        // This runs after show because setOpcao may auto-advance through single-item mandatory
        // options to the end and dismiss. Had it run earlier, show would then reopen a dialog that
        // had already been dismissed.
        setOpcao( mOpcaoAtual );
    }

    private void iniciarComponentes(){

        View view = mDialog.findViewById( R.id.DialogProdutoCombo_cvMain );

        UiBinder.bind(
                view, R.id.DialogProdutoCombo_tvDescricaoCombo, "Text",
                mProdutoCombo, "Descricao", BindingMode.ONE_WAY
        );

        RecyclerView rvItens = (RecyclerView) view.findViewById(R.id.DialogProdutoCombo_rvItens);
        // The adapter is created once with option 0's items; setOpcao later swaps its list rather
        // than creating a new adapter.
        rvItens.setAdapter( new OpcaoItemAdapter(mProdutoCombo.getOpcoes().get(mOpcaoAtual).getItens()) );
        rvItens.setLayoutManager( new LinearLayoutManager(mActivity) );

        view.findViewById( R.id.DialogProdutoCombo_ibVoltar ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                voltarOpcao();
            }
        });

        view.findViewById( R.id.DialogProdutoCombo_ibProximo ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Counts only the picks that belong to the current option, by comparing option
                // ids, since the shared list also holds earlier options' picks.
                Integer selecionado = 0;
                for(int i = 0; i < mItensSelecionados.size(); i++)
                    if(mItensSelecionados.get(i).getProdutoComboOpcao().getId().equals(mProdutoCombo.getOpcoes().get(mOpcaoAtual).getId()))
                        selecionado++;

                // The checks run in order and the first failure stops the step. For example, with
                // qtdMinima 2 and one pick, the second check shows the minimum message. A
                // mandatory option with zero picks gets the mandatory message even when its
                // minimum is also unmet.
                if(mProdutoCombo.getOpcoes().get(mOpcaoAtual).getTipo() == ProdutoComboOpcao.OpcaoTipo.OBRIGATORIO && selecionado == 0){

                    MensagemView.show(mActivity, "Opção obrigatória!", MensagemView.MensageTipo.ERRO);
                    return;
                }
                if(mProdutoCombo.getOpcoes().get(mOpcaoAtual).getQtdMinima() > selecionado.intValue() ){

                    MensagemView.show(mActivity, "Quantidade mínima da opção: " +  mProdutoCombo.getOpcoes().get(mOpcaoAtual).getQtdMinima(), MensagemView.MensageTipo.ERRO);
                    return;
                }
                if(mProdutoCombo.getOpcoes().get(mOpcaoAtual).getQtdMaxima() < selecionado.intValue() ){

                    MensagemView.show(mActivity, "Quantidade máxima da opção: " +  mProdutoCombo.getOpcoes().get(mOpcaoAtual).getQtdMaxima(), MensagemView.MensageTipo.ERRO);
                    return;
                }

                avancarOpcao();
            }
        });
    }

    private void setFoto(){

        // Prefers the low-resolution photo and falls back to the full one when it is null or
        // blank. When no drawable results, the image view is removed from the layout.
        String foto = mProdutoCombo.getFotoLow();
        foto = foto == null || foto.trim().equals("") ? mProdutoCombo.getFoto() : foto;
        Drawable image = FuncoesUteis.getImagemArredondada( foto, mActivity.getResources() );

        ImageView ivCombo = (ImageView) mDialog.findViewById(R.id.DialogProdutoCombo_ivCombo);
        if( image != null )
            ivCombo.setImageDrawable( image );
        else
            ivCombo.setVisibility( View.GONE );
    }

    private void setOpcao(int indiceOpcao){

        ProdutoComboOpcao opcao = mProdutoCombo.getOpcoes().get(indiceOpcao);

        ProdutoComboOpcao.OpcaoTipo tipoOpcao = opcao.getTipo();
        // A mandatory option with a single item leaves no choice, so the item is picked and the
        // option is skipped without being shown. Several such options in a row recurse through
        // avancarOpcao.
        if( tipoOpcao == ProdutoComboOpcao.OpcaoTipo.OBRIGATORIO && opcao.getItens().size() == 1 ){

            mItensSelecionados.add( opcao.getItens().get(0) );
            avancarOpcao();
            return;
        }

        // The text bindings are made again for each option, each time against that option's
        // object.
        View view = mDialog.findViewById( R.id.DialogProdutoCombo_cvMain );

        //Bind na opção
        UiBinder.bind(
                view, R.id.DialogProdutoCombo_tvOpcao,
                "Text", opcao, "OpcaoFormatada", BindingMode.ONE_WAY
        );

        //Bind na descrição da opção
        UiBinder.bind(
                view, R.id.DialogProdutoCombo_tvDescricaoOpcao,
                "Text", opcao, "Descricao", BindingMode.ONE_WAY
        );

        //Bind no tipo
        UiBinder.bind(
                view, R.id.DialogProdutoCombo_tvTipo,
                "Text", opcao, "TipoString", BindingMode.ONE_WAY
        );

        //Itens da opção
        RecyclerView rvItens = (RecyclerView) view.findViewById(R.id.DialogProdutoCombo_rvItens);
        OpcaoItemAdapter adapterItens = (OpcaoItemAdapter) rvItens.getAdapter();
        // The adapter's list is replaced in place and fully refreshed, so marking and images are
        // recomputed for the new option's items.
        adapterItens.mItens = opcao.getItens();
        adapterItens.notifyDataSetChanged();

        //Só permite voltar se houver opção anterior com escolha
        mDialog.findViewById( R.id.DialogProdutoCombo_ibVoltar ).setVisibility( isVoltarVisible(indiceOpcao) ? View.VISIBLE : View.INVISIBLE );
    }

    /**
     * True when some earlier option had a real choice: it is optional, or mandatory with more than
     * one item. For example, options [mandatory with 1 item, current] give false, because the
     * first was picked automatically. Options of any other type are passed over.
     */
    private boolean isVoltarVisible(int indiceOpcao){

        if( indiceOpcao == 0 )
            return false;

        for(int i = indiceOpcao - 1; i >= 0; i-- ){

            ProdutoComboOpcao opcao = mProdutoCombo.getOpcoes().get(i);

            if( opcao.getTipo() == ProdutoComboOpcao.OpcaoTipo.OPCIONAL )
                return true;
            if( opcao.getTipo() == ProdutoComboOpcao.OpcaoTipo.OBRIGATORIO ){
                if( opcao.getItens().size() > 1 )
                    return true;
            }
        }

        return false;
    }

    /**
     * On the last option, the listener receives the live selection list itself and the dialog is
     * dismissed. A null listener just closes the dialog.
     */
    private void avancarOpcao(){

        if( mOpcaoAtual + 1 < mProdutoCombo.getOpcoes().size() ){

            ++mOpcaoAtual;
            setOpcao( mOpcaoAtual );
        }
        else{

            if(mListener != null)
                mListener.onSelectMontagem(mItensSelecionados);
            mDialog.dismiss();
        }
    }

    /**
     * Each option stepped over drops its own picks, however many it holds. The loop stops at
     * the first earlier option where the user actually had a choice, the same rule isVoltarVisible
     * uses.
     */
    private void voltarOpcao(){

        //Voltando até a opção anterior que tem escolha,
        // removendo os itens escolhidos em cada opção
        for(int i = mOpcaoAtual - 1; i >= 0; i-- ){

            ProdutoComboOpcao opcao = mProdutoCombo.getOpcoes().get(i);

            // removeAll matches by equals against the option's items, so every pick belonging to
            // that option is removed in one call. For example, with options [A mandatory with 1
            // item, B optional, C current], going back from C clears B's picks and stops at B.
            mItensSelecionados.removeAll( opcao.getItens() );
            mOpcaoAtual = i;

            if( opcao.getTipo() == ProdutoComboOpcao.OpcaoTipo.OPCIONAL )
                break;
            else if( opcao.getTipo() == ProdutoComboOpcao.OpcaoTipo.OBRIGATORIO ) {
                if( opcao.getItens().size() > 1 )
                    break;
            }
        }
        // When no earlier option had a choice, the loop ends at index 0 with all picks cleared,
        // and setOpcao(0) re-picks option 0 automatically if it is a single-item mandatory option.
        setOpcao(mOpcaoAtual);
    }

    /**
     * Toggles the item of this option; the same product offered in another option is another item.
     */
    private void onItemClick(ProdutoComboOpcaoItem itemProdutoCombo){

        // Presence is checked by reference, scanning the whole list. No limit is enforced here;
        // the maximum is only checked when the user presses Next.
        boolean jaSelecionado = false;
        for(ProdutoComboOpcaoItem itemSelecionado : mItensSelecionados){

            if( itemSelecionado == itemProdutoCombo )
                jaSelecionado = true;
        }

        if( !jaSelecionado )
            mItensSelecionados.add( itemProdutoCombo );
        else
            mItensSelecionados.remove( itemProdutoCombo );
    }

    private class OpcaoItemAdapter extends RecyclerView.Adapter<OpcaoItemAdapter.ViewHolder>{

        /**
         * mPosition records the row this holder was last bound to, so a background image load can
         * tell whether the holder has since been reused for another row.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{

            public int mPosition;
            public ImageView mImageView;
            public CardView mCardView;
            public ViewHolder(CardView cardView) {
                super(cardView);
                mCardView = cardView;
            }
        }

        private ArrayList<ProdutoComboOpcaoItem> mItens;

        public OpcaoItemAdapter(ArrayList<ProdutoComboOpcaoItem> itens){

            mItens = itens;
        }

        @Override
        public OpcaoItemAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            ViewHolder viewHolder = new ViewHolder(
                (CardView) LayoutInflater.from( viewGroup.getContext() )
                    .inflate(R.layout.lista_produto_combo_item, viewGroup, false)
            );

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int position) {

            final ProdutoComboOpcaoItem item = mItens.get(position);
            // A final copy of the position is kept for the click listener, which repaints only
            // this card after toggling.
            final int position_ = position;

            viewHolder.mPosition = position;

            TextView tvDescricao = (TextView) viewHolder.mCardView.findViewById( R.id.ListaProdutoComboItem_tvDescricao );
            TextView tvValorAdicional = (TextView) viewHolder.mCardView.findViewById( R.id.ListaProdutoComboItem_tvValorAdicional );
            LinearLayout lyValorAdicional = (LinearLayout) viewHolder.mCardView.findViewById( R.id.ListaProdutoComboItem_lyValorAdicional );

            tvDescricao.setText( item.getProduto().getDescricao() );

            // Items with no extra charge hide the price area with INVISIBLE rather than GONE, so
            // they keep the same layout space.
            if(item.getValorAdicional() > 0)
            {
                tvValorAdicional.setText( GenericUtils.formatarValor(item.getValorAdicional()));
                lyValorAdicional.setVisibility(View.VISIBLE);
            }
            else
                lyValorAdicional.setVisibility(View.INVISIBLE);

            viewHolder.mImageView = (ImageView) viewHolder.mCardView.findViewById( R.id.ListaProdutoComboItem_ivProduto );

            setImagem(viewHolder, position, item.getProduto().getId());
            marcarRegistro(viewHolder.mCardView, position);

            viewHolder.mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onItemClick( item );
                    marcarRegistro( v, position_ );
                }
            });
        }

        /**
         * The card is repainted from the current selection, so after a click it reflects the
         * toggle that onItemClick has just applied.
         */
        private void marcarRegistro(View view, int position){

            // A row is marked when its own item, of this option, is selected.
            boolean hasReg = hasReg( mItens.get(position) );

            marcarLayout(view, hasReg);
        }

        private void marcarLayout(View view, Boolean marcado){

            if( marcado )
                view.findViewById( R.id.ProdutoComboItem_LyMain).setBackgroundColor(getBackgroundColor());
            else
                view.findViewById( R.id.ProdutoComboItem_LyMain).setBackground(null);
        }

        @ColorInt
        private int getBackgroundColor(){
            // Reads the theme attribute itemSelected as a color; when it resolves to 0, white is
            // used instead. The TypedArray is recycled before returning.
            int color = 0;

            TypedValue typedValue = new TypedValue();
            int attribute[] = new int[]{ R.attr.itemSelected };
            TypedArray arr = mActivity
                    .obtainStyledAttributes(typedValue.data, attribute);
            color = arr.getColor(0, 0);

            arr.recycle();
            return color == 0 ? Color.WHITE : color;
        }

        private boolean hasReg(ProdutoComboOpcaoItem item){

            if( mItensSelecionados.size() == 0 )
                return false;

            for(int i = 0; i < mItensSelecionados.size(); i++){
                // Compares by reference, the same rule onItemClick uses, so a pick counts only for
                // the exact item object in this option's list.
                if( mItensSelecionados.get(i) == item )
                    return true;
            }

            return false;
        }

        private void setImagem(final ViewHolder viewHolder, final int position, final int idProduto){

            final String foto = getFoto(idProduto);

            // The view is hidden first so that a recycled holder does not show the previous row's
            // photo while the new one loads.
            viewHolder.mImageView.setVisibility(View.GONE);
            // Products without a photo get the placeholder at half opacity, shown immediately with
            // no background work.
            if( foto == null || foto.trim().equals("") ){

                viewHolder.mImageView.setImageResource( R.drawable.ic_foto_produto );
                viewHolder.mImageView.setAlpha( 0.5f );
                viewHolder.mImageView.setVisibility(View.VISIBLE);
                return;
            }

            new AsyncTask<ViewHolder, Void, Drawable>() {

                private ViewHolder mViewHolder;

                @Override
                protected Drawable doInBackground(ViewHolder... params) {

                    mViewHolder = params[0];
                    return FuncoesUteis.getImagemArredondada(foto, mActivity.getResources());
                }

                @Override
                protected void onPostExecute(Drawable drawable) {

                    super.onPostExecute(drawable);

                    // The holder may have been rebound to another row while decoding ran; the
                    // drawable is applied, with a fade-in, only if the holder still shows the same
                    // position.
                    if( mViewHolder.mPosition == position ){

                        viewHolder.mImageView.setAlpha(1f);
                        viewHolder.mImageView.setVisibility(View.VISIBLE);
                        mViewHolder.mImageView.setImageDrawable(drawable);
                        mViewHolder.mImageView.startAnimation(AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_in));
                    }
                }
            }.execute(viewHolder);
        }

        private String getFoto(int idProduto){

            try {

                // Looks up the product's image row marked principal = 'S', preferring foto_low
                // over foto through coalesce. It runs on the calling thread during binding, and
                // any failure is logged and yields null, which leads to the placeholder.
                return BaseDados.getInstance().getLoockup(
                        String.valueOf(idProduto),
                        "produto_imagem", "fk_produto", "coalesce(foto_low, foto)foto",
                        "principal = 'S'"
                );
            }
            catch (Exception ex){

                Log.e(getClass().getSimpleName(), "getFoto", ex);
                return null;
            }
        }

        @Override
        public int getItemCount() {
            // Counts the items of whichever option's list is currently assigned to mItens.
            return mItens.size();
        }
    }
}
