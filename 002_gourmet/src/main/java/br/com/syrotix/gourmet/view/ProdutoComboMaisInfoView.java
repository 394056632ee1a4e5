package br.com.syrotix.gourmet.view;

import android.os.Bundle;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.fragment.produto.ProdutoComboMaisInfoFrag;

import futura.android.util.br.FuncoesUteis;

import melbeTec.view.BaseActivity;

/**
 * Shows the details of a combo or meal assembly (both live in produto_combo) in the fragment of
 * the layout, for the id passed in PRODUTO_COMBO_ID_EXTRA_NAME.
 */
public class ProdutoComboMaisInfoView extends BaseActivity {

    public static final String PRODUTO_COMBO_ID_EXTRA_NAME = "produto_combo_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FuncoesUteis.setViewScreen(this, R.layout.activity_produto_combo_mais_info_view, FuncoesUteis.getOrientation(this));
        FuncoesUteis.setToolbar(this, R.drawable.ic_cardapio_titulo);

        // The fragment comes from the layout, so its view exists once setViewScreen returns.
        ProdutoComboMaisInfoFrag fragCombo = (ProdutoComboMaisInfoFrag) getSupportFragmentManager().findFragmentById(R.id.ProdutoComboMaisInfoView_fragCombo);
        // Without the extra, loadCombo gets id 0.
        fragCombo.loadCombo(getIntent().getIntExtra(PRODUTO_COMBO_ID_EXTRA_NAME, 0));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The closing animation is set on every pause, not only when the activity finishes.
        FuncoesUteis.setAnimacaoFecharActivity(this);
    }
}
