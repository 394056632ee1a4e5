/*
 * Tests the pizza wizard, started from the order screen's Pizza button, the menu, a typed code or
 * an existing pizza card. It is walked through size, dough, flavour, add-on and crust steps by
 * tapping laid-out rows, and its result is handed back by hand because Robolectric does not
 * deliver results between the activities it builds. Other tests drive a PizzaController directly,
 * write its pizza into the order with PizzaUtils, and read the screen's private order by
 * reflection to check items, add-ons, grouping and totals. The price mode lives in the shared
 * ParametrosGourmet, so it is reset after each test.
 */
package br.com.syrotix.gourmet.pizza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import br.com.syrotix.gourmet.Cenario;
import br.com.syrotix.gourmet.R;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

import br.com.syrotix.gourmet.bd.geral.ParametrosGourmetDB;
import br.com.syrotix.gourmet.model.geral.ParametrosGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGourmet;
import br.com.syrotix.gourmet.pizza.controller.PizzaController;
import br.com.syrotix.gourmet.pizza.model.Pizza;
import br.com.syrotix.gourmet.pizza.model.PizzaSabor;
import br.com.syrotix.gourmet.pizza.view.activity.PizzaActivity;
import br.com.syrotix.gourmet.view.CardapioView;
import br.com.syrotix.gourmet.view.CardapioViewTest;
import br.com.syrotix.gourmet.view.PedidoVendaView;
import futura.android.basedados.br.BaseDados;
import futura.android.util.br.customizacoes.CheckableCardView;
import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.ParametrosTipos;
import servidor.Servidor;

/** The pizza wizard, opened from the order screen or its menu, and the order items it leaves. */
@RunWith(RobolectricTestRunner.class)
public class PizzaActivityTest {

    /**
     * The order screen of table 5: the source of every wizard and the receiver of its results.
     */
    private PedidoVendaView tela;

    @Before
    public void setUp() throws Exception {
        Cenario.pedidoVenda();
        // Pizza data comes from a local SQL script, and the parameters are then reloaded from the
        // database so ParametrosGourmet reflects the database after the script ran.
        Cenario.local("/cenario/pizza.sql");
        ParametrosGourmetDB.getInstance().LoadParametros(RuntimeEnvironment.getApplication());
        tela = Cenario.abrirMesa(Cenario.main(), 5);
    }

    @After
    public void tearDown() throws Exception {
        // ParametrosGourmet is a singleton that outlives the test, so a test that switched to
        // MEIA_A_MEIO would otherwise change the prices seen by the next test.
        ParametrosGourmet.getInstance().setPizzaValor(ParametrosGourmet.ParametrosGourmetPizza.MAIOR_VALOR);
        Servidor.stop();
    }

