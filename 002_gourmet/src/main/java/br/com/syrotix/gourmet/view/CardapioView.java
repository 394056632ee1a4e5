/*
 * Runs the menu screen, which shows products as swipeable pages of CardapioConsultaFrag lists,
 * split either by product group or by meal type. A search query replaces those pages with a single
 * search page. The fragments call back through CardapioConsultaFragListener to read and change the
 * order items in mPedidoItens, share an image cache and saved cursors, and read the price table
 * and action type. Pizza sizes go through PizzaActivity and return in onActivityResult, while
 * combos and assemblies come from dialogs. The chosen display mode is kept in shared preferences,
 * and the item list is handed back to the caller on back or finalize.
 */
package br.com.syrotix.gourmet.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.collection.LruCache;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.dialog.ProdutoComboDialog;
import br.com.syrotix.gourmet.dialog.ProdutoMontagemDialog;
import br.com.syrotix.gourmet.dialog.ProdutoTamanhoDialog;
import br.com.syrotix.gourmet.fragment.produto.CardapioConsultaFrag;
import br.com.syrotix.gourmet.model.produto.ProdutoComboOpcaoItem;
import br.com.syrotix.gourmet.model.produto.ProdutoGradeLoockup;
import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet;
import br.com.syrotix.gourmet.parcelable.ComboParcelable;
import br.com.syrotix.gourmet.parcelable.MontagemParcelable;
import br.com.syrotix.gourmet.parcelable.PedidoItemParcelable;
import br.com.syrotix.gourmet.pizza.PizzaUtils;
import br.com.syrotix.gourmet.pizza.model.Pizza;
import br.com.syrotix.gourmet.pizza.view.activity.PizzaActivity;

