/*
 * Shows the menu as a list of cards, with rows read from a database cursor that CardapioConsultaDB
 * produces. When the host activity is created, the fragment asks the host for a cursor kept from a
 * previous instance; if there is none, it runs the query on a background task. Either way the
 * result is wrapped in MyAdapter. The adapter picks a card layout per row from the TIPO_REGISTRO
 * column and binds combos, meal assemblies, products with sizes and plain products. Item
 * quantities and every add or remove are read from and sent to the host through
 * CardapioConsultaFragListener. onSaveInstanceState hands the query's cursor back to the host so
 * that a recreated fragment can skip the query.
 */
package br.com.syrotix.gourmet.fragment.produto;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.bd.Produto.CardapioConsultaDB;
import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet.ProdutoTipoRefeicao;
import br.com.syrotix.gourmet.parcelable.PedidoItemParcelable;
import br.com.syrotix.gourmet.view.CardapioView;
import br.com.syrotix.gourmet.view.CardapioView.AcaoTipo;
import br.com.syrotix.gourmet.view.ProdutoComboMaisInfoView;
import br.com.syrotix.gourmet.view.ProdutoGradeMaisInfoView;
import br.com.syrotix.gourmet.view.ProdutoMaisInfoView;

import futura.android.mensage.br.MensagemView;
import futura.android.mensage.br.MensagemView.MensageTipo;
import futura.android.util.br.FuncoesUteis;

import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.ParametrosTipos;
import melbeTec.utils.GenericUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@SuppressLint({ "NewApi", "NonConstantResourceId" })
public class CardapioConsultaFrag extends Fragment {

	// Callbacks the host activity must implement; every cast of getActivity() in this class
	// depends on it, but only onActivityCreated checks it first.
	public interface CardapioConsultaFragListener {
		
		/**
		 * Price table id passed to the query before it runs in loadProdutos.
		 */
		int onGetTabelaPrecoID();

		/**
		 * DIGITACAO_PEDIDO makes combo, assembly and size cards add to the order on click;
		 * CONSULTA hides the quantity controls on plain product cards.
		 */
		CardapioView.AcaoTipo onGetAcaoTipo();
		
		/**
		 * May return null, which getQuantidade treats as quantity 0 and removeItem treats as
		 * nothing to remove.
		 */
		PedidoItemParcelable onGetProduto(int produtoId);
		
		/**
		 * qtdGuarnicoes is true only when both the GUARNICOES and QTD_GUARNICOES columns of the
		 * row are above zero.
		 */
		void onAddProduto(int produtoId, boolean qtdGuarnicoes);

		/**
		 * tamanhos maps size id to price text and never holds size id 0.
		 */
		void onAddProdutoGrade(int produtoId,HashMap<Integer,String> tamanhos);

		void onAddProdutoCombo(int produtoId);

		void onAddProdutoMontagem(int produtoId);

		void onRemoveProduto(int produtoId);

		void onAddBitmapToMemoryCache(String key, Object bitmap);

		Object onGetBitmapFromMemCache(String key);

		/**
		 * Método Executado para persistir cusor do CardapioFrag
		 * @param cardapioFrag
		 * @param cursor - Cursor
		 */
		void onSaveCursor(CardapioConsultaFrag cardapioFrag, Cursor cursor);

		/**
		 * Método Executado para obtener Cusor do CardapioFrag
		 * @param cardapioFrag
		 * @return Cursor - ou null
		 */
		Cursor onGetCursor(CardapioConsultaFrag cardapioFrag);
	}

	private String mDescricao;
	// Created with the fragment; it carries the price table id and the cursor that
	// onSaveInstanceState passes to the host.
	private CardapioConsultaDB mCardapioConsulta = new CardapioConsultaDB();

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		
		// Sets the shared Parametros singleton each time the view is created, so the setting
		// reaches beyond this fragment.
		Parametros.getInstace().setPrecoCustoVenda(ParametrosTipos.PrecoCustoVendaTipo.PRECO_PADRAO_NAO_EXIBIR_CUSTO);
		
