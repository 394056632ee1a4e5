/*
 * Shows the details of a combo product. loadCombo loads a ProdutoCombo by product code into
 * mCombo, then fills the inflated layout in order: zoom header, main photo,
 * description/id/code/total fields, then one inflated row per option with nested rows for each
 * option item. Every step reads mCombo and getView(), so loadCombo only works once onCreateView
 * has produced the view. An exception in any step skips the remaining steps and is shown to the
 * user as an error message. Item photos are looked up synchronously but decoded on an AsyncTask
 * and faded in when ready.
 */
package br.com.syrotix.gourmet.fragment.produto;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import bindroid.BindingMode;
import bindroid.ValueConverter;
import bindroid.converters.ToStringConverter;
import bindroid.ui.UiBinder;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.model.produto.ProdutoCombo;
import br.com.syrotix.gourmet.model.produto.ProdutoComboOpcao;
import br.com.syrotix.gourmet.model.produto.ProdutoComboOpcaoItem;

import futura.android.basedados.br.BaseDados;
import futura.android.mensage.br.MensagemView;
import futura.android.mensage.br.MensagemView.MensageTipo;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.ParallaxScrollView;

import melbeTec.model.geral.Parametros;
import melbeTec.utils.GenericUtils;

import java.text.DecimalFormat;

public class ProdutoComboMaisInfoFrag extends Fragment {

