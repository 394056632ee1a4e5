/*
 * Robolectric tests for the picker dialog that builds combos and meal assemblies on the order
 * screen of table 5, and for the info dialogs of the cards they produce. Each test loads the order
 * and menu scenarios and opens the table. It types a code or taps a menu card, then drives the
 * picker through small helpers that tap a row, Next or Back and idle the main looper. The tests
 * check option labels, extra prices, the mandatory, minimum and maximum messages, card totals, and
 * quantity changes and deletes in the info dialogs. The last test also checks the kitchen
 * print-number step for items already sent. The server is stopped after each test.
 */
package br.com.syrotix.gourmet.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import br.com.syrotix.gourmet.Cenario;
import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.view.CardapioView;
import br.com.syrotix.gourmet.view.CardapioViewTest;
import br.com.syrotix.gourmet.view.PedidoVendaView;
import servidor.Servidor;

/** Picking a combo and a meal assembly, and their cards' info dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ProdutoComboDialogTest {

    /**
     * The order screen under test. The last test replaces it with a rebuilt activity for the
     * reopened order.
     */
    private PedidoVendaView tela;

    @Before
    public void setUp() throws Exception {
        Cenario.pedidoVenda();
        Cenario.local("/cenario/cardapio.sql");
        tela = Cenario.abrirMesa(Cenario.main(), 5);
    }

    @After
    public void tearDown() throws Exception {
        Servidor.stop();
    }

    /**
     * A RecyclerView has no child rows until it is measured and laid out. The exact 1000 by 3000
     * size gives these short lists room to bind all their rows, so rows past that height would not
     * be found.
     */
    private static RecyclerView montada(View raiz, int lista) {
        RecyclerView rv = raiz.findViewById(lista);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 3000);
        return rv;
    }

    /** The row of a list whose field shows that text. */
    private static View linha(View raiz, int lista, int campo, String texto) {
        // Only rows that are laid out are searched. When no row's field equals the text, an
        // AssertionError naming the text is thrown.
        RecyclerView rv = montada(raiz, lista);
        for (int i = 0; i < rv.getChildCount(); i++)
            if (texto.equals(texto(rv.getChildAt(i), campo)))
                return rv.getChildAt(i);
        throw new AssertionError(texto);
    }

    private static String texto(View raiz, int campo) {
        return ((TextView) raiz.findViewById(campo)).getText().toString();
    }

    /** Taps the option item with that product in the combo/assembly picker. */
    private static void escolher(Dialog picker, String produto) {
        // The click goes to the whole row, not to its text view.
        linha(picker.getWindow().getDecorView(), R.id.DialogProdutoCombo_rvItens, R.id.ListaProdutoComboItem_tvDescricao, produto).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void proximo(Dialog picker) {
        picker.findViewById(R.id.DialogProdutoCombo_ibProximo).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Combo 900 (X-BURGER, COCA-COLA LATA) and assembly 901 (FRANGO, FEIJAO), typed on the entry tab. */
    private void comboEMontagem() {
        // For combo 900 each pick is made on the newest dialog. For assembly 901 the same dialog
        // stays open across steps, and Next is needed after each pick.
        Cenario.digitar(tela, "900");
        escolher(ShadowDialog.getLatestDialog(), "X-BURGER");
        escolher(ShadowDialog.getLatestDialog(), "COCA-COLA LATA");
        Cenario.digitar(tela, "901");
        Dialog montagem = ShadowDialog.getLatestDialog();
        escolher(montagem, "FRANGO");
        proximo(montagem);
        escolher(montagem, "FEIJAO");
        proximo(montagem);
    }

    /** The entry list's card at that position (newest first). */
    private View cartao(int posicao) {
        // The RecyclerView is passed as its own root, which works because findViewById matches the
        // view itself when its id is the one asked for.
        return montada(tela.findViewById(R.id.PedVendaDigFrag_recyclerView), R.id.PedVendaDigFrag_recyclerView).getChildAt(posicao);
    }

    @Test
    public void comboEMontagemDoCardapioViramCartoesComASomaDasOpcoes() throws Exception {
        tela.findViewById(R.id.PedVendaDigFrag_btnPesquisar).performClick();
        // The search button starts the menu for a result. The intent is only recorded, so the test
        // builds CardapioView from it.
        ShadowActivity.IntentForResult pedido = shadowOf(tela).getNextStartedActivityForResult();
        CardapioView cardapio = Robolectric.buildActivity(CardapioView.class, pedido.intent).setup().get();
        CardapioViewTest.cartao(cardapio, "COMBO", R.id.ListaCardapioCombo_tvDescricao, "BURGER + BEBIDA").performClick();

        Dialog combo = ShadowDialog.getLatestDialog();
        assertEquals("Opção A", texto(combo.getWindow().getDecorView(), R.id.DialogProdutoCombo_tvOpcao));
        // The first option of the BURGER + BEBIDA combo lists two products.
        assertEquals(2, montada(combo.getWindow().getDecorView(), R.id.DialogProdutoCombo_rvItens).getChildCount());
        escolher(combo, "X-SALADA");
        // Picking X-SALADA moves the picker on to the BEBIDA option.
        assertEquals("BEBIDA", texto(combo.getWindow().getDecorView(), R.id.DialogProdutoCombo_tvDescricaoOpcao));
        View suco = linha(combo.getWindow().getDecorView(), R.id.DialogProdutoCombo_rvItens, R.id.ListaProdutoComboItem_tvDescricao, "SUCO");
        assertEquals(View.VISIBLE, suco.findViewById(R.id.ListaProdutoComboItem_lyValorAdicional).getVisibility());
        // SUCO carries an extra price, shown as 2,00.
        assertEquals("2,00", texto(suco, R.id.ListaProdutoComboItem_tvValorAdicional));
        // With no photo the row shows the placeholder.
        assertEquals(View.VISIBLE, suco.findViewById(R.id.ListaProdutoComboItem_ivProduto).getVisibility());
        escolher(combo, "SUCO");
        // The side (one mandatory item) is picked by itself and the picker closes.
        assertFalse(combo.isShowing());
        CardapioViewTest.cartao(cardapio, "MONTAGEM DE REFEIÇÃO", R.id.ListaCardapioMontagem_tvDescricao, "MONTE SEU PRATO").performClick();
        Dialog montagem = ShadowDialog.getLatestDialog();
        View file = linha(montagem.getWindow().getDecorView(), R.id.DialogProdutoCombo_rvItens, R.id.ListaProdutoComboItem_tvDescricao, "FILE");
        assertEquals(View.VISIBLE, file.findViewById(R.id.ListaProdutoComboItem_ivProduto).getVisibility());
        escolher(montagem, "FILE");
        proximo(montagem);
        escolher(montagem, "ARROZ");
        proximo(montagem);

        cardapio.onBackPressed();
        // Back on the menu sets its result, which is handed to the order screen by hand with the
        // same request intent.
        shadowOf(tela).receiveResult(pedido.intent, shadowOf(cardapio).getResultCode(), shadowOf(cardapio).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The assembly was added last, so it is card 0. The combo is card 1, listing its three
        // picked items.
        assertEquals("PRATO MONTADO", texto(cartao(0), R.id.ListaPedidoItemDinamicoComum_tvDescricao));
        assertEquals("35,00", texto(cartao(0), R.id.ListaPedidoItemDinamicoComum_tvTotal));
        View cartao = cartao(1);
        assertEquals(3, ((LinearLayout) cartao.findViewById(R.id.ListaPedidoItemDinamicoCombo_lyItens)).getChildCount());
        assertEquals("32,00", texto(cartao, R.id.ListaPedidoItemDinamicoCombo_tvTotal));
    }

    @Test
    public void comboObrigatorioOfereceCancelarEMontagemCobraMinimoEMaximo() {
        Cenario.digitar(tela, "900");
        Dialog combo = ShadowDialog.getLatestDialog();
        // Next with nothing picked on the combo's mandatory first option asks whether to cancel
        // the combo. Yes closes the picker.
        proximo(combo);
        AlertDialog cancelar = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Esta opção é obrigatória.\nDeseja cancelar a inclusão do combo?", texto(cancelar.getWindow().getDecorView(), android.R.id.message));
        cancelar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(combo.isShowing());

        Cenario.digitar(tela, "901");
        Dialog montagem = ShadowDialog.getLatestDialog();
        // On the assembly, Next on an empty mandatory step only shows a message, and the picker
        // stays open.
        proximo(montagem);
        assertEquals("Opção obrigatória!", Cenario.mensagem());
        escolher(montagem, "FILE");
        escolher(montagem, "FRANGO");
        // FILE and FRANGO together break the step's maximum of one. Tapping FRANGO again drops it,
        // so the next Next passes.
        proximo(montagem);
        assertEquals("Quantidade máxima da opção: 1.0", Cenario.mensagem());
        escolher(montagem, "FRANGO");
        proximo(montagem);
        // Next on the following step with no pick reports its minimum of one. ARROZ plus BATATA
        // FRITA then satisfies it and closes the picker.
        proximo(montagem);
        assertEquals("Quantidade mínima da opção: 1.0", Cenario.mensagem());
        escolher(montagem, "ARROZ");
        escolher(montagem, "BATATA FRITA");
        proximo(montagem);
        assertFalse(montagem.isShowing());

        // Only the assembly became a card; the cancelled combo added nothing.
        assertEquals(1, ((RecyclerView) tela.findViewById(R.id.PedVendaDigFrag_recyclerView)).getAdapter().getItemCount());
        assertEquals("PRATO MONTADO", texto(cartao(0), R.id.ListaPedidoItemDinamicoComum_tvDescricao));
        // 30 for the dish, 5 extra for FILE, 1 extra for BATATA FRITA.
        assertEquals("36,00", texto(cartao(0), R.id.ListaPedidoItemDinamicoComum_tvTotal));
    }

    private static void voltar(Dialog picker) {
        picker.findViewById(R.id.DialogProdutoCombo_ibVoltar).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String opcao(Dialog picker) {
        return texto(picker.getWindow().getDecorView(), R.id.DialogProdutoCombo_tvDescricaoOpcao);
    }

    /** Back over a skipped optional option keeps the earlier pick, and a second Back does not stop the app. */
    @Test
    public void comboVoltaPelaOpcaoOpcionalSemPerderAEscolha() {
        Cenario.digitar(tela, "902");
        Dialog combo = ShadowDialog.getLatestDialog();
        // Picking X-SALADA moves the combo to its optional ACOMPANHAMENTO option. Next skips it,
        // and Back returns to it.
        escolher(combo, "X-SALADA");
        proximo(combo);
        voltar(combo);
        assertEquals("ACOMPANHAMENTO", opcao(combo));
        proximo(combo);
        // A second Back and Next round trip still ends on the drink option, where picking SUCO
        // completes the combo.
        voltar(combo);
        proximo(combo);
        escolher(combo, "SUCO");
        assertFalse(combo.isShowing());
        // The skipped side adds no row, so the card lists two items.
        assertEquals(2, ((LinearLayout) cartao(0).findViewById(R.id.ListaPedidoItemDinamicoCombo_lyItens)).getChildCount());
        assertEquals("30,00", texto(cartao(0), R.id.ListaPedidoItemDinamicoCombo_tvTotal));
    }

    /** Back drops exactly the picks of the steps it walks over; one product is picked in two steps. */
    @Test
    public void montagemVoltaTirandoSoAsEscolhasDasEtapasEMesmoProdutoEmDuasEtapas() {
        Cenario.digitar(tela, "903");
        Dialog montagem = ShadowDialog.getLatestDialog();
        escolher(montagem, "FILE");
        proximo(montagem);
        proximo(montagem);
        // The picks are made after this Back, and the Back at the next step is what must drop
        // them.
        voltar(montagem);
        escolher(montagem, "ARROZ");
        escolher(montagem, "FEIJAO");
        proximo(montagem);
        voltar(montagem);
        // Back returned to the ACOMPANHAMENTO 1 step, and its ARROZ row has no background, so the
        // earlier pick was removed.
        assertEquals("ACOMPANHAMENTO 1", opcao(montagem));
        View arroz = linha(montagem.getWindow().getDecorView(), R.id.DialogProdutoCombo_rvItens, R.id.ListaProdutoComboItem_tvDescricao, "ARROZ");
        assertEquals(null, arroz.findViewById(R.id.ProdutoComboItem_LyMain).getBackground());
        escolher(montagem, "ARROZ");
        proximo(montagem);
        // The second step's ARROZ is its own item: not marked by the first step's pick.
        arroz = linha(montagem.getWindow().getDecorView(), R.id.DialogProdutoCombo_rvItens, R.id.ListaProdutoComboItem_tvDescricao, "ARROZ");
        assertEquals(null, arroz.findViewById(R.id.ProdutoComboItem_LyMain).getBackground());
        escolher(montagem, "ARROZ");
        proximo(montagem);
        assertFalse(montagem.isShowing());
        // 30 for the dish, 5 extra for FILE, 2 extra for the second step's ARROZ.
        assertEquals("37,00", texto(cartao(0), R.id.ListaPedidoItemDinamicoComum_tvTotal));
    }

    @Test
    public void cartoesDeComboEMontagemAbremSeuInfoEEditam() {
        comboEMontagem();

        // Card 1 is the combo, because the assembly was added after it.
        cartao(1).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        RecyclerView itens = montada(info.getWindow().getDecorView(), R.id.DialogProdutoComboInfo_rvItens);
        assertEquals(3, itens.getChildCount());
        assertEquals(View.VISIBLE, itens.getChildAt(0).findViewById(R.id.ListaProdutoComboInfoItem_ivProduto).getVisibility());
        info.findViewById(R.id.DialogProdutoComboInfo_ibMais).performClick();
        // Plus raises the unsent combo to 2. After the dialog closes, the card total is 60,00, two
        // units at 30,00 each.
        assertEquals("2", texto(info.getWindow().getDecorView(), R.id.DialogProdutoComboInfo_tvQuantidade));
        info.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals("60,00", texto(cartao(1), R.id.ListaPedidoItemDinamicoCombo_tvTotal));

        cartao(0).performClick();
        info = ShadowDialog.getLatestDialog();
        assertEquals("PRATO MONTADO", texto(info.getWindow().getDecorView(), R.id.DialogProdutoMontagemInfo_tvProduto));
        ViewGroup opcoes = info.findViewById(R.id.DialogProdutoMontagemInfo_lyOpcoes);
        assertEquals(2, opcoes.getChildCount());
        // The assembly's second option row is FEIJAO, labelled with the step it came from.
        assertEquals("FEIJAO", texto(opcoes.getChildAt(1), R.id.ListaProdutoComboInfoItem_tvDescricao));
        assertEquals("Opção 1", texto(opcoes.getChildAt(1), R.id.ListaProdutoComboInfoItem_tvObservacao));
        info.findViewById(R.id.DialogProdutoMontagemInfo_ibMais).performClick();
        assertEquals("2", texto(info.getWindow().getDecorView(), R.id.DialogProdutoMontagemInfo_tvQuantidade));
        // Excluir asks for confirmation, and accepting it removes the assembly's card, leaving
        // one.
        info.findViewById(R.id.DialogProdutoMontagemInfo_lyExcluir).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((RecyclerView) tela.findViewById(R.id.PedVendaDigFrag_recyclerView)).getAdapter().getItemCount());
    }

    /** Confirms "Excluir", then types the kitchen print number the server asks for. */
    private static void excluirComNumero(Dialog info, int excluir) throws Exception {
        info.findViewById(excluir).performClick();
        ShadowLooper.idleMainLooper();
        Cenario.alerta().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait lasts until the newest alert has no standard message view, that is, until the
        // alert with the custom number field is showing.
        Cenario.aguardar(() -> Cenario.alerta() != null && Cenario.alerta().findViewById(android.R.id.message) == null);
        ((EditText) ((ViewGroup) Cenario.alerta().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("1");
        Cenario.alerta().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The info dialogs of a combo and an assembly already sent: the reopened order's items tab opens their cards' dialogs. */
    @Test
    public void comboEMontagemEnviadosNaoMudamQuantidadeESaemPeloNumeroDaImpressao() throws Exception {
        comboEMontagem();
        // Saving sends the order and closes the screen, so it is rebuilt from its intent to load
        // the order as sent.
        tela.findViewById(R.id.PedVendaDigFrag_btnSalvar).performClick();
        Cenario.aguardar(() -> tela.isFinishing());
        tela = Robolectric.buildActivity(PedidoVendaView.class, tela.getIntent()).setup().get();
        ListView itens = tela.findViewById(R.id.PedVendaItensFrag_lvItens);
        // The items tab shows four rows for the combo and the assembly. Deleting the combo takes
        // the count from 4 to 1.
        assertEquals(4, itens.getCount());
        // Prints already recorded are counted, so only the cancellation from these deletes is
        // checked.
        int antes = Cenario.impressoes().size();

        itens.performItemClick(null, 0, 0);
        Dialog info = ShadowDialog.getLatestDialog();
        info.findViewById(R.id.DialogProdutoComboInfo_ibMais).performClick();
        // The sent combo refuses Plus with a toast, and the quantity stays 1.
        assertEquals("Não é permitido alterar a quantidade, pois o combo já foi enviado", ShadowToast.getTextOfLatestToast());
        assertEquals("1", texto(info.getWindow().getDecorView(), R.id.DialogProdutoComboInfo_tvQuantidade));
        excluirComNumero(info, R.id.DialogProdutoComboInfo_lyExcluir);
        assertEquals(1, itens.getCount());

        itens.performItemClick(null, 0, 0);
        info = ShadowDialog.getLatestDialog();
        info.findViewById(R.id.DialogProdutoMontagemInfo_ibMenos).performClick();
        assertEquals("Não é permitido alterar a quantidade, pois a montagem já foi enviada", ShadowToast.getTextOfLatestToast());
        excluirComNumero(info, R.id.DialogProdutoMontagemInfo_lyExcluir);
        assertEquals(0, itens.getCount());
        // The deletes end with one new kitchen print, and that print is a cancellation.
        Cenario.aguardar(() -> Cenario.impressoes().size() == antes + 1);
        assertTrue(Cenario.impressoes().get(antes).startsWith("COZINHA - CANCELAMENTO\n"));
    }
}
