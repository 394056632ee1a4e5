/*
 * Shows every product of one product grade as a swipeable page of detail fragments. onCreate sets
 * the layout, then loadProduto reads the grade id from the intent, loads the grade and builds one
 * ProdutoMaisInfoGourmetFrag per product in index order. Only after that is the pager adapter
 * attached, because its count and its pages come straight from that list. Page i shows fragment i
 * and takes its tab title from product i of the same grade, so both lists must stay aligned.
 */
package br.com.syrotix.gourmet.view;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.fragment.produto.ProdutoMaisInfoGourmetFrag;
import br.com.syrotix.gourmet.model.produto.ProdutoGradeLoockup;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.fragment.ProdutoMaisInfoFrag;
import melbeTec.view.BaseActivity;

import java.util.ArrayList;

public class ProdutoGradeMaisInfoView extends BaseActivity implements ProdutoMaisInfoFrag.ProdutoMaisInfoListener {

    public static final String PRODUTO_GRADE_ID_EXTRA_NAME = "produto_grade_id";

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    /**
     * Shared by loadProduto and the adapter's page titles; it is the single source the fragment
     * list is built from.
     */
    private final ProdutoGradeLoockup mProdutoGrade = new ProdutoGradeLoockup();

    private ArrayList<ProdutoMaisInfoGourmetFrag> mFragItens = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FuncoesUteis.setViewScreen(this, R.layout.activity_cardapio_view, FuncoesUteis.getOrientation(this));
        FuncoesUteis.setToolbar(this, R.drawable.ic_cardapio_titulo);

        // Must run before the adapter is attached: getCount reads mFragItens, which is null until
        // loadProduto assigns it.
        loadProduto();

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.CardapioConsulta_vpPrincipal);
        mViewPager.setAdapter(mSectionsPagerAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FuncoesUteis.setAnimacaoFecharActivity(this);
    }

    private void loadProduto() {
        mFragItens = new ArrayList<>();

        try {
            // A missing grade id falls back to 0. A missing extras bundle or a load failure throws
            // here and is shown as an error message, after which the loop below builds pages from
            // whatever the lookup then reports.
            mProdutoGrade.CarregarProdutoGrade(getIntent().getExtras().getInt(PRODUTO_GRADE_ID_EXTRA_NAME, 0), null, null, null);
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }

        // For a grade with three products this yields fragments 0, 1 and 2, each bound to the id
        // of the product at the same index.
        for (int i = 0; i < mProdutoGrade.getProdutoCount(); i++) {
            ProdutoMaisInfoGourmetFrag fragItem = new ProdutoMaisInfoGourmetFrag();
            fragItem.setProdutoID(mProdutoGrade.getProduto(i).getId());
            mFragItens.add(fragItem);
        }
    }

    /**
     * ProdutoMaisInfoFrag.ProdutoMaisInfoListener
     */
    @Override
    public Integer onGetProdutoId() {
        return 0;
    }

    /**
     * Adapter que fornece os fragments das abas
     */

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragItens.get(position);
        }

        @Override
        public int getCount() {
            return mFragItens.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mProdutoGrade.getProduto(position).getProdutoTamanhoDescricao();
        }
    }
}