    /** Lays the list out and returns its row at that position. */
    private static View linha(Activity activity, int lista, int posicao) {
        // Idles first so adapters changed by earlier taps are bound before layout. Without the
        // measure and layout calls the list has no children to return.
        ShadowLooper.idleMainLooper();
        RecyclerView rv = activity.findViewById(lista);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 3000);
        return rv.getChildAt(posicao);
    }

    /** Taps the view of the list's row at that position. */
    private static void tocar(Activity activity, int lista, int posicao, int view) {
        linha(activity, lista, posicao).findViewById(view).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Hands the wizard's result back to the order screen, as Android does when it finishes. */
    private void devolver(ShadowActivity.IntentForResult aberta, PizzaActivity pizza) {
        // Feeds the wizard's result code and intent to the order screen's onActivityResult,
        // matching the request through the intent that started the wizard.
        shadowOf(tela).receiveResult(aberta.intent, shadowOf(pizza).getResultCode(), shadowOf(pizza).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private PedidoGourmet pedido() throws Exception {
        // pedidoGourmet is a private field of PedidoVendaView. Renaming it makes getDeclaredField
        // throw NoSuchFieldException.
        Field campo = PedidoVendaView.class.getDeclaredField("pedidoGourmet");
        campo.setAccessible(true);
        return (PedidoGourmet) campo.get(tela);
    }

    private static float total(List<PedidoItemGourmet> itens) {
        float total = 0;
        // Sums getTotalUnitBruto over every item; an empty list gives 0.
        for (PedidoItemGourmet i : itens)
            total += i.getTotalUnitBruto();
        return total;
    }

    /**
     * A pizza G with INTEGRAL dough (R$5), CALABRESA (R$40) with BACON (R$6) and MUSSARELA (R$30), CATUPIRY crust
     * (R$8), chosen on a controller; the pizza it finishes with goes to the order as the screen does with the result.
     */
    private PizzaController montar(Pizza[] feita) throws Exception {
        // PizzaUtils.pedidoToPizza builds the starting salted pizza from the current order, and
        // the controller then works on it with no screen involved.
        PizzaController pizza = new PizzaController(PizzaUtils.pedidoToPizza(pedido(), PizzaController.TipoPizza.PIZZASALGADA));
        // A dynamic proxy stands in for the listener. onFinished stores its pizza in feita[0], a
        // one-slot array because a lambda can only write through an effectively final reference.
        // Every other call returns null, which suits only void or object-returning methods.
        pizza.setListener((PizzaController.PizzaControllerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PizzaController.PizzaControllerListener.class}, (proxy, metodo, args) -> {
                    if (metodo.getName().equals("onFinished")) feita[0] = (Pizza) args[0];
                    return null;
                }));
        pizza.getTamanhoSelection().selectItem(pizza.getTamanhoSelection().getItems().get(1));
        pizza.getMassaSelection().selectItem(pizza.getMassaSelection().getItems().get(1));
        PizzaSabor calabresa = pizza.getSaborSelection().getItems().get(0);
        pizza.getSaborSelection().selectItem(calabresa);
        pizza.getSaborSelection().selectItem(pizza.getSaborSelection().getItems().get(1));
        // The first add-on is toggled onto the first flavour only, so in the price it counts for
        // one of two flavours.
        pizza.getAdicionalSelection().toggleSaborSelection(pizza.getAdicionalSelection().getItems().get(0), calabresa);
        pizza.getBordaSelection().selectItem(pizza.getBordaSelection().getItems().get(1));
        return pizza;
    }

    private static String texto(Activity activity, int id) {
        ShadowLooper.idleMainLooper();
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The order screen's "Pizza" button, the pizza type; the wizard it starts. */
    private ShadowActivity.IntentForResult abrirPizza(int tipo) {
        // Pressing Pizza shows a list dialog of pizza types; tipo is the row picked, and the next
        // activity started for a result is the wizard.
        tela.findViewById(R.id.PedVendaDigFrag_btnPizza).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, tipo, tipo);
        ShadowLooper.idleMainLooper();
        return shadowOf(tela).getNextStartedActivityForResult();
    }

    @Test
    public void pizzaDeDoisSaboresPeloBotaoDaMesaEntraComoUmCartao() {
        ShadowActivity.IntentForResult aberta = abrirPizza(0);
        PizzaActivity pizza = Robolectric.buildActivity(PizzaActivity.class, aberta.intent).setup().get();

        // Each tocar lays out the current step's list and taps a row's card: size row 1, dough row
        // 0, then flavours 0 and 1.
        tocar(pizza, R.id.PizzaTamanhoFrag_rvTamanhos, 1, R.id.PizzaTamanhoItem_cardView);
        tocar(pizza, R.id.PizzaMassaFrag_rvMassas, 0, R.id.PizzaMassaItem_cardView);
        tocar(pizza, R.id.PizzaSaborFrag_rvSabores, 0, R.id.PizzaSaborItem_cardView);
        tocar(pizza, R.id.PizzaSaborFrag_rvSabores, 1, R.id.PizzaSaborItem_cardView);
        // The first Avançar goes from flavours to add-ons and the second goes to the crust step;
        // the add-on test below taps an add-on between the two.
        pizza.findViewById(R.id.PizzaActivity_btnAvancar).performClick();
        pizza.findViewById(R.id.PizzaActivity_btnAvancar).performClick();
        tocar(pizza, R.id.PizzaBordaFrag_rvBordas, 0, R.id.PizzaBordaItem_cardView);

        // The wizard's own total must equal the card total checked after the result comes back.
        assertEquals("R$ 40,00", texto(pizza, R.id.PizzaActivity_tvTotal));
        pizza.findViewById(R.id.PizzaActivity_btnFinalizar).performClick();
        devolver(aberta, pizza);

        // Two flavours still make one card, whose flavour layout holds one child per flavour.
        assertEquals(1, ((RecyclerView) tela.findViewById(R.id.PedVendaDigFrag_recyclerView)).getAdapter().getItemCount());
        View cartao = linha(tela, R.id.PedVendaDigFrag_recyclerView, 0);
        assertEquals("Grande", ((TextView) cartao.findViewById(R.id.ListaPedidoItemDinamicoPizza_tvTamanho)).getText().toString());
        assertEquals(2, ((ViewGroup) cartao.findViewById(R.id.ListaPedidoItemDinamicoPizza_lySabores)).getChildCount());
        assertEquals("40,00", ((TextView) cartao.findViewById(R.id.ListaPedidoItemDinamicoPizza_tvTotal)).getText().toString());
    }

    @Test
    public void pizzaPeloCardapioVoltaComoUmCartao() throws Exception {
        // Pesquisar starts the menu screen for a result, and the test builds the menu from that
        // intent.
        tela.findViewById(R.id.PedVendaDigFrag_btnPesquisar).performClick();
        ShadowActivity.IntentForResult menu = shadowOf(tela).getNextStartedActivityForResult();
        CardapioView cardapio = Robolectric.buildActivity(CardapioView.class, menu.intent).setup().get();
        CardapioViewTest.cartao(cardapio, "PIZZA SALGADA", R.id.ListaCardapioGrade_tvDescricao, "CALABRESA").performClick();
        // Tapping a pizza flavour in the menu opens the size dialog. After row 1 is picked, the
        // menu starts the wizard with flavour and size already chosen, so no size tap follows.
        escolherTamanho(1);

        ShadowActivity.IntentForResult aberta = shadowOf(cardapio).getNextStartedActivityForResult();
        PizzaActivity pizza = Robolectric.buildActivity(PizzaActivity.class, aberta.intent).setup().get();
        tocar(pizza, R.id.PizzaMassaFrag_rvMassas, 0, R.id.PizzaMassaItem_cardView);
        // Flavour row 1 is added to the one chosen in the menu.
        tocar(pizza, R.id.PizzaSaborFrag_rvSabores, 1, R.id.PizzaSaborItem_cardView);
        pizza.findViewById(R.id.PizzaActivity_btnAvancar).performClick();
        pizza.findViewById(R.id.PizzaActivity_btnAvancar).performClick();
        tocar(pizza, R.id.PizzaBordaFrag_rvBordas, 0, R.id.PizzaBordaItem_cardView);
        pizza.findViewById(R.id.PizzaActivity_btnFinalizar).performClick();
        // The result passes two hands: from the wizard to the menu, then from the menu, closed by
        // back, to the order screen.
        shadowOf(cardapio).receiveResult(aberta.intent, shadowOf(pizza).getResultCode(), shadowOf(pizza).getResultIntent());
        cardapio.onBackPressed();
        shadowOf(tela).receiveResult(menu.intent, shadowOf(cardapio).getResultCode(), shadowOf(cardapio).getResultIntent());

        assertEquals(1, ((RecyclerView) tela.findViewById(R.id.PedVendaDigFrag_recyclerView)).getAdapter().getItemCount());
        View cartao = linha(tela, R.id.PedVendaDigFrag_recyclerView, 0);
        assertEquals(2, ((ViewGroup) cartao.findViewById(R.id.ListaPedidoItemDinamicoPizza_lySabores)).getChildCount());
        assertEquals("40,00", ((TextView) cartao.findViewById(R.id.ListaPedidoItemDinamicoPizza_tvTotal)).getText().toString());
    }

    @Test
    public void passosQueSeResolvemSozinhosSaoPulados() throws Exception {
        // Sweet pizzas: one size, one dough, no crust. The wizard opens on the flavours, with nothing to go back to.
        ShadowActivity.IntentForResult aberta = abrirPizza(1);
        // Idling lets the wizard skip its self-resolving steps before the step is read.
        PizzaActivity pizza = Robolectric.buildActivity(PizzaActivity.class, aberta.intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(PizzaController.PizzaStep.SABOR, pizza.onGetController().getStep());
        assertFalse(pizza.findViewById(R.id.PizzaActivity_btnVoltar).isEnabled());

        tocar(pizza, R.id.PizzaSaborFrag_rvSabores, 0, R.id.PizzaSaborItem_cardView);
        tocar(pizza, R.id.PizzaSaborFrag_rvSabores, 1, R.id.PizzaSaborItem_cardView);
        pizza.findViewById(R.id.PizzaActivity_btnAvancar).performClick();
        pizza.findViewById(R.id.PizzaActivity_btnAvancar).performClick();
        assertEquals(PizzaController.PizzaStep.FINALIZACAO, pizza.onGetController().getStep());
        assertEquals("GRANDE", texto(pizza, R.id.PizzaFinalizacaoTamanhoItem_tvDescricao));
        assertEquals("MASSA DOCE", texto(pizza, R.id.PizzaFinalizacaoMassaItem_tvDescricao));

        pizza.findViewById(R.id.PizzaActivity_btnFinalizar).performClick();
        devolver(aberta, pizza);
        assertEquals(45f, total(pedido().getPedidoItensGourmet()), 0.001f);

        // A typed flavour code: the flavour and its size come chosen, so the wizard opens on the dough.
        Cenario.digitar(tela, "7891000000030");
        // A typed flavour code starts the wizard directly, with no type dialog.
        pizza = Robolectric.buildActivity(PizzaActivity.class, shadowOf(tela).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(PizzaController.PizzaStep.MASSA, pizza.onGetController().getStep());
        assertEquals("CALABRESA G", pizza.onGetController().getSaborSelection().getFirstSelectedItem().getDescricao());
        // This wizard has returned nothing yet, so the order still holds only the items of the
        // finished sweet pizza.
        assertEquals(3, pedido().getPedidoItensGourmet().size());

        // One size with two doughs: the size is passed over and the wizard stops on the dough.
        BaseDados.getInstance().getDb().execSQL("UPDATE produto SET status = ? WHERE _id = ?", new Object[]{0, 43});
        // Product 43, disabled straight in the local database, is seen by the next wizard, which
        // must then stop on MASSA.
        pizza = Robolectric.buildActivity(PizzaActivity.class, abrirPizza(1).intent).setup().get();
        assertEquals(PizzaController.PizzaStep.MASSA, pizza.onGetController().getStep());
    }

    /** The flavour that the wizard started from that screen comes with. */
    private static String saborDoAssistente(Activity origem) {
        // Fails with the screen's last message, so a lookup that showed an error instead of
        // starting the wizard says why.
        ShadowActivity.IntentForResult aberta = shadowOf(origem).getNextStartedActivityForResult();
        assertNotNull(Cenario.mensagem(), aberta);
        PizzaActivity pizza = Robolectric.buildActivity(PizzaActivity.class, aberta.intent).setup().get();
        return pizza.onGetController().getSaborSelection().getFirstSelectedItem().getDescricao();
    }

    /** Picks the size dialog's row at that position. */
    private static void escolherTamanho(int linha) {
        // The item id passed is the adapter's own id for that row, as a real tap would pass it.
        android.widget.ListView tamanhos = ShadowDialog.getLatestDialog().findViewById(R.id.DialogProdutoTamanho_lvItens);
        tamanhos.performItemClick(null, linha, tamanhos.getAdapter().getItemId(linha));
        ShadowLooper.idleMainLooper();
    }

    /** A sweet pizza opens the wizard from the menu, from its grade's reference and from a flavour's code. */
    @Test
    public void pizzaDocePeloCardapioPelaGradeEPeloCodigoAbreOAssistente() throws Exception {
        tela.findViewById(R.id.PedVendaDigFrag_btnPesquisar).performClick();
        CardapioView cardapio = Robolectric.buildActivity(CardapioView.class, shadowOf(tela).getNextStartedActivityForResult().intent).setup().get();
        CardapioViewTest.cartao(cardapio, "PIZZA DOCE", R.id.ListaCardapioGrade_tvDescricao, "CHOCOLATE").performClick();
        escolherTamanho(0);
        assertEquals("CHOCOLATE G", saborDoAssistente(cardapio));

        // Codes typed as references.
        Parametros.getInstace().setProdutoCodigoTiposInteger(ParametrosTipos.ProdutoCodigoTipo.REFERENCIA.ordinal());
        // After the switch, 9005 is looked up as a reference and asks for a size first.
        Cenario.digitar(tela, "9005");
        escolherTamanho(0);
        assertEquals("BANANA G", saborDoAssistente(tela));
        // 4000 starts the wizard with no size dialog, its flavour already sized.
        Cenario.digitar(tela, "4000");
        assertEquals("CHOCOLATE G", saborDoAssistente(tela));
    }

    /** The add-on dialog's flavour card shows the tap; the add-on goes to this pizza's flavour, not an earlier pizza's. */
    @Test
    public void adicionalMarcaOSaborEFicaNaPizzaQueSeMonta() throws Exception {
        // Round 0 makes a pizza of flavour 0 only. Round 1 makes one of flavours 0 and 1 and puts
        // add-on 0 on flavour 0, so an add-on landing on the earlier pizza would show on the first
        // item.
        for (int vez = 0; vez < 2; vez++) {
            ShadowActivity.IntentForResult aberta = abrirPizza(0);
            PizzaActivity pizza = Robolectric.buildActivity(PizzaActivity.class, aberta.intent).setup().get();
            tocar(pizza, R.id.PizzaTamanhoFrag_rvTamanhos, 1, R.id.PizzaTamanhoItem_cardView);
            tocar(pizza, R.id.PizzaMassaFrag_rvMassas, 0, R.id.PizzaMassaItem_cardView);
            for (int sabor = 0; sabor <= vez; sabor++)
                tocar(pizza, R.id.PizzaSaborFrag_rvSabores, sabor, R.id.PizzaSaborItem_cardView);
            pizza.findViewById(R.id.PizzaActivity_btnAvancar).performClick();
            if (vez == 1) {
                // Tapping an add-on opens a dialog listing the pizza's flavours, whose list is
                // laid out by hand like the screen lists.
                tocar(pizza, R.id.PizzaAdicionalFrag_rvAdicionais, 0, R.id.PizzaAdicionalItem_cardView);
                AlertDialog sabores = (AlertDialog) ShadowDialog.getLatestDialog();
                RecyclerView rv = sabores.findViewById(R.id.PizzaAdicionalDialog_rvSabores);
                rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
                rv.layout(0, 0, 1000, 3000);
                CheckableCardView calabresa = rv.getChildAt(0).findViewById(R.id.PizzaSimpleItem_cardView);
                calabresa.performClick();
                // The card must show its checked state right after the tap, before OK.
                assertTrue(calabresa.isChecked());
                sabores.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            pizza.findViewById(R.id.PizzaActivity_btnAvancar).performClick();
            tocar(pizza, R.id.PizzaBordaFrag_rvBordas, 0, R.id.PizzaBordaItem_cardView);
            pizza.findViewById(R.id.PizzaActivity_btnFinalizar).performClick();
            devolver(aberta, pizza);
        }

        List<PedidoItemGourmet> calabresas = new java.util.ArrayList<>();
        // Items of product 30 are gathered in list order, so the first round's pizza comes first.
        for (PedidoItemGourmet item : pedido().getPedidoItensGourmet())
            if (item.getProdutoInteger() == 30)
                calabresas.add(item);
        assertEquals(2, calabresas.size());
        assertTrue(calabresas.get(0).getAdcionais().isEmpty());
        // Only the second pizza's item carries an add-on, product 39.
        assertEquals(39, calabresas.get(1).getAdcionais().get(0).getProdutoInteger().intValue());
    }

    @Test
    public void precoPeloMaiorSaborOuDivididoComAdicionalRateadoMassaEBorda() throws Exception {
        Pizza[] feita = new Pizza[1];
        PizzaController pizza = montar(feita);

        // The add-on is on one of two flavours: half of it. Dough and crust are added whole.
        ParametrosGourmet.getInstance().setPizzaValor(ParametrosGourmet.ParametrosGourmetPizza.MAIOR_VALOR);
        // MAIOR_VALOR charges the dearer flavour, 40. The R$6 add-on on one of two flavours counts
        // half, 3, and dough 5 and crust 8 are added whole, giving 56.
        assertEquals(40 + 3 + 5 + 8, pizza.getTotal(), 0.001f);
        pizza.finish();
        // Writing the finished pizza into the order must give the same 56 across item totals.
        PizzaUtils.pizzaToPedido(feita[0], pedido());
        assertEquals(40 + 3 + 5 + 8, total(pedido().getPedidoItensGourmet()), 0.001f);

        // The controller's total changes with no new selection, so getTotal reads the price mode
        // on each call.
        ParametrosGourmet.getInstance().setPizzaValor(ParametrosGourmet.ParametrosGourmetPizza.MEIA_A_MEIO);
        // MEIA_A_MEIO averages the flavours, (40 + 30) / 2 = 35, while add-on, dough and crust
        // stay 3 + 5 + 8, giving 51.
        assertEquals(35 + 3 + 5 + 8, pizza.getTotal(), 0.001f);
        // The pizza is rebuilt from the order by the first item's group and written back. The
        // count staying at 4 shows the group's items are replaced, not added again.
        PizzaUtils.pizzaToPedido(PizzaUtils.pedidoToPizza(pedido(), pedido().getPedidoItensGourmet().get(0).getAgrupamento()), pedido());
        assertEquals(35 + 3 + 5 + 8, total(pedido().getPedidoItensGourmet()), 0.001f);
        assertEquals(4, pedido().getPedidoItensGourmet().size());
    }

    @Test
    public void editarOCartaoTrocaOsItensDaPizzaEExcluirTiraTodos() throws Exception {
        Pizza[] feita = new Pizza[1];
        // Finishes the controller directly and writes the pizza into the order without the wizard
        // screen.
        montar(feita).finish();
        PizzaUtils.pizzaToPedido(feita[0], pedido());
        List<PedidoItemGourmet> antes = pedido().getPedidoItensGourmet();

        // Tapping the pizza card starts the wizard on that pizza, opened on FINALIZACAO with the
        // delete button shown.
        linha(tela, R.id.PedVendaDigFrag_recyclerView, 0).performClick();
        ShadowActivity.IntentForResult aberta = shadowOf(tela).getNextStartedActivityForResult();
        PizzaActivity pizza = Robolectric.buildActivity(PizzaActivity.class, aberta.intent).setup().get();
        PizzaController controle = pizza.onGetController();
        assertEquals(PizzaController.PizzaStep.FINALIZACAO, controle.getStep());
        assertEquals(View.VISIBLE, pizza.findViewById(R.id.PizzaActivity_btnExcluir).getVisibility());

        // MUSSARELA out, PORTUGUESA in, BACON off CALABRESA, the other dough, no crust.
        PizzaSabor calabresa = controle.getSaborSelection().getSelectedItems().get(0);
        // Flavour row 2 replaces the second flavour, the add-on is toggled off CALABRESA, dough
        // row 0 is picked and the crust is deselected before finishing.
        controle.getSaborSelection().deselectItem(controle.getSaborSelection().getSelectedItems().get(1));
        controle.getSaborSelection().selectItem(controle.getSaborSelection().getItems().get(2));
        controle.getAdicionalSelection().toggleSaborSelection(controle.getAdicionalSelection().getSelectedItems().get(0), calabresa);
        controle.getMassaSelection().selectItem(controle.getMassaSelection().getItems().get(0));
        controle.getBordaSelection().deselectItem(controle.getBordaSelection().getFirstSelectedItem());
        pizza.findViewById(R.id.PizzaActivity_btnFinalizar).performClick();
        devolver(aberta, pizza);

        List<PedidoItemGourmet> depois = pedido().getPedidoItensGourmet();
        assertEquals(3, depois.size());
        // The edit reuses the first item object and the product 35 item, drops the items at antes
        // positions 1 and 3, adds a product 34 item, and keeps one group across the pizza's items.
        assertSame(antes.get(0), depois.get(0));
        assertEquals(30, depois.get(0).getProdutoInteger().intValue());
        assertTrue(depois.get(0).getAdcionais().isEmpty());
        assertFalse(depois.contains(antes.get(1)));
        assertTrue(depois.contains(antes.get(2)));
        assertEquals(35, antes.get(2).getProdutoInteger().intValue());
        assertFalse(depois.contains(antes.get(3)));
        assertEquals(34, depois.get(2).getProdutoInteger().intValue());
        assertSame(depois.get(0).getAgrupamento(), depois.get(2).getAgrupamento());
        // The three remaining items add up to 40.
        assertEquals(40f, total(depois), 0.001f);

        linha(tela, R.id.PedVendaDigFrag_recyclerView, 0).performClick();
        aberta = shadowOf(tela).getNextStartedActivityForResult();
        pizza = Robolectric.buildActivity(PizzaActivity.class, aberta.intent).setup().get();
        // Excluir asks for confirmation. After the positive button, the returned result empties
        // both the order and the card list.
        pizza.findViewById(R.id.PizzaActivity_btnExcluir).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        devolver(aberta, pizza);
        assertTrue(pedido().getPedidoItensGourmet().isEmpty());
        assertEquals(0, ((RecyclerView) tela.findViewById(R.id.PedVendaDigFrag_recyclerView)).getAdapter().getItemCount());
    }
}
