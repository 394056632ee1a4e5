/*
 * Drives Main's delivery flow under Robolectric, against a seeded local base and a test server.
 * Each test dials a phone number on the keypad dialog, picks a customer and one of his addresses,
 * and checks the order screen that Main starts. The helpers run in a fixed order: discar returns
 * the filtered customer list, tocar clicks a row, enderecos waits for the address dialog, and
 * telaDoPedido builds the activity from Main's next started intent. The fee rule lives in the
 * shared ParametrosGourmet singleton: setUp sets it to Fixa 0, and each test overrides it through
 * taxa. Effects on the server are read back with SQL through Servidor.consultar.
 */
package br.com.syrotix.gourmet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

import br.com.syrotix.gourmet.Cenario;
import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.model.geral.ParametrosGourmet;
import br.com.syrotix.lib.tipo.TiposComum;
import futura.android.basedados.br.BaseDados;
import futura.android.util.br.FuncoesUteis;
import melbeTec.geral.WebServiceCEP;
import servidor.Servidor;

/** Main's "Delivery" finds the customer by phone, the address is chosen or registered, the fee follows its rule. */
@RunWith(RobolectricTestRunner.class)
public class PedidoVendaDeliveryTest {

    /**
     * Rebuilt by setUp for each test; discar clicks on it, and telaDoPedido and the new-address
     * test read the activities it starts from its shadow.
     */
    private Main main;

    @Before
    public void setUp() throws Exception {
        // Local customers, the server seed and the fee parameters are all in place before
        // Cenario.main() creates Main on the last line.
        Cenario.pedidoVenda();
        Cenario.local("/cenario/clientes.sql");
        Servidor.seed("classpath:cenario/clientes_servidor.sql");
        // Delivery fees are switched on. With Fixa and a value of 0, a test that never calls taxa
        // runs with no fee.
        ParametrosGourmet.getInstance().setTaxaEntrega(ParametrosGourmet.ParametrosGourmetSimNao.SIM);
        taxa(ParametrosGourmet.TipoTaxaEntregaTipo.Fixa, 0f);
        main = Cenario.main();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server that setUp seeded; the next test's setUp seeds it again.
        Servidor.stop();
    }

    /**
     * Sets both the rule and its value on the singleton. The value is an amount for Fixa (6 shows
     * as "6,00") and a percentage for Percentual (10 gives "4,85"). Tests pass 0 for PorCliente
     * and PorRegiao.
     */
    private static void taxa(ParametrosGourmet.TipoTaxaEntregaTipo tipo, float valor) {
        ParametrosGourmet.getInstance().setTipoTaxaEntrega(tipo);
        ParametrosGourmet.getInstance().setTaxaEntregaValor(valor);
    }

    /** Main's "Delivery", the phone digits on the keypad; returns the customer list. */
    private ListView discar(String fone) {
        // The keypad is the latest dialog once Delivery is clicked. Each character's button id is
        // found by name, "DialogDelivery_btn" plus that character, so only characters with such a
        // button can be dialed.
        main.findViewById(R.id.Main_btnDelivery).performClick();
        Dialog teclado = ShadowDialog.getLatestDialog();
        for (char c : fone.toCharArray())
            teclado.findViewById(main.getResources().getIdentifier("DialogDelivery_btn" + c, "id", main.getPackageName())).performClick();
        // The list comes back after the last digit, already filtered by the whole number: "9"
        // leaves two customers and "98" leaves one.
        return teclado.findViewById(R.id.DialogDelivery_lvDados);
    }