		// Inflated without a parent, so layout params from a container are not applied; hence the
		// InflateParams suppression.
		return inflater.inflate(R.layout.fragment_cardapio_view, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {

			// Throws a checked exception caught below, so a host without the interface shows an
			// error message instead of failing on a later cast.
			if (!(getActivity() instanceof CardapioConsultaFragListener))
				throw new Exception("Interface CardapioConsultaFragListener não implementada!");

			// A non-null cursor is one a previous instance handed over in onSaveInstanceState, and
			// it is reused without querying again.
			final Cursor cursor = ((CardapioConsultaFragListener) getActivity()).onGetCursor(this);
			if (cursor == null) {
				loadProdutosAsync();
			} else {
				setAdapter(new MyAdapter(cursor));
			}

		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName().toString(), "onActivityCreated", e);
			MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensageTipo.ERRO);
		}
	}

	@SuppressLint("StaticFieldLeak")
	private void loadProdutosAsync() {

		// The anonymous task holds a reference to the fragment while it runs, hence the
		// StaticFieldLeak suppression.
		new AsyncTask<Void, Void, MyAdapter>() {
			// Written on the background thread and read in onPostExecute on the main thread.
			private Exception mErro;

			@Override
			protected MyAdapter doInBackground(Void... params) {
				try {
					// Any failure is logged and yields a null adapter; the error is shown once the
					// task is back on the screen.
					return loadProdutos();
				} catch (Exception e) {
					Log.e(CardapioConsultaFrag.class.getSimpleName(), "loadProdutosAsync", e);
					mErro = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(MyAdapter adapter) {
				// Called even with a null adapter, which leaves the list empty and still hides the
				// progress bar.
				setAdapter(adapter);
				// The fragment may have been detached while the task ran, and then no message is
				// shown.
				if (mErro != null && isAdded())
					MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(mErro), MensageTipo.ERRO);
				super.onPostExecute(adapter);
			}

		}.execute();
	}

	private void setAdapter(MyAdapter adapter) {
		// Guards against the background task finishing after the fragment left its activity or
		// lost its view.
		if (!isAdded() || getView() == null) return;
		
		RecyclerView cardapio = getView().findViewById(R.id.CardapioFrag_rvPrincipal);
		if (cardapio != null) {
			cardapio.setHasFixedSize(true);
			cardapio.setLayoutManager(new LinearLayoutManager(getActivity()));
			cardapio.setAdapter(adapter);
			// The progress bar is hidden only when the list view was found, so it stays up if the
			// layout lacks the RecyclerView.
			View view = getView().findViewById(R.id.CardapioFrag_progressBar);
			if (view != null)
				view.setVisibility(View.GONE);
		}
	}

	public CardapioConsultaDB getConsulta() {
		return mCardapioConsulta;
	}

	public String getDescricao() {
		return mDescricao;
	}

	public void setDescricao(String descricao) {
		this.mDescricao = descricao;
	}

	// Runs on the background thread; if the fragment is detached, getActivity() is null and the
	// call throws, which the task catches.
	private MyAdapter loadProdutos() throws Exception {

		mCardapioConsulta.setTabelaPrecoId(((CardapioConsultaFragListener) getActivity()).onGetTabelaPrecoID());

		// A null cursor or an empty result gives a null adapter rather than an adapter with zero
		// rows.
		final Cursor cursor = mCardapioConsulta.Consulta();
		if (cursor != null && cursor.moveToFirst())
			return new MyAdapter(cursor);
		else return null;
	}

	// Whole values print without decimals, for example 3.0f gives "3", while 2.5f is formatted by
	// GenericUtils.
	private String formatarQuantidade(float quantidade) {
		int i = (int) quantidade;
		if (i == quantidade)
			return Integer.valueOf(i).toString();
		return GenericUtils.formatarQuantidade(quantidade);
	}

	private PedidoItemParcelable getPedidoItem(int produtoId) {
		return ((CardapioConsultaFragListener) getActivity()).onGetProduto(produtoId);
	}

	private float getQuantidade(int produtoId) {

		PedidoItemParcelable pedidoItem = getPedidoItem(produtoId);
		if (pedidoItem == null) return 0f;

		return pedidoItem.getQuantidadeCardapio();
	}

	private void addItem(TextView tvQuantidade, int produtoId, float preco,
						 ProdutoTipoRefeicao tipoRefeicao, boolean qtdGuarnicoes) throws Exception {

		// A zero price is only allowed for courtesy items; the message reaches the user through
		// the ibAdd listener.
		if (preco == 0f && tipoRefeicao != ProdutoTipoRefeicao.CORTESIA)
			throw new Exception("Produto sem Valor de Venda Cadastrado!");

		// The card shows the menu quantity one up, as onAddProduto counts it.
		tvQuantidade.setText(formatarQuantidade(getQuantidade(produtoId) + 1));
		((CardapioConsultaFragListener) getActivity()).onAddProduto(produtoId, qtdGuarnicoes);
	}

	// Does nothing when the host has no item for the product or its menu quantity is already zero.
	private void removeItem(TextView tvQuantidade, int produtoId) {

		final PedidoItemParcelable pedidoItem = getPedidoItem(produtoId);
		if (pedidoItem == null || pedidoItem.getQuantidadeCardapio() <= 0)
			return;

		// Blocks a removal that would drop the menu quantity below the order quantity on an item
		// with additions; for example, menu 2 and order 2 gives 1 < 2, so a toast is shown and
		// nothing changes.
		if (pedidoItem.getQuantidadeCardapio() - 1 < pedidoItem.getQuantidadePedido()
				&& pedidoItem.isPossuiAdicicional()) {
			Toast.makeText(getActivity(), R.string.RemoverProdutoComGuarnAdic, Toast.LENGTH_SHORT).show();
			return;
		}

		// The text is updated before the host is told, matching the value the host will hold after
		// onRemoveProduto.
		tvQuantidade.setText(formatarQuantidade(pedidoItem.getQuantidadeCardapio() - 1));
		((CardapioConsultaFragListener) getActivity()).onRemoveProduto(produtoId);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		((CardapioConsultaFragListener) getActivity()).onSaveCursor(this, mCardapioConsulta.getCnsCursor());	
		super.onSaveInstanceState(outState);
	}

	// Every read goes through one shared cursor that getItemViewType and onBindViewHolder both
	// reposition, so each column read must follow its own moveToPosition.
	public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

		private Cursor mCursor;
		public class ViewHolder extends RecyclerView.ViewHolder {

			public CardView mCardView;
			public ImageView mImageView;
			public int mPosition;

			public ViewHolder(CardView cardView) {
				super(cardView);
				mCardView = cardView;
			}
		}

		public MyAdapter(Cursor cursor) {
			mCursor = cursor;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// viewType is a RegistroTipo ordinal from getItemViewType, and each type supplies its
			// own card layout through getResId.
			CardView cardView =
					(CardView) LayoutInflater
							.from(parent.getContext())
							.inflate(CardapioConsultaDB.RegistroTipo.values()[viewType].getResId(), parent, false);
			return new ViewHolder(cardView);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			
			// When the activity is gone or the cursor is closed, nothing is bound and the recycled
			// card keeps its previous content.
			if (getActivity() == null || mCursor.isClosed() || mCursor == null || mCursor.isClosed()) 
				return;
			
			mCursor.moveToPosition(position);

			final int id = mCursor.getInt(mCursor.getColumnIndex("_id"));
			// Read for every row, but only the PRODUTO case uses the side dish counts.
			final int guarnicoes = mCursor.getInt(mCursor.getColumnIndex("GUARNICOES"));
			final int qtdGuarnicoes = mCursor.getInt(mCursor.getColumnIndex("QTD_GUARNICOES"));

			holder.mPosition = position;

			// The switch uses the holder's view type instead of reading TIPO_REGISTRO again, so it
			// matches the layout that was inflated.
			switch (CardapioConsultaDB.RegistroTipo.values()[holder.getItemViewType()]) {
			
				case PRODUTO_COMBO:
				{
					holder.mCardView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							// The action type is checked at click time, so a change after binding
							// still applies.
							if (((CardapioConsultaFragListener) getActivity()).onGetAcaoTipo() == AcaoTipo.DIGITACAO_PEDIDO) {
								((CardapioConsultaFragListener) getActivity()).onAddProdutoCombo(id);
							} else {
								Intent intent = new Intent(getActivity(), ProdutoComboMaisInfoView.class);
								intent.putExtra("produto_combo_id", id);
								startActivity(intent);
							}
						}
					});

					final TextView tvDescricaoCodigo = holder.mCardView.findViewById(R.id.ListaCardapioCombo_tvCodigo);
					final TextView tvDescricao = holder.mCardView.findViewById(R.id.ListaCardapioCombo_tvDescricao);
					final TextView tvPreco = holder.mCardView.findViewById(R.id.ListaCardapioCombo_tvPreco);

					tvDescricaoCodigo.setText(mCursor.getString(mCursor.getColumnIndex("CODIGO_BARRA")));
					tvDescricao.setText(mCursor.getString(mCursor.getColumnIndex("descricao")));
					tvPreco.setText(GenericUtils.formatarValor(mCursor.getFloat(mCursor.getColumnIndex("VALOR"))));
					break;
				}
				
				case MONTAGEM_REFEICAO:
				{
					holder.mCardView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							if (((CardapioConsultaFragListener) getActivity()).onGetAcaoTipo() == AcaoTipo.DIGITACAO_PEDIDO) {
								((CardapioConsultaFragListener) getActivity()).onAddProdutoMontagem(id);
							} else {
								// In query mode an assembly opens the same combo info screen, with
								// the same extra key, as a combo.
								Intent intent = new Intent(getActivity(), ProdutoComboMaisInfoView.class);
								intent.putExtra("produto_combo_id", id);
								startActivity(intent);
							}
						}
					});

					final TextView tvDescricaoCodigo = holder.mCardView.findViewById(R.id.ListaCardapioMontagem_tvCodigo);
					final TextView tvDescricao = holder.mCardView.findViewById(R.id.ListaCardapioMontagem_tvDescricao);

					tvDescricaoCodigo.setText(mCursor.getString(mCursor.getColumnIndex("CODIGO_BARRA")));
					tvDescricao.setText(mCursor.getString(mCursor.getColumnIndex("descricao")));
					break;
				}
			
				case PRODUTO_GRADE:
				{
					// Opens the detail screen by default; in DIGITACAO_PEDIDO mode the listener
					// set further down replaces it, since a view keeps only one click listener.
					holder.mCardView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), ProdutoGradeMaisInfoView.class);
							intent.putExtra("produto_grade_id", id);
							startActivity(intent);
						}
					});

					final TextView tvDescricao = holder.mCardView.findViewById(R.id.ListaCardapioGrade_tvDescricao);
					final TextView tvDescricaoPrato = holder.mCardView.findViewById(R.id.ListaCardapioGrade_tvDescricaoPrato);
					final LinearLayout lyTamanhos = holder.mCardView.findViewById(R.id.ListaCardapioGrade_lyTamanhos);

					tvDescricao.setText(mCursor.getString(mCursor.getColumnIndex("descricao")));

					final String descricaoPrato = mCursor.getString(mCursor.getColumnIndex("descricao_prato"));
					if (descricaoPrato != null && !descricaoPrato.trim().equals("")) {
						tvDescricaoPrato.setText(descricaoPrato);
						tvDescricaoPrato.setVisibility(View.VISIBLE);
					} else {
						tvDescricaoPrato.setVisibility(View.GONE);
					}
					
					final String tamanhoId = mCursor.getString(mCursor.getColumnIndex("TAMANHO_ID"));
					final String tamanhoDescricao = mCursor.getString(mCursor.getColumnIndex("TAMANHO_DESCRICAO"));
					final String valor = mCursor.getString(mCursor.getColumnIndex("VALOR"));

					// The three columns hold pipe-separated lists aligned by index, with spaces
					// around the pipes dropped; for example "1 | 2" gives ["1", "2"].
					final List<String> tamanhoIdLst = Arrays.asList(tamanhoId.split("\\s*\\|\\s*"));
					final List<String> tamanhoDescricaoLst = Arrays.asList(tamanhoDescricao.split("\\s*\\|\\s*"));
					final List<String> valorLst = Arrays.asList(valor.split("\\s*\\|\\s*"));

					// Size id 0 is left out; for example, ids "0|5|7" with values "10|12|15" give
					// {5: "12", 7: "15"}.
					final HashMap<Integer,String> tamanhoLstValor = new HashMap<>();
					for (int ix=0; ix < tamanhoIdLst.size(); ix++)					
						if (Integer.valueOf(tamanhoIdLst.get(ix)) != 0)
							tamanhoLstValor.put(Integer.valueOf(tamanhoIdLst.get(ix)), valorLst.get(ix));
					
					// Needed because a recycled card still holds the size rows from its previous
					// binding.
					lyTamanhos.removeAllViews();
					for (int ix = 0; ix < tamanhoDescricaoLst.size(); ix++) {

						// Returning here leaves the remaining sizes and the order click listener
						// unset.
						if (getActivity() == null) return;

						LinearLayout lyTamanho = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.lista_cardapio_grade_tamanho, null);

						TextView tvTamanhoDescricao = lyTamanho.findViewById(R.id.ListaCardapioGradeTamanho_tvDescricao);
						TextView tvTamanhoPreco = lyTamanho.findViewById(R.id.ListaCardapioGradeTamanho_tvPreco);

						tvTamanhoDescricao.setText(FuncoesUteis.toTitleCase(tamanhoDescricaoLst.get(ix).toLowerCase()));
						// The price text is parsed as a float for display, while the map above
						// keeps it as text.
						tvTamanhoPreco.setText(GenericUtils.formatarValor(Float.valueOf(valorLst.get(ix))));

						lyTamanhos.addView(lyTamanho);
					}
					
					if (((CardapioConsultaFragListener) getActivity()).onGetAcaoTipo() == AcaoTipo.DIGITACAO_PEDIDO) {
						holder.mCardView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								((CardapioConsultaFragListener) getActivity()).onAddProdutoGrade(id, tamanhoLstValor);
							}
						});
					}
					
					break;
				}
				
				case PRODUTO:
				{
					holder.mCardView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), ProdutoMaisInfoView.class);
							intent.putExtra("produto_id", id);
							startActivity(intent);
						}
					});

					final TextView tvCodigoBarra = holder.mCardView.findViewById(R.id.ListaCardapio_tvCodBarra);
					final TextView tvDescricao = holder.mCardView.findViewById(R.id.ListaCardapio_tvDescricao);
					final TextView tvDescricaoPrato = holder.mCardView.findViewById(R.id.ListaCardapio_tvDescricaoPrato);
					final TextView tvPreco = holder.mCardView.findViewById(R.id.ListaCardapio_tvPreco);
					final TextView tvQuantidade = holder.mCardView.findViewById(R.id.ListaCardapio_tvQuantidade);
					final LinearLayout lyQuantidade = holder.mCardView.findViewById(R.id.ListaCardapio_lyQuantidade);
					final ImageButton ibAdd = holder.mCardView.findViewById(R.id.ListaCardapio_ibAdd);
					final ImageButton ibRemove = holder.mCardView.findViewById(R.id.ListaCardapio_ibRemove);
					final TextView tvRsValor = holder.mCardView.findViewById(R.id.ListaCardapio_tvRs);

					final float preco = mCursor.getFloat(mCursor.getColumnIndex("VALOR"));
					// The tipo_refeicao column holds the ordinal of ProdutoTipoRefeicao.
					final ProdutoTipoRefeicao tipoRefeicao = ProdutoTipoRefeicao.values()[mCursor.getInt(mCursor.getColumnIndex("tipo_refeicao"))];
					
					if (tipoRefeicao == ProdutoTipoRefeicao.CORTESIA) {
						tvPreco.setText(R.string.cortesia);
						tvRsValor.setVisibility(View.GONE);
					} else {
						tvPreco.setText(GenericUtils.formatarValor(preco));
						tvRsValor.setVisibility(View.VISIBLE);
					}

					tvCodigoBarra.setText(mCursor.getString(mCursor.getColumnIndex("CODIGO_BARRA")));
					tvDescricao.setText(mCursor.getString(mCursor.getColumnIndex("descricao")));

					// The quantity is read from the host on each bind, so recycled cards show the
					// current value.
					tvQuantidade.setText(formatarQuantidade(getQuantidade(id)));
					lyQuantidade.setVisibility(((CardapioConsultaFragListener) getActivity()).onGetAcaoTipo() == AcaoTipo.CONSULTA ? View.GONE : View.VISIBLE);

					final String descricaoPrato = mCursor.getString(mCursor.getColumnIndex("descricao_prato"));

					if (descricaoPrato != null && !descricaoPrato.trim().equals("")) {
						tvDescricaoPrato.setText(descricaoPrato);
						tvDescricaoPrato.setVisibility(View.VISIBLE);
					} else {
						tvDescricaoPrato.setVisibility(View.GONE);
					}

					ibAdd.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {
								// The side dish flag is true only when both column values are
								// positive.
								addItem(tvQuantidade, id, preco, tipoRefeicao, guarnicoes > 0 && qtdGuarnicoes > 0);
							} catch (Exception e) {
								// Shows failures from addItem, such as a product without a sale
								// price.
								MensagemView.show(getActivity(), e.getMessage(), MensageTipo.ERRO);
							}
						}
					});

					ibRemove.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							removeItem(tvQuantidade, id);
						}
					});
					
					break;
				}
			}
		}

		@Override
		public int getItemCount() {
			return mCursor.getCount();
		}

		@Override
		public int getItemViewType(int position) {
			
			// A closed cursor falls back to the PRODUTO layout so inflation still works, and
			// onBindViewHolder then returns early.
			if (mCursor.isClosed()) return CardapioConsultaDB.RegistroTipo.PRODUTO.ordinal();
			mCursor.moveToPosition(position);
			// TIPO_REGISTRO holds the ordinal of CardapioConsultaDB.RegistroTipo that
			// onCreateViewHolder indexes.
			return mCursor.getInt(mCursor.getColumnIndex("TIPO_REGISTRO"));
		}
	}
}
