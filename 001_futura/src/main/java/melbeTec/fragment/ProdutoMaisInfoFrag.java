/*
 * Fills a product card once the host activity exists: an id from the activity is loaded into a
 * Produto made by the overridable factory, then the description, code, reference, default-table
 * price and images are set from it. Text views are bound one-way to the product's properties
 * through UiBinder, so the product object is what they show. The price and the images come from
 * direct queries on produto_preco and produto_imagem. Each step calls getView(), so loadProduto
 * must run only after the view has been created.
 */
package melbeTec.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import bindroid.BindingMode;
import bindroid.ui.UiBinder;

import futura.android.R;
import futura.android.basedados.br.BaseDados;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.model.geral.Parametros;
import melbeTec.model.produto.Produto;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Ficha do produto: descrição, código, referência, preço na tabela padrão e imagens. O produto é
 * criado por {@link #createProduto()} (as subclasses devolvem o seu tipo) e carregado por
 * {@link #loadProduto(Integer)}. A activity que implementa {@link ProdutoMaisInfoListener}
 * informa o produto a exibir.
 */
public class ProdutoMaisInfoFrag extends Fragment {

    public interface ProdutoMaisInfoListener {
        /** Produto a exibir; 0 quando a própria página informa o seu produto. */
        Integer onGetProdutoId();
    }

    /**
     * Replaced on every loadProduto call and null before the first one, so getProduto returns null
     * until a product has been loaded.
     */
    private Produto mProduto;

    public ProdutoMaisInfoFrag() {
        super();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.melbe_fragment_produto_mais_info, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An activity that doesn't implement the listener, or that returns null or 0, leaves the
        // card unfilled until loadProduto is called from elsewhere.
        if (getActivity() instanceof ProdutoMaisInfoListener) {
            Integer id = ((ProdutoMaisInfoListener) getActivity()).onGetProdutoId();
            if (id != null && id != 0)
                loadProduto(id);
        }
    }

    /** Fábrica do produto exibido; as subclasses devolvem a sua especialização. */
    protected Produto createProduto() {
        return new Produto();
    }

    public Produto getProduto() {
        return mProduto;
    }

    /**
     * Carrega o produto e preenche a ficha; um produto inexistente deixa a ficha vazia.
     */
    public void loadProduto(Integer codigoProduto) {
        // A fresh instance on every call means nothing from a previous product carries over. A
        // null code skips LoadDB and fills the card from the product exactly as createProduto
        // built it.
        mProduto = createProduto();
        try {
            if (codigoProduto != null)
                mProduto.LoadDB(codigoProduto);
        } catch (Exception e) {
            // The error is only shown; the card is still filled from whatever state the product
            // reached.
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }

        UiBinder.bind(getView(), R.id.ProdutoMaisInfoFrag_tvDescricao, "Text", mProduto, "Descricao", BindingMode.ONE_WAY);
        // Id 0 is passed as null so the code row is hidden instead of showing "0".
        setCampo(mProduto.getId() == 0 ? null : String.valueOf(mProduto.getId()),
                R.id.ProdutoMaisInfoFrag_tvCodigo, R.id.ProdutoMaisInfoFrag_lyCodigo, "Id");
        setCampo(mProduto.getReferencia(), R.id.ProdutoMaisInfoFrag_tvReferencia, R.id.ProdutoMaisInfoFrag_lyReferencia, "Referencia");
        setValorVenda();
        setImagens();
    }

    /**
     * Mostra o valor (ligado à propriedade nomeCampo do produto) na linha layoutId, ou esconde a
     * linha quando o valor é vazio.
     */
    protected void setCampo(String valor, int textViewId, int layoutId, String nomeCampo) {
        // valor only decides whether the row is visible; the text itself comes from the bound
        // property nomeCampo, so the two should refer to the same value.
        View linha = getView().findViewById(layoutId);
        if (valor == null || valor.trim().equals("")) {
            linha.setVisibility(View.GONE);
            return;
        }
        linha.setVisibility(View.VISIBLE);
        UiBinder.bind(getView(), textViewId, "Text", mProduto, nomeCampo, BindingMode.ONE_WAY);
    }

    private void setValorVenda() {
        View linha = getView().findViewById(R.id.ProdutoMaisInfoFrag_lyValorVenda);
        // Without a default price table there is no query, and the row is hidden just as when no
        // price row exists.
        Integer tabela = Parametros.getInstace().getTabelaPrecoPadraoInteger();
        Cursor cursor = tabela == null ? null : BaseDados.getInstance().select(
                "select valor from produto_preco where fk_produto = ? and fk_tabela_preco = ?",
                new String[]{String.valueOf(mProduto.getId()), String.valueOf(tabela)});
        if (cursor == null) {
            linha.setVisibility(View.GONE);
            return;
        }
        try {
            ((TextView) getView().findViewById(R.id.ProdutoMaisInfoFrag_tvValorVenda))
                    .setText(new DecimalFormat(Parametros.getInstace().getCasasDecimaisMask()).format(cursor.getFloat(0)));
            linha.setVisibility(View.VISIBLE);
        } finally {
            // Closed in finally, so the cursor is released even if reading or formatting throws.
            cursor.close();
        }
    }

    /** Imagens do produto (a principal primeiro) no paginador; sem imagem, o paginador some. */
    private void setImagens() {
        final ArrayList<String> fotos = new ArrayList<>();
        Cursor cursor = BaseDados.getInstance().select(
                "select foto from produto_imagem where fk_produto = ? order by case when principal = 'S' then 0 else 1 end, _id",
                new String[]{String.valueOf(mProduto.getId())});
        if (cursor != null) {
            try {
                do {
                    fotos.add(cursor.getString(0));
                } while (cursor.moveToNext());
            } finally {
                cursor.close();
            }
        }

        ViewPager vpImagem = getView().findViewById(R.id.ProdutoMaisInfoFrag_vpImagem);
        // With no images the pager is hidden, but it still gets an adapter whose count is 0.
        vpImagem.setVisibility(fotos.isEmpty() ? View.GONE : View.VISIBLE);
        vpImagem.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return fotos.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is its own ImageView, as returned by instantiateItem.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imagem = new ImageView(container.getContext());
                imagem.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Screen width is used for both dimensions, so a 1080 px wide screen asks for a
                // 1080 x 1080 bitmap, which CENTER_CROP then fits to the page.
                int largura = container.getResources().getDisplayMetrics().widthPixels;
                imagem.setImageBitmap(FuncoesUteis.getImagemRedimensionada(fotos.get(position), largura, largura));
                container.addView(imagem);
                return imagem;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }
}