import futura.android.application.br.ApplicationContext;
import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.model.geral.Parametros;
import melbeTec.model.produto.Produto;
import melbeTec.model.produto.ProdutoLoockup;
import melbeTec.model.produto.TabelaPreco;
import melbeTec.view.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CardapioView extends BaseActivity implements SearchView.OnQueryTextListener, MenuItemCompat.OnActionExpandListener, CardapioConsultaFrag.CardapioConsultaFragListener
{
    /**
     * Request code for PizzaActivity; onActivityResult only accepts pizza results that carry this
     * code.
     */
    private static final int PIZZA_REQUEST  = 300;
    public static final int CARDAPIO_REQUEST = 1;

    /**
     * Intent extra keys read in onCreate: an int price table id, and the ordinal of an AcaoTipo
     * constant.
     */
    public static final String TABELA_PRECO_EXTRA_NAME = "cardapio_tabela_preco";
    public static final String ACAO_TIPO_EXTRA_NAME = "cardapio_acao_tipo";

    /**
     * Callers pass this as an ordinal and fragments read it through onGetAcaoTipo, so reordering
     * the constants changes the meaning of ints that callers already send.
     */
    public enum AcaoTipo
    {
        CONSULTA ,
        DIGITACAO_PEDIDO
    }

    /**
     * Returns one row per product group that has at least one active product which is not a
     * consumption, raw material or ingredient type. DISTINCT adds at most one synthetic row with
     * _ID '0' when active products without a subgroup exist. ORDER BY 3, 2 puts the real groups
     * (ORDEM 0) first, sorted by description, and the synthetic row (ORDEM 1) last. Enum ordinals
     * are baked into the SQL, so stored column values must match those ordinal positions.
     */
    private static final String SELECT_GRUPOS = "" +
            "SELECT (G._ID)_ID,        " +
            "       (G.DESCRICAO)DESCRICAO,        " +
            "       (0)ORDEM " +
            "FROM PRODUTO_GRUPO G " +
            "WHERE EXISTS(SELECT P._ID " +
            "             FROM PRODUTO P " +
            "             INNER JOIN PRODUTO_SUBGRUPO PS ON (PS._ID = P.FK_PRODUTO_SUBGRUPO) " +
            "             WHERE (PS.FK_PRODUTO_GRUPO = G._ID) " +
            "               AND (P.STATUS = " + ProdutoLoockup.ProdutoStatus.ATIVO.ordinal() + ") " +
            "               AND (P.TIPO NOT IN (" + Produto.ProdutoTipo.CONSUMO.ordinal() + ", " + Produto.ProdutoTipo.MATERIA_PRIMA.ordinal() + ", " + Produto.ProdutoTipo.REFEICAO_INGREDIENTES.ordinal() + ")) " +
            "               AND (P.TIPO_REFEICAO NOT IN (" + ProdutoLoockupGourmet.ProdutoTipoRefeicao.INGREDIENTE.ordinal() + "))) " +
            "UNION ALL " +
            "SELECT DISTINCT ('0')_ID,        " +
            "                ('PRODUTOS SEM GRUPO')DESCRICAO,        " +
            "                (1)ORDEM " +
            "FROM PRODUTO P " +
            "WHERE (P.STATUS = " + ProdutoLoockup.ProdutoStatus.ATIVO.ordinal() + ") " +
            "  AND (P.FK_PRODUTO_SUBGRUPO IS NULL) " +
            "  AND (P.TIPO_REFEICAO NOT IN (" + ProdutoLoockupGourmet.ProdutoTipoRefeicao.PIZZA.ordinal() + ", " + ProdutoLoockupGourmet.ProdutoTipoRefeicao.PORCAO.ordinal() + "," + ProdutoLoockupGourmet.ProdutoTipoRefeicao.PIZZA_DOCE.ordinal() + ")) " +
            "  AND (P.TIPO NOT IN (" + Produto.ProdutoTipo.CONSUMO.ordinal() + ", " + Produto.ProdutoTipo.MATERIA_PRIMA.ordinal() + ", " + Produto.ProdutoTipo.REFEICAO_INGREDIENTES.ordinal() + ")) " +
            "ORDER BY 3, 2 COLLATE UNICODE";

    /**
     * Lists distinct meal types of products whose row passes the status, type and meal type tests.
     * Those tests inside EXISTS refer to the outer P, so they filter the outer rows. The UNION ALL
     * part adds the COMBO ordinal when any active combo exists.
     */
    private static final String SELECT_CATEGORIAS = "" +
            "SELECT DISTINCT (P.TIPO_REFEICAO)TIPO_REFEICAO " +
            "FROM PRODUTO P " +
            "WHERE (P.TIPO_REFEICAO IS NOT NULL) " +
            "  AND (EXISTS(SELECT P2._ID " +
            "               FROM PRODUTO P2 " +
            "               WHERE (P.STATUS = " + ProdutoLoockup.ProdutoStatus.ATIVO.ordinal() + ") " +
            "                 AND (P.TIPO NOT IN (" + Produto.ProdutoTipo.CONSUMO.ordinal() + ", " + Produto.ProdutoTipo.MATERIA_PRIMA.ordinal() + ", " + Produto.ProdutoTipo.REFEICAO_INGREDIENTES.ordinal() + ")) " +
            "                AND (P.TIPO_REFEICAO NOT IN (" + ProdutoLoockupGourmet.ProdutoTipoRefeicao.INGREDIENTE.ordinal() + ", " + ProdutoLoockupGourmet.ProdutoTipoRefeicao.MASSA.ordinal() + ", " + ProdutoLoockupGourmet.ProdutoTipoRefeicao.MASSA_DOCE.ordinal() + ", " + ProdutoLoockupGourmet.ProdutoTipoRefeicao.BORDA.ordinal() + ", " + ProdutoLoockupGourmet.ProdutoTipoRefeicao.BORDA_DOCE.ordinal() + ")))) " +
            "UNION ALL " +
            "SELECT DISTINCT (" + ProdutoLoockupGourmet.ProdutoTipoRefeicao.COMBO.ordinal() + ")TIPO_REFEICAO " +
            "FROM PRODUTO_COMBO " +
            "WHERE STATUS = " + ProdutoLoockup.ProdutoStatus.ATIVO.ordinal();

    /**
     * The ordinal is stored in shared preferences, and each constant carries the icon shown on the
     * toolbar toggle item.
     */
    private enum TipoExibicao
    {
        GRUPO(R.drawable.ic_view_array),
        CATEGORIA(R.drawable.ic_view_column);

        private final int mIconId;

        private TipoExibicao(int pIconId)
        {
            mIconId = pIconId;
        }

        public int getIconId()
        {
            return mIconId;
        }
    }

    /**
     * Each page list is built the first time its mode is selected and is then kept for the life of
     * the activity.
     */
    private List<CardapioConsultaFrag> mCardapioConsultaGrupoFrags;
    private List<CardapioConsultaFrag> mCardapioConsultaCategoriaFrags;
    private CardapioConsultaFrag mCardapioConsultaPesquisarFrag;
    /**
     * Holds one cursor per fragment, saved by that fragment. onGetCursor removes the entry, so a
     * saved cursor is handed back at most once.
     */
    private HashMap<CardapioConsultaFrag, Cursor> mConsultaCursor;

    private SearchView mSearchView;
    private AcaoTipo mAcaoTipo;
    /**
     * The cache is measured in kilobytes; see the sizeOf override in onCreate.
     */
    private LruCache<String, Object> mImagensCache;
    /**
     * Starts from the caller's list, or empty, and is written back to the result intent in
     * setItensParcelable.
     */
    private ArrayList<PedidoItemParcelable> mPedidoItens;
    /**
     * When true, the adapter shows only the search page.
     */
    private boolean mPesquisar;
    private int mTabelaPrecoID;

    private Menu mMenu;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    private TipoExibicao mTipoExibicao;
    /**
     * The preference key is the name of the CATEGORIA constant, because TipoExibicao does not
     * override toString.
     */
    public String SHARED_PREFERENCES_TIPO_EXIBICAO_CARDAPIO = TipoExibicao.CATEGORIA.toString();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FuncoesUteis.setViewScreen(this, R.layout.activity_cardapio_view, FuncoesUteis.getOrientation(this));
        FuncoesUteis.setToolbar(this, R.drawable.ic_cardapio_titulo);
        try
        {
            // If the price table parameter is null or 0, an active price table id is looked up
            // instead. Integer.valueOf throws on a non-numeric result, and the outer catch reports
            // it. An intent extra overrides both values.
            Integer tabelaPrecoID = Parametros.getInstace().getTabelaPrecoPadraoInteger();

            if(tabelaPrecoID == null || tabelaPrecoID == 0)
            {
                String strFind = BaseDados.getInstance().getLoockup(String.valueOf(TabelaPreco.TabelaPrecoStatus.ATIVO.ordinal()), "tabela_preco", "status", "_id", "");
                tabelaPrecoID = (strFind != null ? Integer.valueOf(strFind) : 0);
            }
            if(getIntent().hasExtra(CardapioView.TABELA_PRECO_EXTRA_NAME))
            {
                mTabelaPrecoID = getIntent().getExtras().getInt(CardapioView.TABELA_PRECO_EXTRA_NAME, tabelaPrecoID);
            }
            else
            {
                mTabelaPrecoID = tabelaPrecoID;
            }
            if(getIntent().hasExtra(CardapioView.ACAO_TIPO_EXTRA_NAME))
            {
                // An ordinal outside AcaoTipo's range throws ArrayIndexOutOfBoundsException, which
                // the outer catch shows as an error.
                mAcaoTipo = CardapioView.AcaoTipo.values()[getIntent().getExtras().getInt(CardapioView.ACAO_TIPO_EXTRA_NAME, CardapioView.AcaoTipo.CONSULTA.ordinal())];
            }
            else
            {
                mAcaoTipo = AcaoTipo.CONSULTA;
            }

            if(getIntent().hasExtra(PedidoItemParcelable.ARRAY_LIST_EXTRA_NAME))
            {
                mPedidoItens = getIntent().getExtras().getParcelableArrayList(PedidoItemParcelable.ARRAY_LIST_EXTRA_NAME);
            }
            else
            {
                mPedidoItens = new ArrayList<>();
            }

            // The limit is one eighth of the maximum heap, in KB. For example, a 256 MB heap gives
            // 262144 KB / 8 = 32768 KB. sizeOf also returns KB, so the units match.
            mImagensCache = new LruCache<String, Object>(((int) (Runtime.getRuntime().maxMemory()/1024))/8)
            {
                @Override
                protected int sizeOf(String key, Object value)
                {
                    // Both drawable kinds are weighed by their bitmap's byte count in KB. For
                    // example, a 200x200 ARGB_8888 bitmap is 160000 bytes, which counts as 156 KB.
                    if(value instanceof RoundedBitmapDrawable)
                        return ((RoundedBitmapDrawable)value).getBitmap().getByteCount()/1024;
                    if(value instanceof BitmapDrawable)
                        return ((BitmapDrawable) value).getBitmap().getByteCount() / 1024;
                    // Any other object weighs 0, so it never pushes entries out.
                    return 0;
                }
            };

            mConsultaCursor = new HashMap<>();

            // The adapter must exist before setTipoExibicao runs, because that method calls
            // notifyDataSetChanged on it.
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
            mCardapioConsultaPesquisarFrag = new CardapioConsultaFrag();

            // Restores the saved mode. setTipoExibicao then loads that mode's pages and writes the
            // mode back to preferences.
            if(getTipoExibicao() != null)
            {
                setTipoExibicao(getTipoExibicao());
            }
            else
            {
                setTipoExibicao(TipoExibicao.CATEGORIA);
            }
            mViewPager = (ViewPager) findViewById(R.id.CardapioConsulta_vpPrincipal);
            // The adapter is attached only after the pages are loaded, so its first getCount sees
            // a filled list.
            mViewPager.setAdapter(mSectionsPagerAdapter);
        }
        catch(Exception e)
        {
            // On failure the error is logged and shown, and the activity stays open, possibly with
            // no adapter set.
            Log.e(this.getClass().getSimpleName(),"onCreate", e);
            MensagemView.show(CardapioView.this, "Erro ao abrir cardápio: " + e.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cardapio, menu);

        MenuItem item = menu.findItem(R.id.CardapioMenu_itTipoExibicao);
        // The toggle icon reflects the current mode, which is read again from preferences.
        item.setIcon(getTipoExibicao().getIconId());

        item = menu.findItem(R.id.CardapioMenu_itSearchView);

        mSearchView = (SearchView) MenuItemCompat.getActionView(item);
        mSearchView.setOnQueryTextListener(this);

        // The close button leaves search mode first and then clears the query text.
        ImageView closebutton=(ImageView) mSearchView.findViewById(R.id.search_close_btn);
        if(closebutton != null)
        {
            closebutton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    fecharPesquisa();
                    mSearchView.setQuery("", true);
                }
            });
        }

        // Stored for setTipoExibicao and the expand and collapse handlers. Until this runs,
        // setTipoExibicao skips the icon update.
        mMenu = menu;

        // Expanding or collapsing the search item hides or shows the display mode toggle.
        MenuItemCompat.setOnActionExpandListener(item, this);

        return true;
    }

    /**
     * Builds one fragment per row of SELECT_GRUPOS. The synthetic row's '0' id reads as 0 through
     * getInt, so that fragment filters for products with no group instead of a group id. An empty
     * result gives an empty list, which means zero pages.
     */
    private List<CardapioConsultaFrag> loadGrupoFragments() throws Exception
    {
        List<CardapioConsultaFrag> result = new ArrayList<>();

        Cursor cursor = BaseDados.getInstance().select(SELECT_GRUPOS, new String[]{});

        if(cursor != null && cursor.moveToFirst())
        {
            do
            {
                CardapioConsultaFrag fragment = new CardapioConsultaFrag();

                Integer grupo = cursor.getInt(cursor.getColumnIndex("_ID"));

                if(grupo != 0)
                {
                    fragment.getConsulta().setGrupoId(cursor.getInt(cursor.getColumnIndex("_ID")));
                }
                else
                {
                    fragment.getConsulta().setFiltrarGrupoNull(true);
                }
                fragment.setDescricao(cursor.getString(cursor.getColumnIndex("DESCRICAO")));
                result.add(fragment);

            } while(cursor.moveToNext());
        }
        if(cursor != null) cursor.close();
        return result;
    }

    /**
     * Builds one fragment per meal type row, using the stored value as a ProdutoTipoRefeicao
     * ordinal, and then sorts the pages by each type's getOrdemConsulta.
     */
    private List<CardapioConsultaFrag> loadCategoriaFragments() throws Exception
    {
        List<CardapioConsultaFrag> result = new ArrayList<>();
        // Keyed by fragment instance, because androidx Fragment has final identity-based equals
        // and hashCode.
        final HashMap<CardapioConsultaFrag, Integer> fragmentsOrdenado = new HashMap<>();

        Cursor cursor = BaseDados.getInstance().select(SELECT_CATEGORIAS, new String[]{});

        if(cursor != null && cursor.moveToFirst())
        {
            do
            {
                CardapioConsultaFrag fragment = new CardapioConsultaFrag();
                // A stored value outside the enum's range throws here, and the exception
                // propagates to setTipoExibicao's catch.
                ProdutoLoockupGourmet.ProdutoTipoRefeicao tipoRefeicao = ProdutoLoockupGourmet.ProdutoTipoRefeicao.values()[cursor.getInt(cursor.getColumnIndex("TIPO_REFEICAO"))];
                fragment.getConsulta().setTipoRefeicao(tipoRefeicao);
                fragment.setDescricao(tipoRefeicao.toString());
                result.add(fragment);
                fragmentsOrdenado.put(fragment, tipoRefeicao.getOrdemConsulta());

            } while(cursor.moveToNext());
        }
        if(cursor != null) cursor.close();
        // Collections.sort is stable, so types with equal order keep their query order. For
        // example, order values 2 and 5 compare as -1, so the type with order 2 comes first.
        Collections.sort(result, new Comparator<CardapioConsultaFrag>()
        {
            @Override
            public int compare(CardapioConsultaFrag lhs, CardapioConsultaFrag rhs)
            {
                if(fragmentsOrdenado.get(lhs) < fragmentsOrdenado.get(rhs))
                {
                    return -1;
                }
                else if(fragmentsOrdenado.get(lhs) > fragmentsOrdenado.get(rhs))
                {
                    return 1;
                }
                else
                {
                    return 0;
                }
            }
        });
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The toggle item flips the display mode, and every other item goes to the superclass.
        if (id == R.id.CardapioMenu_itTipoExibicao)
        {
            alterarTipoExibicao();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String s)
    {
        // Submitting searches at once at any length. The typing path waits for the debounce and
        // needs at least 3 characters.
        loadPesquisa();

        return true;
    }

    /**
     * Debounce flag shared by onQueryTextChange and its posted Runnable. Both run on the main
     * thread, because the Handler is created there.
     */
    private boolean isRunning = false;

    /**
     * This is a simple debounce. While a 500 ms delay is pending, further changes wait for it. The
     * length check and loadPesquisa both read the search view's query when the delay ends.
     */
    @Override
    public boolean onQueryTextChange(final String newText)
    {
        if(isRunning)
        {
            return false;
        }
        else
        {
            isRunning = true;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // For example, if "p", "i" and "z" are typed quickly, only "p" starts the
                    // timer. After 500 ms the query "piz" has length 3, so the search runs. With
                    // only "pi" typed, nothing runs and no further timer is set.
                    if(mSearchView.getQuery().length() >= 3)
                    {
                        loadPesquisa();
                    }
                    isRunning = false;
                }
            }, 500);
            return true;
        }
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item)
    {
        // The toggle is hidden while the search view is open, because search pages replace the
        // mode pages.
        mMenu.findItem(R.id.CardapioMenu_itTipoExibicao).setVisible(false);

        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item)
    {
        mMenu.findItem(R.id.CardapioMenu_itTipoExibicao).setVisible(true);

        // Collapsing returns to the mode pages. The search fragment keeps its last filter text.
        fecharPesquisa();

        return true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // The closing transition is applied every time the activity pauses.
        FuncoesUteis.setAnimacaoFecharActivity(this);
    }

    /**
     * Leaves search mode. Because getItemPosition returns POSITION_NONE, the pager rebuilds the
     * mode pages.
     */
    private void fecharPesquisa()
    {
        mPesquisar = false;
        mSectionsPagerAdapter.notifyDataSetChanged();
    }

    /**
     * A blank or whitespace-only query clears the filter and leaves search mode. Otherwise the
     * trimmed text becomes the filter, so "  pizza " filters by "pizza". The refresh then makes
     * the pager show the search page alone.
     */
    private void loadPesquisa()
    {
        if(mSearchView.getQuery().toString().trim().equals(""))
        {
            mPesquisar = false;
            mCardapioConsultaPesquisarFrag.getConsulta().setFiltroTexto("");
        }
        else
        {
            mPesquisar = true;
            mCardapioConsultaPesquisarFrag.getConsulta().setFiltroTexto(mSearchView.getQuery().toString().trim());
        }
        mSectionsPagerAdapter.notifyDataSetChanged();
    }

    private void alterarTipoExibicao()
    {
        if(getTipoExibicao() == TipoExibicao.GRUPO)
        {
            setTipoExibicao(TipoExibicao.CATEGORIA);
        }
        else
        {
            setTipoExibicao(TipoExibicao.GRUPO);
        }
    }

    /**
     * Order of steps: store the mode, update the icon if the menu exists, and load the mode's
     * pages once, where a load failure is shown and the list stays null. Then refresh the adapter,
     * jump to page 0 and save the ordinal.
     */
    private void setTipoExibicao(TipoExibicao pTipoExibicao)
    {
        mTipoExibicao = pTipoExibicao;

        if(mMenu != null)
        {
            MenuItem item = mMenu.findItem(R.id.CardapioMenu_itTipoExibicao);
            item.setIcon(mTipoExibicao.getIconId());
        }

        try
        {
            if(mTipoExibicao == TipoExibicao.GRUPO && mCardapioConsultaGrupoFrags == null)
            {
                mCardapioConsultaGrupoFrags = loadGrupoFragments();
            }
            if(mTipoExibicao == TipoExibicao.CATEGORIA && mCardapioConsultaCategoriaFrags == null)
            {
                mCardapioConsultaCategoriaFrags = loadCategoriaFragments();
            }
        }
        catch(Exception e)
        {
            MensagemView.show(CardapioView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
        mSectionsPagerAdapter.notifyDataSetChanged();
        // The pager is found by id rather than through mViewPager, because mViewPager is still
        // null when onCreate makes its first call here.
        ViewPager viewPager = (ViewPager) findViewById(R.id.CardapioConsulta_vpPrincipal);
        viewPager.setCurrentItem(0);

        SharedPreferences sharedPreferences = ApplicationContext.get().getSharedPreferences(MobileApp.getInstance().getSharedPreferencesName(),0);
        // commit writes the preference synchronously before returning.
        sharedPreferences.edit().putInt(SHARED_PREFERENCES_TIPO_EXIBICAO_CARDAPIO, mTipoExibicao.ordinal()).commit();
    }

    /**
     * Reads the preference on every call and overwrites mTipoExibicao as a side effect. It falls
     * back to CATEGORIA when the key is absent.
     */
    private TipoExibicao getTipoExibicao()
    {
        SharedPreferences sharedPreferences = ApplicationContext.get().getSharedPreferences(MobileApp.getInstance().getSharedPreferencesName(), 0);
        mTipoExibicao = TipoExibicao.values()[sharedPreferences.getInt(SHARED_PREFERENCES_TIPO_EXIBICAO_CARDAPIO, TipoExibicao.CATEGORIA.ordinal())];
        return mTipoExibicao;
    }

    /**
     * Page count and content depend on mPesquisar and on the list for the current mode.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter
    {
        public SectionsPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // In search mode the only page is the search fragment. Its saved cursor is dropped so
            // that it does not get back a cursor from an earlier filter through onGetCursor.
            if(mPesquisar)
            {
                mConsultaCursor.remove(mCardapioConsultaPesquisarFrag);
                return mCardapioConsultaPesquisarFrag;
            }
            // A position past the list end yields no fragment.
            if(position >= getFragments().size())
            {
                return null;
            }
            return getFragments().get(position);
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes every notifyDataSetChanged drop and re-request all pages. This
            // is needed because the whole page set is swapped between modes and search.
            return POSITION_NONE;
        }

        @Override
        public int getCount()
        {
            return mPesquisar ? 1: getFragments().size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            if(mPesquisar)
            {
                return getResources().getString(R.string.Pesquisar).toUpperCase();
            }
            if(position >= getFragments().size())
            {
                return null;
            }
            return getFragments().get(position).getDescricao().toUpperCase();
        }
    }

    /**
     * Linear search by product id that returns the first match, or null when the product is not in
     * the order.
     */
    @Override
    public PedidoItemParcelable onGetProduto(int pProdutoID)
    {
        PedidoItemParcelable result = null;
        for(int i=0; i < mPedidoItens.size(); i++)
        {
            if(mPedidoItens.get(i).getId() == pProdutoID)
            {
                result = mPedidoItens.get(i);
                break;
            }
        }
        return result;
    }

    /**
     * Increments quantidadeCardapio on the first item with this id, or appends a new item. With
     * pFinalizarPedido, the result is written and the screen closes at once.
     */
    @Override
    public void onAddProduto(int pProdutoID, boolean pFinalizarPedido)
    {
        boolean found = false;
        for(int i=0; i < mPedidoItens.size(); i++)
        {
            if(mPedidoItens.get(i).getId() == pProdutoID)
            {
                found = true;
                PedidoItemParcelable pedidoItem = mPedidoItens.get(i);
                pedidoItem.setQuantidadeCardapio(pedidoItem.getQuantidadeCardapio() + 1);
                break;
            }
        }
        if(!found)
        {
            mPedidoItens.add(new PedidoItemParcelable(pProdutoID, 1, 1));
        }

        if(pFinalizarPedido)
        {
            setItensParcelable();
            CardapioView.this.finish();
        }
    }

    /**
     * Decrements the first matching item but never below 0, and leaves the item in the list at 0.
     * An unknown id does nothing.
     */
    @Override
    public void onRemoveProduto(int pProdutoID)
    {
        PedidoItemParcelable modificado = null;
        for(int i=0; i < mPedidoItens.size(); i++)
        {
            if(mPedidoItens.get(i).getId() == pProdutoID)
            {
                modificado = mPedidoItens.get(i);
                break;
            }
        }
        if(modificado != null)
        {
            if(modificado.getQuantidadeCardapio() != 0)
            {
                modificado.setQuantidadeCardapio(modificado.getQuantidadeCardapio() - 1);
            }
        }
    }

    /**
     * Opens the size dialog for a grade. On selection it loads the grade, resolves the active
     * product for that grade and size, and checks the size's price, which pTamanhosValores keys by
     * size id.
     */
    @Override
    public void onAddProdutoGrade(final int pGradeID, final HashMap<Integer, String> pTamanhosValores)
    {
        try
        {
            ProdutoTamanhoDialog.showDialog(CardapioView.this, pGradeID, new ProdutoTamanhoDialog.ProdutoTamanhoListener()
            {
                @Override
                public void onSelectTamanho(int pTamanhoID)
                {
                    try
                    {
                        ProdutoGradeLoockup grade = new ProdutoGradeLoockup();
                        grade.LoadDB(pGradeID);

                        // Gives 0 when no active product matches the grade and size.
                        int produtoID = getProdutoByGradeId(pGradeID, pTamanhoID);
                        String valorTamanho = pTamanhosValores.get(pTamanhoID);

                        // The size must have a nonzero price. A non-numeric value makes
                        // Float.valueOf throw, and the catch reports it. Meal types other than
                        // PIZZA, PIZZA_DOCE and PORCAO are ignored.
                        if(valorTamanho != null && Float.valueOf(valorTamanho) != 0)
                        {
                            // Pizza types go through PizzaActivity, and their item is added later
                            // in onActivityResult. A PORCAO is added directly.
                            switch (grade.getTipo_refeicao())
                            {
                                case PIZZA:
                                case PIZZA_DOCE:
                                    startPizzaActivity(produtoID);
                                    break;
                                case PORCAO:
                                    // Each porção selection appends a new item rather than raising
                                    // an existing quantity.
                                    mPedidoItens.add(new PedidoItemParcelable(produtoID, 1, 1));
                                    break;
                            }
                        }
                        else
                        {
                            throw new Exception("Produto sem Valor de Venda Cadastrado!");
                        }
                    }
                    catch(Exception e)
                    {
                        MensagemView.show(CardapioView.this, "Erro ao incluir produto: " + e.getMessage(), MensagemView.MensageTipo.ERRO);
                    }
                }
            });
        }
        catch (Exception e)
        {
            MensagemView.show(CardapioView.this, "Erro ao carregar tamanho: " + e.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Binds the size and grade ids as query arguments and reads only the first row, so the result
     * is 0 when nothing matches.
     */
    private int getProdutoByGradeId(int pGradeID, int pTamanhoID) throws Exception
    {
        int result = 0;

        String select = "SELECT PRO._ID FROM PRODUTO PRO INNER JOIN PRODUTO_GRADE_ITEM PGI ON (PGI.FK_PRODUTO = PRO._ID) WHERE (PGI.FK_PRODUTO_TAMANHO = ?) AND (PGI.FK_PRODUTO_GRADE = ?) AND (PRO.STATUS = " + ProdutoLoockup.ProdutoStatus.ATIVO.ordinal() + ")";

        Cursor cursor = BaseDados.getInstance().select(select, new String[]{String.valueOf(pTamanhoID), String.valueOf(pGradeID)});

        if(cursor != null && cursor.moveToFirst())
        {
            result = cursor.getInt(cursor.getColumnIndex("_id"));
        }

        return result;
    }

    /**
     * Builds a Pizza from the current price table and the product, and passes it as a parcelable.
     * Failures are shown and no activity starts.
     */
    private void startPizzaActivity(int produtoId)
    {
        try
        {
            Intent i = new Intent(this, PizzaActivity.class);
            Pizza pizza = PizzaUtils.produtoToPizza(mTabelaPrecoID, produtoId);
            i.putExtra(PizzaActivity.EXTRA_PIZZA, PizzaUtils.pizzaToParcelable(pizza));
            startActivityForResult(i, PIZZA_REQUEST);
        }
        catch (Exception e)
        {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Opens the combo dialog. The chosen options become one combo order item through
     * setComboToPedido.
     */
    @Override
    public void onAddProdutoCombo(int pProdutoID)
    {
        try
        {
            ProdutoComboDialog.showDialog(CardapioView.this, pProdutoID, new ProdutoComboDialog.ProdutoComboListener()
            {
                @Override
                public void onSelectCombo(ArrayList<ProdutoComboOpcaoItem> pComboItensSelecionados)
                {
                    try
                    {
                        setComboToPedido(pComboItensSelecionados);
                    }
                    catch(Exception e)
                    {
                        MensagemView.show(CardapioView.this, "Erro:" + FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                    }
                }
            });
        }
        catch (Exception e)
        {
            MensagemView.show(CardapioView.this, "Erro:" + FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Opens the assembly dialog. The chosen options become one assembly order item through
     * setMontagemToPedido.
     */
    @Override
    public void onAddProdutoMontagem(int pProdutoID)
    {
        try
        {
            ProdutoMontagemDialog.showDialog(CardapioView.this, pProdutoID, new ProdutoMontagemDialog.ProdutoMontagemListener()
            {
                @Override
                public void onSelectMontagem(ArrayList<ProdutoComboOpcaoItem> pComboItensSelecionados)
                {
                    try
                    {
                        setMontagemToPedido(pComboItensSelecionados);
                    }
                    catch(Exception e)
                    {
                        MensagemView.show(CardapioView.this, "Erro:" + FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                    }
                }
            });
        }
        catch (Exception e)
        {
            MensagemView.show(CardapioView.this, "Erro:" + FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Each call appends a new PRODUTO_COMBO item holding the selected option ids in order, even if
     * an identical combo is already in the order. An empty selection gives a combo with no items.
     */
    private void setComboToPedido(ArrayList<ProdutoComboOpcaoItem> pComboItensSelecionados)
    {
        PedidoItemParcelable pedidoItem = new PedidoItemParcelable();
        pedidoItem.setTipo(PedidoItemParcelable.Tipo.PRODUTO_COMBO);

        ComboParcelable comboParcelable = new ComboParcelable();
        for(int index = 0; index < pComboItensSelecionados.size(); index++)
        {
            comboParcelable.getItens().add(new ComboParcelable.Item(pComboItensSelecionados.get(index).getId()));
        }

        pedidoItem.setComboParcelable(comboParcelable);

        mPedidoItens.add(pedidoItem);
    }

    /**
     * Appends a new PRODUTO_MONTAGEM item holding the selected option ids in order, on each call.
     */
    private void setMontagemToPedido(ArrayList<ProdutoComboOpcaoItem> pComboItensSelecionados)
    {
        PedidoItemParcelable pedidoItem = new PedidoItemParcelable();
        pedidoItem.setTipo(PedidoItemParcelable.Tipo.PRODUTO_MONTAGEM);

        MontagemParcelable montagemParcelable = new MontagemParcelable();
        pedidoItem.setMontagemParcelable(montagemParcelable);
        for(int index = 0; index < pComboItensSelecionados.size(); index++)
        {
            montagemParcelable.getItens().add(new MontagemParcelable.Item(pComboItensSelecionados.get(index).getId()));
        }

        mPedidoItens.add(pedidoItem);
    }

    /**
     * Returns the list for the current mode, which is null if that mode's pages have not been
     * loaded.
     */
    private List<CardapioConsultaFrag> getFragments()
    {
        if(mTipoExibicao == TipoExibicao.GRUPO)
        {
            return mCardapioConsultaGrupoFrags;
        }
        else
        {
            return mCardapioConsultaCategoriaFrags;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back returns the items with RESULT_OK, so leaving the menu this way still passes its
        // changes to the caller.
        setItensParcelable();

        super.onBackPressed();
    }

    /**
     * The result is the activity's own launching intent, so the caller gets its original extras
     * plus the updated item list under the same key.
     */
    private void setItensParcelable()
    {
        setResult(RESULT_OK, getIntent());
        getIntent().putParcelableArrayListExtra(PedidoItemParcelable.ARRAY_LIST_EXTRA_NAME, mPedidoItens);
    }

    /**
     * Adds an image only when its key is absent, so an existing entry is never replaced.
     */
    @Override
    public void onAddBitmapToMemoryCache(String key, Object imagem)
    {
        if(onGetBitmapFromMemCache(key) == null)
        {
            mImagensCache.put(key, imagem);
        }
    }

    @Override
    public int onGetTabelaPrecoID()
    {
        return mTabelaPrecoID;
    }

    @Override
    public Object onGetBitmapFromMemCache(String key)
    {
        return mImagensCache.get(key);
    }

    @Override
    public AcaoTipo onGetAcaoTipo()
    {
        return mAcaoTipo;
    }

    /**
     * Replaces any cursor already saved for this fragment.
     */
    @Override
    public void onSaveCursor(CardapioConsultaFrag pCardapioConsultaFrag, Cursor pCursor)
    {
        mConsultaCursor.put(pCardapioConsultaFrag, pCursor);
    }

    /**
     * Hands the cursor back and forgets it, so a second call returns null until the fragment saves
     * again.
     */
    @Override
    public Cursor onGetCursor(CardapioConsultaFrag pCardapioConsultaFrag)
    {
        return mConsultaCursor.remove(pCardapioConsultaFrag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful pizza result that carries the pizza extra adds an item. Cancelled
        // results are ignored.
        if(resultCode == RESULT_OK && requestCode == PIZZA_REQUEST)
        {
            if(data.hasExtra(PizzaActivity.EXTRA_PIZZA))
            {
                Pizza pizza = PizzaUtils.parcelableToPizza(data.getParcelableExtra(PizzaActivity.EXTRA_PIZZA));
                setProdutosPizza(pizza);
            }
        }
    }

    /**
     * Appends the finished pizza as a new PRODUTO_GRADE item.
     */
    private void setProdutosPizza(Pizza pizza)
    {
        PedidoItemParcelable pedidoItem = new PedidoItemParcelable();
        pedidoItem.setTipo(PedidoItemParcelable.Tipo.PRODUTO_GRADE);
        pedidoItem.setPizza(pizza);
        mPedidoItens.add(pedidoItem);
    }
}
