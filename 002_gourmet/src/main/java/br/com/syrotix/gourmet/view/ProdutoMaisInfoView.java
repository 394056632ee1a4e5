/*
 * Opens the detail screen of a single product whose id arrives in the intent. The detail fragment
 * is declared in the layout, so loadProduto can find it only after setViewScreen has inflated that
 * layout. It then hands the fragment the id, and onGetProdutoId answers the fragment's listener
 * with the same extra.
 */
package br.com.syrotix.gourmet.view;

import android.os.Bundle;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.fragment.produto.ProdutoMaisInfoGourmetFrag;

import futura.android.util.br.FuncoesUteis;

import melbeTec.fragment.ProdutoMaisInfoFrag;
import melbeTec.view.BaseActivity;

public class ProdutoMaisInfoView extends BaseActivity implements ProdutoMaisInfoFrag.ProdutoMaisInfoListener {

    public static final String PRODUTO_ID_EXTRA_NAME = "produto_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FuncoesUteis.setViewScreen(this, R.layout.activity_produto_mais_info_view, FuncoesUteis.getOrientation(this));
        FuncoesUteis.setToolbar(this, R.drawable.ic_cardapio_titulo);

        // Must come after the layout is set; before that, findFragmentById has no fragment to
        // find.
        loadProduto();
    }

    private void loadProduto() {
        ProdutoMaisInfoGourmetFrag fragProduto = (ProdutoMaisInfoGourmetFrag) getSupportFragmentManager().findFragmentById(R.id.ProdutoMaisInfoView_fragProduto);
        // An absent extra gives id 0.
        fragProduto.setProdutoID(getIntent().getIntExtra(PRODUTO_ID_EXTRA_NAME, 0));
    }

    @Override
    protected void onPause() {
        super.onPause();
        FuncoesUteis.setAnimacaoFecharActivity(this);
    }

    /**
     * ProdutoMaisInfoFrag.ProdutoMaisInfoListener
     */
    @Override
    public Integer onGetProdutoId() {
        // Reads the extra again on each call, so it matches the id passed to the fragment in
        // loadProduto.
        return getIntent().getIntExtra(PRODUTO_ID_EXTRA_NAME, 0);
    }
}
