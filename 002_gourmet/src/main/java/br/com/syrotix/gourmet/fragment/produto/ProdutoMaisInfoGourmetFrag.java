/*
 * Extends the shared product detail fragment for gourmet products. createProduto returns a
 * ProdutoGourmet, and getProdutoGourmet casts getProduto() to that type, so the two must agree.
 * After the superclass loadProduto fills the common fields, the override adds garnish, ingredient,
 * additional and dish-detail sections and hides the stock area and image pager. The product id
 * lives in mProdutoID, is set through setProdutoID, and is saved in the instance state so
 * onActivityCreated can reload the same product after recreation.
 */
package br.com.syrotix.gourmet.fragment.produto;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import bindroid.BindingMode;
import bindroid.converters.ToStringConverter;
import bindroid.ui.UiBinder;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.model.ProdutoGourmet;
import br.com.syrotix.gourmet.model.produto.ProdutoGuarnicao;
import br.com.syrotix.gourmet.model.produto.ProdutoIngrediente;

import melbeTec.fragment.ProdutoMaisInfoFrag;
import melbeTec.model.geral.Parametros;
import melbeTec.model.produto.Produto;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ProdutoMaisInfoGourmetFrag extends ProdutoMaisInfoFrag {
	private static final String PRODUTO_ID = "produto_id";
	/**
	 * 0 means no id has been set; it is neither saved nor restored.
	 */
	private int mProdutoID;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A restored id is used only if setProdutoID has not already set one. Example: after
		// recreation the field is 0 and the bundle holds 42, so product 42 is reloaded; with no
		// bundle, loadProduto receives 0.
		if(mProdutoID == 0 && savedInstanceState != null)
			mProdutoID = savedInstanceState.getInt(PRODUTO_ID, 0);
		
		loadProduto(mProdutoID);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Skipping 0 keeps the bundle empty, which matches the default of 0 used when reading it
		// back.
		if(mProdutoID != 0)
			outState.putInt(PRODUTO_ID, mProdutoID);
		super.onSaveInstanceState(outState);
	}
	
	protected Produto createProduto() {
		return new ProdutoGourmet(); 
	}
		
	@Override
	public void loadProduto(Integer pCodigoProduto) {
		// The superclass load runs first so getProduto() holds the loaded product before the
		// gourmet sections read it.
		super.loadProduto(pCodigoProduto);
		
		loadGuarnicao();
		loadIngredientes();
		loadAdicionais();
		loadMaisDetalhes();
		desabilitarEstoque();
		setGoneImagens();
	}
	
	private void setGoneImagens() {
		getView().findViewById(R.id.ProdutoMaisInfoFrag_vpImagem).setVisibility(View.GONE);
	}

	private void desabilitarEstoque() {
		getView().findViewById(R.id.ProdutoMaisInfoFrag_lyEstoqueLinear ).setVisibility(View.GONE);
	}

	private void loadMaisDetalhes() {
		// The whole details block is hidden only when both the dish name and the dish description
		// are null or blank.
		if ((getProdutoGourmet().getDescricaoPrato() == null || getProdutoGourmet().getDescricaoPrato().trim().equals("")) && 
				(getProdutoGourmet().getNomePrato() == null || getProdutoGourmet().getNomePrato().trim().equals(""))){ 
			getView().findViewById(R.id.ProdutoMaisInfoFrag_lyDetalhes).setVisibility(View.GONE);
			return;
		}
			
		
		getView().findViewById(R.id.ProdutoMaisInfoFrag_lyDetalhes).setVisibility(View.VISIBLE);
		
		// When the block is shown, each field still goes through the inherited setCampo
		// individually.
		setCampo(getProdutoGourmet().getNomePrato(), R.id.ProdutoMaisInfoFrag_tvNomePrato, R.id.ProdutoMaisInfoFrag_lyNomePrato, "NomePrato");
		setCampo(getProdutoGourmet().getDescricaoPrato(), R.id.ProdutoMaisInfoFrag_tvDescricaoPrato, R.id.ProdutoMaisInfoFrag_lyDescricaoPrato, "DescricaoPrato");
	}

	private void loadGuarnicao() {
		ArrayList<ProdutoGuarnicao> guanicoes = ((ProdutoGourmet)getProduto()).getGuanicoes();
		Context context = getActivity();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout lyItens = (LinearLayout) getView().findViewById(
				R.id.ProdutoMaisInfoFrag_lyGuarnicoesContainer);
		lyItens.removeAllViews();

		// For an empty list both the header and the container are hidden.
		if(guanicoes.size() == 0) {
			getView().findViewById(R.id.ProdutoMaisInfoFrag_lyGuarnicoesLinear).setVisibility(View.GONE);
			lyItens.setVisibility(View.GONE);
			return;
		} 
		getView().findViewById(R.id.ProdutoMaisInfoFrag_lyGuarnicoesLinear).setVisibility(View.VISIBLE);
		
		for(int i = 0; i < guanicoes.size(); i++) {
			View view = inflater.inflate(
					R.layout.produto_mais_info_item_guarnicao, lyItens, false);
			UiBinder.bind(view,
					R.id.ProdutoMaisInfoItemGuarnicao_tvGuarnicao,
					"Text", guanicoes.get(i),
					"ProdutoGuarnicaoDescricao", BindingMode.ONE_WAY);
			
			lyItens.addView(view);
		}
	}
	
	private void loadAdicionais() {
		// Additionals use the same ProdutoGuarnicao type as garnishes and the same description
		// property, plus a Valor column.
		ArrayList<ProdutoGuarnicao> adicionais = ((ProdutoGourmet)getProduto()).getAdicionais();
		Context context = getActivity();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout lyItens = (LinearLayout) getView().findViewById(
				R.id.ProdutoMaisInfoFrag_lyAdicionaisContainer);
		lyItens.removeAllViews();

		if(adicionais.size() == 0) {
			getView().findViewById(R.id.ProdutoMaisInfoFrag_lyAdicionaisLinear).setVisibility(View.GONE);
			return;
		} 
		getView().findViewById(R.id.ProdutoMaisInfoFrag_lyAdicionaisLinear).setVisibility(View.VISIBLE);
		
		for(int i = 0; i < adicionais.size(); i++) {
			View view = inflater.inflate(
					R.layout.produto_mais_info_item_adicionais, lyItens, false);
			UiBinder.bind(view,
					R.id.ProdutoMaisInfoItemAdicionais_tvAdicionais,
					"Text", adicionais.get(i),
					"ProdutoGuarnicaoDescricao", BindingMode.ONE_WAY);
			UiBinder.bind(view,
					R.id.ProdutoMaisInfoItemAdicionais_tvAdicionaisValor,
					"Text", adicionais.get(i),
					"Valor", BindingMode.ONE_WAY, new ToStringConverter(new DecimalFormat(Parametros.getInstace().getCasasDecimaisMask())));
			
			lyItens.addView(view);
		}
	}
	
	private void loadIngredientes() {
		ArrayList<ProdutoIngrediente> ingredientes = getProdutoGourmet().getIngredientes();
		Context context = getActivity();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout lyItens = (LinearLayout) getView().findViewById(
				R.id.ProdutoMaisInfoFrag_lyIngredientesContainer);
		lyItens.removeAllViews();

		if(ingredientes.size() == 0) {
			getView().findViewById(R.id.ProdutoMaisInfoFrag_lyIngredientesLinear).setVisibility(View.GONE);
			return;
		} 
		getView().findViewById(R.id.ProdutoMaisInfoFrag_lyIngredientesLinear).setVisibility(View.VISIBLE);
		
		for(int i = 0; i < ingredientes.size(); i++) {
			View view = inflater.inflate(
					R.layout.produto_mais_info_item_ingredientes, lyItens, false);
			UiBinder.bind(view,
					R.id.ProdutoMaisInfoItemIngredientes_tvIngredientes,
					"Text", ingredientes.get(i),
					"ProdutoIngredienteDescricao", BindingMode.ONE_WAY);
			UiBinder.bind(view,
					R.id.ProdutoMaisInfoItemIngredientes_tvIngredientesQtd,
					"Text", ingredientes.get(i),
					"Quantidade", BindingMode.ONE_WAY, new ToStringConverter(new DecimalFormat(Parametros.getInstace().getCasasDecimaisMask())));
			
			lyItens.addView(view);
		}
	}
	
	/**
	 * Takes effect at creation only if called before onActivityCreated, which reads mProdutoID to
	 * load the product.
	 */
	public void setProdutoID(int pProdutoID) {
		mProdutoID = pProdutoID; 
	}
	
	/**
	 * Relies on createProduto having produced a ProdutoGourmet; any other Produto would fail this
	 * cast.
	 */
	public ProdutoGourmet getProdutoGourmet() {
		return (ProdutoGourmet) getProduto();
	}
}
