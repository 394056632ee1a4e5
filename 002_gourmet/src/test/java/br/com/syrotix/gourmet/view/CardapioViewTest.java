/*
 * Drives the menu screen under Robolectric, opened either by the order screen for a result or by
 * Main for browsing. Setup builds an order-entry scenario and loads menu data from a SQL script.
 * The helpers switch tabs, lay out the RecyclerView so its cards exist as child views, and pass
 * the menu's result back to the order screen by hand. Tests follow quantity buttons on menu cards
 * into order entries, a fractional quantity, the product and combo detail screens, group view,
 * search, the size grid, and products that have no price, need a size or need side dishes.
 */
package br.com.syrotix.gourmet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import br.com.syrotix.gourmet.Cenario;
import br.com.syrotix.gourmet.R;
import futura.android.basedados.br.BaseDados;
import servidor.Servidor;

/** The menu from the order entry, and from Main and the product and combo details. */
@RunWith(RobolectricTestRunner.class)
public class CardapioViewTest {

    @Before
    public void setUp() throws Exception {
        Cenario.pedidoVenda();
        Cenario.local("/cenario/cardapio.sql");
    }

    @After
    public void tearDown() throws Exception {
        Servidor.stop();
    }

    /** The screen an activity started last, built and shown. */
    static <T extends Activity> T aberta(Activity de, Class<T> classe) {
        // Consumes the next started intent and checks its target class before building the
        // activity from that same intent, so its extras reach the new screen.
        Intent it = shadowOf(de).getNextStartedActivity();
        assertEquals(classe.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(classe, it).setup().get();
    }

    /** Goes to the menu tab with that title and returns its card whose field shows that text. */
    public static View cartao(CardapioView cardapio, String aba, int campo, String texto) throws InterruptedException {
        ViewPager paginas = cardapio.findViewById(R.id.CardapioConsulta_vpPrincipal);
        // Walks the titles to the index of the tab named aba.
        int i = 0;
        while (i < paginas.getAdapter().getCount() && !aba.equals(paginas.getAdapter().getPageTitle(i)))
            i++;
        paginas.setCurrentItem(i, false);
        ShadowLooper.idleMainLooper();
        // The page's fragment is taken from the adapter to reach its list view.
        Fragment pagina = (Fragment) paginas.getAdapter().instantiateItem(paginas, i);
        RecyclerView lista = pagina.getView().findViewById(R.id.CardapioFrag_rvPrincipal);
        Cenario.aguardar(() -> lista.getAdapter() != null);
        // RecyclerView creates child views only after measure and layout; the fixed 1000 by 5000
        // area lets cards beyond the first few be laid out too.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1000, 5000);
        // Only laid-out children are searched; the first whose field shows the text is returned,
        // and none found raises an AssertionError naming the text and the tab.
        for (int c = 0; c < lista.getChildCount(); c++) {
            TextView t = lista.getChildAt(c).findViewById(campo);
            if (t != null && texto.equals(t.getText().toString()))
                return lista.getChildAt(c);
        }
        throw new AssertionError(texto + " not in " + aba);
    }

    /** "Pesquisar" on the entry tab, the given taps on Coca-Cola's card, Back; the result goes to the order. */
    private static void cocaPeloCardapio(PedidoVendaView tela, int botao, int vezes) throws InterruptedException {
        tela.findViewById(R.id.PedVendaDigFrag_btnPesquisar).performClick();
        // The order screen opens the menu for a result, so the same intent is kept to deliver the
        // answer back.
        ShadowActivity.IntentForResult pedido = shadowOf(tela).getNextStartedActivityForResult();
        CardapioView cardapio = Robolectric.buildActivity(CardapioView.class, pedido.intent).setup().get();
        View coca = cartao(cardapio, "BEBIDA", R.id.ListaCardapio_tvDescricao, "COCA-COLA LATA");
        for (int i = 0; i < vezes; i++)
            coca.findViewById(botao).performClick();
        // Back ends the menu with its result, which receiveResult then hands to the order screen.
        cardapio.onBackPressed();
        shadowOf(tela).receiveResult(pedido.intent, shadowOf(cardapio).getResultCode(), shadowOf(cardapio).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static String entrada(PedidoVendaView tela, int campo) {
        RecyclerView lista = tela.findViewById(R.id.PedVendaDigFrag_recyclerView);
        // Each call expects exactly one entry in the order list.
        assertEquals(1, lista.getAdapter().getItemCount());
        lista.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1000, 3000);
        return ((TextView) lista.getChildAt(0).findViewById(campo)).getText().toString();
    }

    @Test
    public void maisDuasVezesNoCardapioDaQuantidade2EMenosUmaDeixa1() throws Exception {
        PedidoVendaView tela = Cenario.abrirMesa(Cenario.main(), 5);

        // Two taps of + give one entry of two units, shown with three decimals as "2,000".
        cocaPeloCardapio(tela, R.id.ListaCardapio_ibAdd, 2);
        assertEquals("COCA-COLA LATA", entrada(tela, R.id.ListaPedidoItemDinamicoComum_tvDescricao));
        assertEquals("2,000", entrada(tela, R.id.ListaPedidoItemDinamicoComum_tvQuantidade));

        // − on the same card lowers that entry to 1 instead of adding another.
        cocaPeloCardapio(tela, R.id.ListaCardapio_ibRemove, 1);
        assertEquals("1,000", entrada(tela, R.id.ListaPedidoItemDinamicoComum_tvQuantidade));

        // A second card of 1, typed; the menu shows 2, and − twice leaves no card.
        Cenario.digitar(tela, "7891000000001");
        RecyclerView lista = tela.findViewById(R.id.PedVendaDigFrag_recyclerView);
        assertEquals(2, lista.getAdapter().getItemCount());
        // The menu counts both entries as 2, so two taps of − remove them all and the list
        // empties.
        cocaPeloCardapio(tela, R.id.ListaCardapio_ibRemove, 2);
        assertEquals(0, lista.getAdapter().getItemCount());
    }

    /** A weighed product's menu card: + adds one to its fractional quantity. */
    @Test
    public void maisNoCardapioSobreQuantidadeFracionada() throws Exception {
        PedidoVendaView tela = Cenario.abrirMesa(Cenario.main(), 5);
        Cenario.digitar(tela, "7891000000004");
        Dialog peso = ShadowDialog.getLatestDialog();
        // Keys 1, 5, 0, 0 enter 1,500; + on the card then adds a whole unit, giving 2,500.
        for (int botao : new int[]{R.id.DialogInput_btn1, R.id.DialogInput_btn5, R.id.DialogInput_btn0, R.id.DialogInput_btn0})
            peso.findViewById(botao).performClick();
        peso.findViewById(R.id.DialogInput_btnConfirmar).performClick();
        ShadowLooper.idleMainLooper();

        tela.findViewById(R.id.PedVendaDigFrag_btnPesquisar).performClick();
        CardapioView cardapio = Robolectric.buildActivity(CardapioView.class, shadowOf(tela).getNextStartedActivityForResult().intent).setup().get();
        View picanha = cartao(cardapio, "REFEIÇÃO", R.id.ListaCardapio_tvDescricao, "PICANHA KG");
        picanha.findViewById(R.id.ListaCardapio_ibAdd).performClick();
        assertEquals("2,500", ((TextView) picanha.findViewById(R.id.ListaCardapio_tvQuantidade)).getText().toString());
    }

    @Test
    public void consultaDoMainMostraOPratoEOCombo() throws Exception {
        // X-BURGER, the combo's first option item, has a main photo.
        File png = File.createTempFile("foto", ".png");
        // Writes a small real PNG so the combo option's photo can be decoded and shown.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // Product 10 gets a principal image row pointing at that file.
        BaseDados.getInstance().getDb().execSQL("INSERT INTO produto_imagem (fk_produto, foto, principal) VALUES (10, ?, 'S')", new Object[]{png.getPath()});
        Main main = Cenario.tocarNoMain(R.id.Main_btnCardapio);
        CardapioView cardapio = aberta(main, CardapioView.class);

        View file = cartao(cardapio, "REFEIÇÃO", R.id.ListaCardapio_tvDescricao, "FILE");
        // Opened from Main, the card's quantity block is hidden.
        assertEquals(View.GONE, file.findViewById(R.id.ListaCardapio_lyQuantidade).getVisibility());
        file.performClick();
        ProdutoMaisInfoView prato = aberta(cardapio, ProdutoMaisInfoView.class);
        assertEquals(View.GONE, prato.findViewById(R.id.ProdutoMaisInfoFrag_lyEstoqueLinear).getVisibility());
        assertEquals("File grelhado com arroz e feijao", ((TextView) prato.findViewById(R.id.ProdutoMaisInfoFrag_tvDescricaoPrato)).getText().toString());
        LinearLayout guarnicoes = prato.findViewById(R.id.ProdutoMaisInfoFrag_lyGuarnicoesContainer);
        // Two side-dish rows; ingredient and addition amounts show with a dot and two places,
        // unlike the comma used in order entries.
        assertEquals(2, guarnicoes.getChildCount());
        assertEquals("QUEIJO", ((TextView) prato.findViewById(R.id.ProdutoMaisInfoItemIngredientes_tvIngredientes)).getText().toString());
        assertEquals("2.00", ((TextView) prato.findViewById(R.id.ProdutoMaisInfoItemIngredientes_tvIngredientesQtd)).getText().toString());
        assertEquals("BACON", ((TextView) prato.findViewById(R.id.ProdutoMaisInfoItemAdicionais_tvAdicionais)).getText().toString());
        assertEquals("4.00", ((TextView) prato.findViewById(R.id.ProdutoMaisInfoItemAdicionais_tvAdicionaisValor)).getText().toString());

        cartao(cardapio, "COMBO", R.id.ListaCardapioCombo_tvDescricao, "BURGER + BEBIDA").performClick();
        ProdutoComboMaisInfoView combo = aberta(cardapio, ProdutoComboMaisInfoView.class);
        assertEquals("BURGER + BEBIDA", ((TextView) combo.findViewById(R.id.ProdutoComboMaisInfoFrag_tvDescricao)).getText().toString());
        // The combo shows three option rows.
        assertEquals(3, ((LinearLayout) combo.findViewById(R.id.ProdutoComboMaisInfoFrag_lyOpcoes)).getChildCount());
        ImageView foto = combo.findViewById(R.id.ProdutoComboMaisInfoOpcaoItemFrag_ivProduto);
        // The photo arrives asynchronously, so the wait ends once the rounded drawable is set.
        Cenario.aguardar(() -> foto.getDrawable() instanceof RoundedBitmapDrawable);
        assertTrue(foto.getDrawable() instanceof RoundedBitmapDrawable);
        assertEquals(View.VISIBLE, foto.getVisibility());
    }

    @Test
    public void porGrupoPesquisaEGradeComUmaPaginaPorTamanho() throws Exception {
        CardapioView cardapio = aberta(Cenario.tocarNoMain(R.id.Main_btnCardapio), CardapioView.class);
        ViewPager paginas = cardapio.findViewById(R.id.CardapioConsulta_vpPrincipal);
        assertEquals("REFEIÇÃO", paginas.getAdapter().getPageTitle(0));

        // The display-type item switches to group view, leaving two tabs with BEBIDAS first.
        shadowOf(cardapio).clickMenuItem(R.id.CardapioMenu_itTipoExibicao);
        assertEquals(2, paginas.getAdapter().getCount());
        assertEquals("BEBIDAS", paginas.getAdapter().getPageTitle(0));
        cartao(cardapio, "BEBIDAS", R.id.ListaCardapio_tvDescricao, "SUCO");

        // Idling first lets the toolbar menu exist before its search view is fetched.
        ShadowLooper.idleMainLooper();
        SearchView pesquisa = (SearchView) ((androidx.appcompat.widget.Toolbar) cardapio.findViewById(R.id.toolbar)).getMenu().findItem(R.id.CardapioMenu_itSearchView).getActionView();
        // A word typed within the delay searches for the whole word.
        for (String texto : new String[]{"l", "la", "las"})
            pesquisa.setQuery(texto, false);
        // Advancing the clock by 600 ms lets the delayed search run once, for "las".
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        cartao(cardapio, "PESQUISAR", R.id.ListaCardapio_tvDescricao, "LASANHA");
        // Search results replace the tabs with a single PESQUISAR page.
        assertEquals(1, paginas.getAdapter().getCount());
        // Barcode digits narrow the menu's own list: QUEIJO, an ingredient, stays out.
        pesquisa.setQuery("00000002", true);
        View lasanha = cartao(cardapio, "PESQUISAR", R.id.ListaCardapio_tvDescricao, "LASANHA");
        assertEquals(1, ((RecyclerView) lasanha.getParent()).getAdapter().getItemCount());
        // A combo is listed once, not again as an assembly.
        pesquisa.setQuery("BURGER +", true);
        View combo = cartao(cardapio, "PESQUISAR", R.id.ListaCardapioCombo_tvDescricao, "BURGER + BEBIDA");
        assertEquals(1, ((RecyclerView) combo.getParent()).getAdapter().getItemCount());

        // Closing the search brings back group view, where the portion has a grade card under
        // PRATOS.
        pesquisa.findViewById(R.id.search_close_btn).performClick();
        cartao(cardapio, "PRATOS", R.id.ListaCardapioGrade_tvDescricao, "BATATA PORCAO").performClick();
        ProdutoGradeMaisInfoView grade = aberta(cardapio, ProdutoGradeMaisInfoView.class);
        ViewPager tamanhos = grade.findViewById(R.id.CardapioConsulta_vpPrincipal);
        // One page per size; the second is GRANDE.
        assertEquals(2, tamanhos.getAdapter().getCount());
        assertEquals("GRANDE", tamanhos.getAdapter().getPageTitle(1));
    }

    @Test
    public void semPrecoNaoEntraPorcaoPedeTamanhoEPratoComGuarnicaoFechaOCardapio() throws Exception {
        PedidoVendaView tela = Cenario.abrirMesa(Cenario.main(), 5);
        tela.findViewById(R.id.PedVendaDigFrag_btnPesquisar).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(tela).getNextStartedActivityForResult();
        CardapioView cardapio = Robolectric.buildActivity(CardapioView.class, pedido.intent).setup().get();

        View agua = cartao(cardapio, "BEBIDA", R.id.ListaCardapio_tvDescricao, "AGUA SEM PRECO");
        agua.findViewById(R.id.ListaCardapio_ibAdd).performClick();
        // With no sale price, + shows this message and the card's count stays 0.
        assertEquals("Produto sem Valor de Venda Cadastrado!", Cenario.mensagem());
        assertEquals("0", ((TextView) agua.findViewById(R.id.ListaCardapio_tvQuantidade)).getText().toString());

        cartao(cardapio, "PORÇÃO", R.id.ListaCardapioGrade_tvDescricao, "BATATA PORCAO").performClick();
        android.widget.ListView tamanhos = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.DialogProdutoTamanho_lvItens);
        // Picking index 1 on the size dialog adds the portion in its second size, later listed as
        // "BATATA PORCAO G" at 25,00.
        tamanhos.performItemClick(null, 1, tamanhos.getAdapter().getItemId(1));

        cartao(cardapio, "REFEIÇÃO", R.id.ListaCardapio_tvDescricao, "FILE").findViewById(R.id.ListaCardapio_ibAdd).performClick();
        // + on a dish with side dishes finishes the menu at once, so the side-dish choice happens
        // on the order screen.
        assertTrue(cardapio.isFinishing());
        shadowOf(tela).receiveResult(pedido.intent, shadowOf(cardapio).getResultCode(), shadowOf(cardapio).getResultIntent());
        ShadowLooper.idleMainLooper();
        android.app.Dialog guarnicoes = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Confirming the side-dish dialog adds FILE, which then lists ahead of the portion.
        guarnicoes.findViewById(R.id.DialogPedidoGuarnicao_btnOk).performClick();
        ShadowLooper.idleMainLooper();

        RecyclerView lista = tela.findViewById(R.id.PedVendaDigFrag_recyclerView);
        assertEquals(2, lista.getAdapter().getItemCount());
        lista.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1000, 3000);
        assertEquals("FILE", ((TextView) lista.getChildAt(0).findViewById(R.id.ListaPedidoItemDinamicoComum_tvDescricao)).getText().toString());
        assertEquals("BATATA PORCAO G", ((TextView) lista.getChildAt(1).findViewById(R.id.ListaPedidoItemDinamicoComum_tvDescricao)).getText().toString());
        assertEquals("25,00", ((TextView) lista.getChildAt(1).findViewById(R.id.ListaPedidoItemDinamicoComum_tvTotal)).getText().toString());
    }
}