	/**
	 * Combo currently on screen; replaced by a fresh instance on each loadCombo call and read by
	 * every set* method and by the photo click listener.
	 */
	protected ProdutoCombo mCombo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflated with no parent, so the layout_* attributes on the XML root are not applied.
		return inflater.inflate(R.layout.fragment_produto_combo_mais_info_view,
				null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void loadCombo(Integer pCodigoProduto) {

		mCombo = new ProdutoCombo();
		try {
			// Loading must precede the set* calls, since setComponentes and setImagem branch on
			// getFotoBitmap() and the others bind to mCombo's properties.
			mCombo.carregarProdutoCombo(pCodigoProduto);

			setComponentes();
			setImagem();
			setInformacoes();
			setOpcoes();

		} catch (Exception e) {
			MensagemView.show(getActivity(),
					FuncoesUteis.getExceptionMessage(e),
					MensageTipo.ERRO);
		}

	}

	protected void setComponentes() {
		ParallaxScrollView svPrincipal = (ParallaxScrollView) getView()
				.findViewById(R.id.ProdutoComboMaisInfoFrag_svPrincipal);

		// The image view is registered as the parallax zoom view only when there is a real photo;
		// with the placeholder the scroll view gets no zoom view.
		if (mCombo.getFotoBitmap() != null)
			svPrincipal.setZoomView(getView().findViewById(
					R.id.ProdutoComboMaisInfoFrag_ivProduto));
		else
			svPrincipal.setZoomView(null);
	}

	private void setImagem() {
		ImageView ivProduto = (ImageView) getView().findViewById(
				R.id.ProdutoComboMaisInfoFrag_ivProduto);
		// Opens the combo's photo in a gallery; it is attached only in the branch with a bitmap,
		// so the placeholder image does nothing on tap.
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					GenericUtils.abrirFotoGaleria(
								getActivity(), mCombo.getFoto());
				} catch (Exception e) {
					MensagemView.show(getActivity(),
							FuncoesUteis.getExceptionMessage(e),
							MensageTipo.ERRO);
				}
			}
		};

		if (mCombo.getFotoBitmap() != null) {
			ivProduto.setImageBitmap(mCombo.getFotoBitmap());
			ivProduto.setScaleType(ScaleType.CENTER_CROP);
			ivProduto.setAlpha(1.0f);
			ivProduto.setOnClickListener(onClickListener);
		} else {
			// No photo: small placeholder icon, fitted rather than cropped and drawn at half
			// opacity.
			ivProduto.setImageResource(R.drawable.ic_foto_produto);
			ivProduto.setScaleType(ScaleType.FIT_CENTER);
			ivProduto.setAlpha(0.5f);
		}
	}

	private void setInformacoes() {
		UiBinder.bind(getView(),
				R.id.ProdutoComboMaisInfoFrag_tvDescricao,
				"Text",
				mCombo, "Descricao", BindingMode.ONE_WAY,
				new ToStringConverter());
		// The decimal pattern comes from the global Parametros settings, so the total uses the
		// app-wide number of decimal places.
		DecimalFormat validoFormat = new DecimalFormat(Parametros.getInstace()
				.getCasasDecimaisMask());

		setCampo(mCombo.getId(), R.id.ProdutoComboMaisInfoFrag_tvID,
				R.id.ProdutoComboMaisInfoFrag_lyID, "Id");
		setCampo(mCombo.getCodigoCombo(),
				R.id.ProdutoComboMaisInfoFrag_tvCodigoCombo,
				R.id.ProdutoComboMaisInfoFrag_lyCodigoCombo, "CodigoCombo");
		setCampo(mCombo.getValorTotal(),
				R.id.ProdutoComboMaisInfoFrag_tvValorTotal,
				R.id.ProdutoComboMaisInfoFrag_lyValorTotal, "ValorTotal",
				new ToStringConverter(validoFormat));
	}

	/**
	 * Same as the five-argument setCampo with a plain ToStringConverter.
	 */
	protected void setCampo(Object pValor, int pid, int pIdLy, String pFonte) {
		setCampo(pValor, pid, pIdLy, pFonte, new ToStringConverter());
	}

	/**
	 * Binds mCombo's property named pFonte to text view pid, or hides container pIdLy. pValor is
	 * only used to decide: null, blank after trim, or a Float that is not greater than zero hide
	 * the row. For example 0.0f hides it and 12.5f binds it. Values of other types, such as an
	 * Integer 0, are always shown.
	 */
	private void setCampo(Object pValor, int pid, int pIdLy, String pFonte,
			ValueConverter pConverter) {
		if (pValor != null && !pValor.toString().trim().equals("")) {
			boolean esconder = false;
			// Float values that are not positive are hidden
			if (pValor instanceof Float) {
				// Written as a negated comparison, so a NaN Float is hidden as well as zero and
				// negatives.
				if (!((Float) pValor > 0)) {
					esconder = true;
				}
			}
			if (!esconder) {
				UiBinder.bind(getView(), pid, "Text", mCombo, pFonte,
						BindingMode.ONE_WAY, pConverter);
				return;
			}
		}
		getView().findViewById(pIdLy).setVisibility(View.GONE);
	}

	private void setOpcoes() {
		Context context = getActivity();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout lyOpcoes = (LinearLayout) getView().findViewById(
				R.id.ProdutoComboMaisInfoFrag_lyOpcoes);
		// Clearing first keeps a repeated loadCombo from stacking a second set of option rows.
		lyOpcoes.removeAllViews();

		DecimalFormat validoFormat = new DecimalFormat(Parametros.getInstace()
				.getCasasDecimaisMask());

		for (int i = 0; i < mCombo.getOpcoes().size(); i++) {
			LinearLayout item = (LinearLayout) inflater.inflate(
					R.layout.produto_combo_mais_info_opcao, lyOpcoes, false);
			UiBinder.bind(item,
					R.id.ProdutoComboMaisInfoOpcaoFrag_tvOpcao,
					"Text", mCombo.getOpcoes().get(i),
					"OpcaoFormatada", BindingMode.ONE_WAY);
			UiBinder.bind(item,
					R.id.ProdutoComboMaisInfoOpcaoFrag_tvTipo,
					"Text", mCombo.getOpcoes().get(i),
					"TipoString", BindingMode.ONE_WAY);
			UiBinder.bind(item, R.id.ProdutoComboMaisInfoOpcaoFrag_tvDescricao,
					"Text", mCombo.getOpcoes().get(i),
					"Descricao", BindingMode.ONE_WAY);
			// The option price is shown only for OBRIGATORIO options; for every other type its
			// container is hidden.
			if (mCombo.getOpcoes().get(i).getTipo() == ProdutoComboOpcao.OpcaoTipo.OBRIGATORIO)
				UiBinder.bind(item, R.id.ProdutoComboMaisInfoOpcaoFrag_tvValor,
						"Text", mCombo.getOpcoes().get(i),
						"ValorOpcao", BindingMode.ONE_WAY,
						new ToStringConverter(validoFormat));
			else
				item.findViewById(R.id.ProdutoComboMaisInfoOpcaoFrag_lyValor)
						.setVisibility(View.GONE);

			// The nested item rows are built before the option row is added to the list.
			setOpcoesItem(item, mCombo.getOpcoes().get(i));

			lyOpcoes.addView(item);
		}

	}

	private void setOpcoesItem(LinearLayout item, ProdutoComboOpcao pComboOpcao) {
		Context context = getActivity();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout lyItens = (LinearLayout) item.findViewById(R.id.ProdutoComboMaisInfoOpcaoFrag_lyItens);
		
		DecimalFormat validoFormat = new DecimalFormat(Parametros.getInstace().getCasasDecimaisMask());
		
		for (int i = 0; i < pComboOpcao.getItens().size(); i++) {
			View view = inflater.inflate(
					R.layout.produto_combo_mais_info_opcao_item, lyItens, false);

			ProdutoComboOpcaoItem produtoComboOpcaoItem = pComboOpcao.getItens().get(i);
			
			UiBinder.bind(view,
					R.id.ProdutoComboMaisInfoOpcaoItemFrag_tvDescricao, "Text",
					produtoComboOpcaoItem.getProduto(), "Descricao", BindingMode.ONE_WAY);
			
			// Visibility is set in both branches, so the additional value appears only when it is
			// strictly positive.
			if(produtoComboOpcaoItem.getValorAdicional() > 0) {
				UiBinder.bind(view,
						R.id.ProdutoComboMaisInfoOpcaoItemFrag_tvValorAdicional,
						"Text", produtoComboOpcaoItem, "ValorAdicional", BindingMode.ONE_WAY,
						new ToStringConverter(validoFormat));
				view.findViewById(R.id.ProdutoComboMaisInfoOpcaoItemFrag_lyValorAdicional).setVisibility(View.VISIBLE);
			}else{
				view.findViewById(R.id.ProdutoComboMaisInfoOpcaoItemFrag_lyValorAdicional).setVisibility(View.GONE);
			}

			ImageView foto = (ImageView) view
					.findViewById(R.id.ProdutoComboMaisInfoOpcaoItemFrag_ivProduto);

			setImagemItem(produtoComboOpcaoItem, foto);

			lyItens.addView(view);
		}
	}

	/**
	 * Passes the product id, table produto_imagem, key column fk_produto and a column expression
	 * that prefers foto_low over foto, restricted to principal = 'S'. Any exception is logged and
	 * yields null, which the caller treats like "no photo".
	 */
	private String getFoto(int pProduto) {
		try {

			String where = "principal = 'S'";
			return BaseDados.getInstance().getLoockup(
					String.valueOf(pProduto), "produto_imagem", "fk_produto",
					"coalesce(foto_low, foto)foto", where);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "getFoto", e);
			return null;
		}
	}

	private void setImagemItem(ProdutoComboOpcaoItem pProduto, final ImageView pImageView) {
		// Items without a positive product id are skipped entirely, leaving the image view in its
		// layout default state.
		if(pProduto.getProdutoInteger() == null || pProduto.getProdutoInteger() <= 0)
			return;
		final String foto = getFoto(pProduto.getProdutoInteger());

		// The image stays hidden until the placeholder or the loaded photo is set.
		pImageView.setVisibility(View.GONE);

		// Null or blank photo data shows the small placeholder at half opacity instead of starting
		// a background load.
		if (foto == null || foto.trim().equals("")) {
			pImageView.setImageResource(R.drawable.ic_foto_produto_small);
			pImageView.setAlpha(0.5f);
			pImageView.setVisibility(View.VISIBLE);
			return;
		}

		// Decoding the rounded image runs off the UI thread; onPostExecute runs back on it, where
		// the view is updated and faded in.
		new AsyncTask<Void, Void, Drawable>() {
			@Override
			protected Drawable doInBackground(Void... params) {
				return FuncoesUteis.getImagemArredondada(foto, getActivity()
						.getResources());
			}

			@Override
			protected void onPostExecute(Drawable bmp) {
				super.onPostExecute(bmp);

				pImageView.setAlpha(1f);
				pImageView.setImageDrawable(bmp);
				pImageView.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(getActivity(),
						android.R.anim.fade_in);
				pImageView.startAnimation(anim);
			}

		}.execute();
	}
}