    /** The Back key on the shown dialog, down and up. */
    private static void voltar(Dialog dialogo) {
        // The looper is idled before the key, so pending UI work has run, and after it, so the
        // dialog's reaction is done before the caller checks it.
        ShadowLooper.idleMainLooper();
        dialogo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialogo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clicks a row without any layout. The view is null, and the position is passed with the
     * adapter's id for that row, so a handler that reads either one sees the real row.
     */
    private static void tocar(ListView lista, int linha) {
        lista.performItemClick(null, linha, lista.getAdapter().getItemId(linha));
    }

    /** After the customer is picked: the address dialog (once the server found no open delivery). */
    private Dialog enderecos() throws InterruptedException {
        // Polls until the latest dialog is the one with the new-address button. The keypad and
        // progress dialogs lack that button, so the check tells them apart.
        Cenario.aguardar(() -> ShadowDialog.getLatestDialog().findViewById(R.id.DialogEnderecoEntrega_btnNovo) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The customer by phone, his first delivery address, and the order screen ControlePedido opens. */
    private PedidoVendaView abrirDelivery(String fone) throws InterruptedException {
        // Row 0 is the only customer for "98", and row 0 of the address dialog is his first
        // address, which the first test shows as id 301.
        tocar(discar(fone), 0);
        tocar(enderecos().findViewById(R.id.DialogEnderecoEntrega_lvEnderecos), 0);
        return telaDoPedido();
    }

    /**
     * peekNextStartedActivity only looks, so the wait does not consume the intent.
     * getNextStartedActivity then takes it, and setup() runs the activity through create, start
     * and resume.
     */
    private PedidoVendaView telaDoPedido() throws InterruptedException {
        Cenario.aguardar(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(PedidoVendaView.class.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(PedidoVendaView.class, it).setup().get();
    }

    /**
     * Switching the pager tab first lets that tab's fragment create its views, and idling the
     * looper settles the change. In PedidoVendaView, tab 1 holds the fee and tab 2 the delivery
     * address.
     */
    private static String texto(Activity tela, int aba, int id) {
        ((ViewPager) tela.findViewById(R.id.ViewPagerPadraoCadastroView_vpPrincipal)).setCurrentItem(aba);
        ShadowLooper.idleMainLooper();
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /**
     * Tests check this text with contains and a comma decimal, such as "7,00", and pass the text
     * itself as the failure message.
     */
    private static String taxaNaTela(PedidoVendaView tela) {
        return texto(tela, 1, R.id.PedVendaItensFrag_tvEntrega);
    }

    @Test
    public void telefoneFiltraOClienteEOEnderecoEscolhidoAbreODelivery() throws Exception {
        // "9" matches two customers. The keypad stays open for the Back checks that follow.
        assertEquals(2, discar("9").getAdapter().getCount());
        // Back clears the digits, then closes.
        Dialog teclado = ShadowDialog.getLatestDialog();
        // The first Back only empties the typed digits, so the dialog still shows. The second Back
        // closes it.
        voltar(teclado);
        assertTrue(teclado.isShowing());
        assertEquals("", ((TextView) teclado.findViewById(R.id.DialogDelivery_tvDados)).getText().toString());
        voltar(teclado);
        assertFalse(teclado.isShowing());
        // The keypad closed above, so discar opens a new one. "98" narrows the list to one
        // customer, id 30.
        ListView clientes = discar("98");
        assertEquals(1, clientes.getAdapter().getCount());
        assertEquals(30, clientes.getAdapter().getItemId(0));

        // abrirDelivery dials "98" again on a third keypad, then picks the customer and his first
        // address.
        PedidoVendaView tela = abrirDelivery("98");
        assertTrue(tela.getTitle().toString().startsWith("Delivery: "));
        assertEquals("RUA DAS FLORES, 10", texto(tela, 2, R.id.PedVendaOutrasInfoFrag_tvEnderecoCompleto));
        assertEquals("CENTRO", texto(tela, 2, R.id.PedVendaOutrasInfoFrag_tvBairro));
        // The order was sent to the server with customer 30 and address 301, the address picked in
        // the dialog.
        Map<String, Object> pedido = Servidor.consultar("SELECT FK_CADASTRO, FK_CADASTRO_ENDERECO FROM PEDIDO").get(0);
        assertEquals(30, ((Number) pedido.get("FK_CADASTRO")).intValue());
        assertEquals(301, ((Number) pedido.get("FK_CADASTRO_ENDERECO")).intValue());
    }

    @Test
    public void novoEnderecoComCepPreencheOEnderecoEVaiParaOPedido() throws Exception {
        // Points the CEP lookup at the test server. {cep} stays in the URL as a placeholder for
        // the typed code.
        FuncoesUteis.setStringSharedPreferences(WebServiceCEP.PREF_URL, "http://127.0.0.1:" + Servidor.getPort() + "/cep/{cep}/json/");
        tocar(discar("98"), 0);
        enderecos().findViewById(R.id.DialogEnderecoEntrega_btnNovo).performClick();
        // The new-address click made Main start the address form, and the intent is kept so the
        // result can be handed back with it.
        Intent it = shadowOf(main).getNextStartedActivity();
        ClientesCadastroEnderecoEntregaView cadastro = Robolectric.buildActivity(ClientesCadastroEnderecoEntregaView.class, it).setup().get();

        EditText cep = cadastro.findViewById(R.id.ClientesCadastroEndereco_edCEP);
        // The CEP is typed while its field has focus, then focus moves to the description. The
        // test relies on that focus change to start the lookup.
        cep.requestFocus();
        cep.setText("01001-000");
        ((EditText) cadastro.findViewById(R.id.ClientesCadastroEndereco_edDescricao)).requestFocus();
        // The lookup answers asynchronously, so the test waits until the neighbourhood field is
        // filled before checking the street and the city.
        Cenario.aguardar(() -> texto(cadastro, 0, R.id.ClientesCadastroEndereco_edEnderecoBairro).length() > 0);
        assertEquals("da Sé", texto(cadastro, 0, R.id.ClientesCadastroEndereco_edEnderecoLogradouro));
        assertEquals("Sé", texto(cadastro, 0, R.id.ClientesCadastroEndereco_edEnderecoBairro));
        assertEquals("SAO PAULO", ((futura.android.util.br.customizacoes.Getlookup) cadastro.findViewById(R.id.ClientesCadastroEndereco_getLookupCidade)).getAutoFitTextViewText());
        EditText numero = cadastro.findViewById(R.id.ClientesCadastroEndereco_edEnderecoNumero);
        // The number goes in the same way as the CEP, typed with focus and then left.
        numero.requestFocus();
        numero.setText("7");
        ((EditText) cadastro.findViewById(R.id.ClientesCadastroEndereco_edDescricao)).requestFocus();
        ((androidx.appcompat.widget.Toolbar) cadastro.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_cadastro_salvar, 0);
        // Saving finishes the form. If it doesn't, the failure shows the last message from
        // Cenario.mensagem().
        assertTrue(Cenario.mensagem(), cadastro.isFinishing());

        // Hands the form's result to Main as the answer to that same intent. The order screen then
        // opens for the new address.
        shadowOf(main).receiveResult(it, Activity.RESULT_OK, shadowOf(cadastro).getResultIntent());
        PedidoVendaView tela = telaDoPedido();
        assertEquals("Praça da Sé, 7", texto(tela, 2, R.id.PedVendaOutrasInfoFrag_tvEnderecoCompleto));
        // The new address is the only row of customer 30 other than 300 and 301. The order points
        // to that row.
        List<Map<String, Object>> enderecos = Servidor.consultar("SELECT ID FROM CADASTRO_ENDERECO WHERE FK_CADASTRO = 30 AND ID NOT IN (300, 301)");
        assertEquals(1, enderecos.size());
        assertEquals(enderecos.get(0).get("ID"), Servidor.consultar("SELECT FK_CADASTRO_ENDERECO FROM PEDIDO").get(0).get("FK_CADASTRO_ENDERECO"));
    }

    /** The delivery fee as the user meets it: fee by customer, the address has none, one is typed and kept on the order and the address. */
    @Test
    public void taxaPorClienteDigitadaFicaNoPedidoENoEndereco() throws Exception {
        // PorCliente with address 301 holding no fee, so the order screen asks whether to insert
        // one.
        taxa(ParametrosGourmet.TipoTaxaEntregaTipo.PorCliente, 0f);
        PedidoVendaView tela = abrirDelivery("98");

        assertEquals("Não foi encontrada nenhuma taxa de entrega para o endereço deste cliente, deseja inserir uma nova?", Cenario.mensagem());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the fee input dialog replace the question before it is read.
        ShadowLooper.idleMainLooper();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText valor = dialogo.findViewById(R.id.DialogClienteTaxaEntrega_edTaxa);
        valor.setText("7");
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The typed 7 shows as "7,00" on the items tab.
        assertTrue(taxaNaTela(tela), taxaNaTela(tela).contains("7,00"));
        // The fee was also written to the local address row, _id 301, and reads back as "7".
        assertEquals("7", BaseDados.getInstance().getLoockup("301", "cadastro_endereco", "_id", "taxa_entrega", ""));
    }

    /** Fee PorCliente: the first address's fee goes to the order; a second address without one is offered the order's fee. */
    @Test
    public void taxaPorClienteDoPedidoECopiadaParaOEnderecoSemTaxa() throws Exception {
        taxa(ParametrosGourmet.TipoTaxaEntregaTipo.PorCliente, 0f);
        // Address 301 gets a fee of 7 in the local base. Address 302 is added for the same
        // customer with no fee, so each branch of the PorCliente rule is hit once.
        BaseDados.getInstance().getDb().execSQL("UPDATE cadastro_endereco SET taxa_entrega = ? WHERE _id = ?", new Object[]{7f, 301});
        BaseDados.getInstance().getDb().execSQL("INSERT INTO cadastro_endereco (_id, fk_cadastro, tipo_endereco, descricao, tipo, logradouro, numero, bairro, cidade, uf) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{302, 30, 1, "TRABALHO", "AV", "BRASIL", 9, "CENTRO", "CAMPINAS", "SP"});
        PedidoVendaView tela = abrirDelivery("98");
        // The first address's 7 is carried onto the order.
        assertTrue(taxaNaTela(tela), taxaNaTela(tela).contains("7,00"));

        // Switching to tab 2 creates the fragment whose address layout is clicked next.
        texto(tela, 2, R.id.PedVendaOutrasInfoFrag_tvBairro);
        tela.findViewById(R.id.PedVendaOutrasInfoFrag_lyEnderecoEntregaPrincipal).performClick();
        ListView enderecos = ShadowDialog.getLatestDialog().findViewById(R.id.DialogEnderecoEntrega_lvEnderecos);
        // The list puts 302 at position 1, after the current address.
        assertEquals(302, enderecos.getAdapter().getItemId(1));
        tocar(enderecos, 1);
        // 302 has no fee, so the question offers the order's current fee for it.
        assertEquals("Não foi encontrada nenhuma taxa de entrega para o endereço do cadastro, deseja atualizar com a taxa atual do pedido?", Cenario.mensagem());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Accepting copies 7 to address 302 and switches the order to that address.
        assertEquals("7", BaseDados.getInstance().getLoockup("302", "cadastro_endereco", "_id", "taxa_entrega", ""));
        assertEquals("AV BRASIL, 9", texto(tela, 2, R.id.PedVendaOutrasInfoFrag_tvEnderecoCompleto));
        assertTrue(taxaNaTela(tela), taxaNaTela(tela).contains("7,00"));
        // An item added afterwards recalculates the order: the fee stays.
        ((ViewPager) tela.findViewById(R.id.ViewPagerPadraoCadastroView_vpPrincipal)).setCurrentItem(0);
        // Scans a product code on tab 0. The order is recalculated, and the check after it
        // confirms the fee is not reset.
        Cenario.digitar(tela, "7891000000001");
        assertTrue(taxaNaTela(tela), taxaNaTela(tela).contains("7,00"));
    }

    @Test
    public void taxaFixaEPercentualDosProdutos() throws Exception {
        // Fixa 6 gives "6,00" whatever the items are.
        taxa(ParametrosGourmet.TipoTaxaEntregaTipo.Fixa, 6f);
        PedidoVendaView tela = abrirDelivery("98");
        assertTrue(taxaNaTela(tela), taxaNaTela(tela).contains("6,00"));
        tela.finish();
        // Closes the screen and marks every server order BAIXADO. The next dial of "98" then finds
        // no open delivery and starts a new order, going through the address dialog again.
        Servidor.executar("UPDATE PEDIDO SET STATUS = ?", TiposComum.PedidoStatus.BAIXADO.ordinal());

        taxa(ParametrosGourmet.TipoTaxaEntregaTipo.Percentual, 10f);
        tela = abrirDelivery("98");
        for (String codigo : new String[]{"7891000000002", "7891000000001"})
            Cenario.digitar(tela, codigo);
        // 4,85 is 10% of 48,50, the two products' prices (6,50 + 42,00, as in the bill
        // PedidoVendaViewTest prints).
        assertTrue(taxaNaTela(tela), taxaNaTela(tela).contains("4,85"));
    }

    @Test
    public void taxaPorRegiaoDoBairroComEscolhaQuandoHaMaisDeUmaESemRegiaoFecha() throws Exception {
        taxa(ParametrosGourmet.TipoTaxaEntregaTipo.PorRegiao, 0f);
        PedidoVendaView tela = abrirDelivery("98");
        // The first address's neighbourhood has a region whose fee shows as 5,00.
        assertTrue(taxaNaTela(tela), taxaNaTela(tela).contains("5,00"));
        // An address whose neighbourhood has no region: every region is offered, the fee waits for the pick.
        BaseDados.getInstance().getDb().execSQL("INSERT INTO cadastro_endereco (_id, fk_cadastro, tipo_endereco, descricao, tipo, logradouro, numero, bairro, cidade, uf) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{302, 30, 1, "TRABALHO", "AV", "BRASIL", 9, "VILA NOVA", "CAMPINAS", "SP"});
        // Tab 2 is shown first so the address layout exists to be clicked.
        texto(tela, 2, R.id.PedVendaOutrasInfoFrag_tvBairro);
        tela.findViewById(R.id.PedVendaOutrasInfoFrag_lyEnderecoEntregaPrincipal).performClick();
        tocar(ShadowDialog.getLatestDialog().findViewById(R.id.DialogEnderecoEntrega_lvEnderecos), 1);
        AlertDialog regioes = (AlertDialog) ShadowDialog.getLatestDialog();
        // All 3 regions are offered. Until one is picked, the fee keeps the previous 5,00.
        assertEquals(3, regioes.getListView().getCount());
        assertTrue(taxaNaTela(tela), taxaNaTela(tela).contains("5,00"));
        // Picks row 1, whose id is 2. The fee becomes 8,00.
        regioes.getListView().performItemClick(null, 1, 2);
        ShadowLooper.idleMainLooper();
        assertTrue(taxaNaTela(tela), taxaNaTela(tela).contains("8,00"));

        // Customer "3232" opens straight onto a region choice of 2 entries, with the fee at 0,00
        // until a pick is made.
        tela = abrirDelivery("3232");
        regioes = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, regioes.getListView().getCount());
        assertTrue(taxaNaTela(tela), taxaNaTela(tela).contains("0,00"));
        // Row 1, id 1, gives 9,00.
        regioes.getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(taxaNaTela(tela), taxaNaTela(tela).contains("9,00"));

        // With no regions in the local base and every server order marked BAIXADO, "98" opens a
        // new order. The PorRegiao rule then has nothing to offer, and confirming the warning
        // closes the screen.
        BaseDados.getInstance().getDb().execSQL("DELETE FROM regiao_entrega");
        Servidor.executar("UPDATE PEDIDO SET STATUS = ?", TiposComum.PedidoStatus.BAIXADO.ordinal());
        tela = abrirDelivery("98");
        assertEquals("Não há nenhuma Região de Entrega cadastrada!", Cenario.mensagem());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(tela.isFinishing());
    }
}
