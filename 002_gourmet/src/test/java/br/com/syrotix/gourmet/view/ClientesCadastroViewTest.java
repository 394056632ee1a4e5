/*
 * Robolectric tests drive the customer form through the app's real entry points: the delivery
 * keypad on Main with an unknown number, edit mode for a stored customer, and a blank new form.
 * Each test starts from the same data because setUp loads the order-sale scenario, the local
 * customers script and a seeded embedded server, and tearDown stops that server. The helpers type
 * into fields that bind on focus loss, read a field from a given ViewPager tab, and replay the
 * keypad. The tests then check the local database, the result intent handed back to Main and the
 * rows the server holds.
 */
package br.com.syrotix.gourmet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import br.com.syrotix.gourmet.Cenario;
import br.com.syrotix.gourmet.R;
import futura.android.basedados.br.BaseDados;
import futura.android.dialog.SubMenuDialog;
import melbeTec.model.geral.CadastroEndereco;
import servidor.Servidor;

/** The customer form, reached from the delivery keypad with an unknown number. */
@RunWith(RobolectricTestRunner.class)
public class ClientesCadastroViewTest {

    @Before
    public void setUp() throws Exception {
        // The order matters: the local customers script runs after the order-sale scenario, and
        // the server seed comes last. The unknown-number flow and the server queries in the tests
        // rely on all three.
        Cenario.pedidoVenda();
        Cenario.local("/cenario/clientes.sql");
        Servidor.seed("classpath:cenario/clientes_servidor.sql");
    }

    @After
    public void tearDown() throws Exception {
        // Pairs with the seed in setUp, so the next test seeds a stopped server again rather than
        // one left running.
        Servidor.stop();
    }

    private static String texto(Activity tela, int aba, int id) {
        ((ViewPager) tela.findViewById(R.id.ViewPagerPadraoCadastroView_vpPrincipal)).setCurrentItem(aba);
        ShadowLooper.idleMainLooper();
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** Types into a field bound on focus loss: focus, text, then the focus moves to the name. */
    private static void digitar(Activity tela, int id, String valor) {
        EditText campo = tela.findViewById(id);
        campo.requestFocus();
        campo.setText(valor);
        // Moving the focus away is what fires the binding. It goes to Fantasia on the customer
        // form, and to the address description on any other activity, which here is the
        // delivery-address screen.
        tela.findViewById(tela instanceof ClientesCadastroView ? R.id.ClientesCadastroFrag_edFantasia : R.id.ClientesCadastroEndereco_edDescricao).requestFocus();
        // Lets the focus listeners run before the caller reads or saves.
        ShadowLooper.idleMainLooper();
    }

    private static ClientesCadastroView novo() {
        // Opens the form in NOVO mode by passing the enum ordinal under OPERACAO_EXTRA_NAME.
        // setup() carries the activity through create, start and resume.
        return Robolectric.buildActivity(ClientesCadastroView.class, new Intent()
                .putExtra(ClientesCadastroView.OPERACAO_EXTRA_NAME, SubMenuDialog.SubMenuTipo.NOVO.ordinal())).setup().get();
    }

    /** Main → Delivery → the number on the keypad → Confirmar; returns the intent started. */
    private static Intent delivery(Main main, String numero) {
        main.findViewById(R.id.Main_btnDelivery).performClick();
        // The keypad is whatever dialog Main showed last after the Delivery click.
        Dialog teclado = ShadowDialog.getLatestDialog();
        for (char c : numero.toCharArray())
            teclado.findViewById(main.getResources().getIdentifier("DialogDelivery_btn" + c, "id", main.getPackageName())).performClick();
        teclado.findViewById(R.id.DialogDelivery_btnConfirmar).performClick();
        // getNextStartedActivity removes the intent from the queue, so each call of this helper
        // yields the intent of its own Confirmar.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void numeroDesconhecidoCadastraOClienteEVoltaAoDelivery() throws Exception {
        Main main = Cenario.main();
        ClientesCadastroView tela = Robolectric.buildActivity(ClientesCadastroView.class, delivery(main, "32221111")).setup().get();
        // An 8-digit landline typed on the keypad arrives on the form with area code 19 and a
        // mask: 32221111 becomes (19) 3222-1111.
        assertEquals("(19) 3222-1111", texto(tela, 1, R.id.ClientesCadastroEndereco_edEnderecoFone));

        // A 9-digit mobile gets the area code too and keeps its 11 digits.
        Intent it = delivery(main, "987650000");
        tela = Robolectric.buildActivity(ClientesCadastroView.class, it).setup().get();
        assertEquals("(19) 98765-0000", texto(tela, 1, R.id.ClientesCadastroEndereco_edEnderecoFone));
        ((ViewPager) tela.findViewById(R.id.ViewPagerPadraoCadastroView_vpPrincipal)).setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        // Main data is on tab 0, which the page switch just before this selected.
        digitar(tela, R.id.ClientesCadastroFrag_edRazaoSocial, "CLIENTE NOVO");
        digitar(tela, R.id.ClientesCadastroFrag_edCnpjCPF, "111.444.777-35");
        ((androidx.appcompat.widget.Toolbar) tela.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_cadastro_salvar, 0);
        // Passing Cenario.mensagem() as the failure text shows the last message the app raised
        // when the save did not finish the form.
        assertTrue(Cenario.mensagem(), tela.isFinishing());

        // The saved customer's id comes back under "id". A 0 here would make the lookups below
        // fail.
        int id = shadowOf(tela).getResultIntent().getIntExtra("id", 0);
        assertEquals("CLIENTE NOVO", BaseDados.getInstance().getLoockup(String.valueOf(id), "cadastro", "_id", "razao_social", "chk_cliente = 'S'"));
        // A row in change with this id as pk_value for table cadastro shows the new customer was
        // queued in the change log.
        assertNotNull(BaseDados.getInstance().getLoockup(String.valueOf(id), "change", "pk_value", "_id", "table_name = 'cadastro'"));
        // Only digits are compared, so (19) 98765-0000 must be stored as 19987650000 on the
        // billing-type address.
        assertEquals("19987650000", BaseDados.getInstance().getLoockup(String.valueOf(id), "cadastro_endereco", "fk_cadastro", "fone", "tipo_endereco = " + CadastroEndereco.CadastroEnderecoTipo.FATURA.ordinal()).replaceAll("[^0-9]", ""));
        // Robolectric does not return activity results on its own, so the form's result intent is
        // handed to Main by hand.
        shadowOf(main).receiveResult(it, Activity.RESULT_OK, shadowOf(tela).getResultIntent());
        // Main shows the delivery-address dialog asynchronously. The wait ends once a dialog with
        // the Novo button is the latest.
        Cenario.aguardar(() -> ShadowDialog.getLatestDialog().findViewById(R.id.DialogEnderecoEntrega_btnNovo) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.DialogEnderecoEntrega_btnNovo).performClick();

        // Its first delivery address; the order sends the new customer to the server first.
        it = shadowOf(main).getNextStartedActivity();
        ClientesCadastroEnderecoEntregaView endereco = Robolectric.buildActivity(ClientesCadastroEnderecoEntregaView.class, it).setup().get();
        digitar(endereco, R.id.ClientesCadastroEndereco_edEnderecoLogradouro, "RUA NOVA");
        digitar(endereco, R.id.ClientesCadastroEndereco_edEnderecoBairro, "CENTRO");
        ((androidx.appcompat.widget.Toolbar) endereco.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_cadastro_salvar, 0);
        // Returning the saved address to Main is what makes Main open the order.
        shadowOf(main).receiveResult(it, Activity.RESULT_OK, shadowOf(endereco).getResultIntent());
        Cenario.aguardar(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(PedidoVendaView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The first PEDIDO row on the server names the customer id the server assigned. That id
        // can differ from the local one, so the name is checked through it.
        int noServidor = ((Number) Servidor.consultar("SELECT FK_CADASTRO FROM PEDIDO").get(0).get("FK_CADASTRO")).intValue();
        assertEquals("CLIENTE NOVO", Servidor.consultar("SELECT RAZAO_SOCIAL FROM CADASTRO WHERE ID = ?", noServidor).get(0).get("RAZAO_SOCIAL"));
    }

    /** A new customer who picks up at the counter gets a "Delivery" order with no address. */
    @Test
    public void clienteNovoRetiraNoBalcao() throws Exception {
        Main main = Cenario.main();
        // Same keypad entry as the previous test, this time ending at the counter option instead
        // of a new address.
        Intent it = delivery(main, "32221111");
        ClientesCadastroView tela = Robolectric.buildActivity(ClientesCadastroView.class, it).setup().get();
        digitar(tela, R.id.ClientesCadastroFrag_edRazaoSocial, "CLIENTE BALCAO");
        digitar(tela, R.id.ClientesCadastroFrag_edCnpjCPF, "111.444.777-35");
        ((androidx.appcompat.widget.Toolbar) tela.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_cadastro_salvar, 0);
        assertTrue(Cenario.mensagem(), tela.isFinishing());
        shadowOf(main).receiveResult(it, Activity.RESULT_OK, shadowOf(tela).getResultIntent());
        Cenario.aguardar(() -> ShadowDialog.getLatestDialog().findViewById(R.id.DialogEnderecoEntrega_btnBalcao) != null);
        // Balcao skips the address screen and goes straight to the order.
        ShadowDialog.getLatestDialog().findViewById(R.id.DialogEnderecoEntrega_btnBalcao).performClick();

        Cenario.aguardar(() -> shadowOf(main).peekNextStartedActivity() != null);
        it = shadowOf(main).getNextStartedActivity();
        assertNotNull(Cenario.mensagem(), it);
        assertTrue(Robolectric.buildActivity(PedidoVendaView.class, it).setup().get().getTitle().toString().startsWith("Delivery: "));
        Map<String, Object> pedido = Servidor.consultar("SELECT FK_CADASTRO, FK_CADASTRO_ENDERECO FROM PEDIDO").get(0);
        assertEquals("CLIENTE BALCAO", Servidor.consultar("SELECT RAZAO_SOCIAL FROM CADASTRO WHERE ID = ?", pedido.get("FK_CADASTRO")).get(0).get("RAZAO_SOCIAL"));
        // A counter pickup stores the order with no delivery address on the server.
        assertNull(pedido.get("FK_CADASTRO_ENDERECO"));
    }

    /** Turning the device recreates the form: what is typed afterwards is still saved on the customer. */
    @Test
    public void clienteEditadoAposRecriarATelaESalvo() {
        // Edit mode needs both the operation ordinal and customer id 30, which the local customers
        // script provides.
        ActivityController<ClientesCadastroView> tela = Robolectric.buildActivity(ClientesCadastroView.class, new Intent()
                .putExtra(ClientesCadastroView.OPERACAO_EXTRA_NAME, SubMenuDialog.SubMenuTipo.EDITAR.ordinal())
                .putExtra(ClientesCadastroView.CLIENTE_ID_EXTRA_NAME, 30)).setup();
        // recreate() replaces the activity, so every later step goes through tela.get() to reach
        // the new instance.
        tela.recreate();
        digitar(tela.get(), R.id.ClientesCadastroFrag_edRazaoSocial, "JOSE DE SOUZA");
        ((androidx.appcompat.widget.Toolbar) tela.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_cadastro_salvar, 0);
        assertTrue(Cenario.mensagem(), tela.get().isFinishing());
        // The empty condition looks up customer 30 by _id alone.
        assertEquals("JOSE DE SOUZA", BaseDados.getInstance().getLoockup("30", "cadastro", "_id", "razao_social", ""));
    }

    @Test
    public void cpfExistenteOfereceCarregarOClienteECpfInvalidoNaoSalva() throws Exception {
        // A CPF typed wrong first, then corrected, is checked again.
        ClientesCadastroView tela = novo();
        // The first CPF differs from the second only in its last two digits. The second entry has
        // to be validated again even though the field was already filled.
        digitar(tela, R.id.ClientesCadastroFrag_edCnpjCPF, "529.982.247-52");
        digitar(tela, R.id.ClientesCadastroFrag_edCnpjCPF, "529.982.247-25");
        // The prompt appears once the corrected CPF matches a stored customer.
        assertTrue(Cenario.mensagem(), Cenario.mensagem().startsWith("Já existe um cliente com este CNPJ/CPF. Deseja carregá-lo?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("JOSE SOUZA", texto(tela, 0, R.id.ClientesCadastroFrag_edRazaoSocial));

        // A fresh form, so nothing loaded above carries over.
        tela = novo();
        digitar(tela, R.id.ClientesCadastroFrag_edRazaoSocial, "OUTRO");
        // 123.456.789-00 fails the CPF check digits.
        digitar(tela, R.id.ClientesCadastroFrag_edCnpjCPF, "123.456.789-00");
        ((androidx.appcompat.widget.Toolbar) tela.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_cadastro_salvar, 0);
        // Save is refused with this message and the form stays open.
        assertEquals("Erro: CNPJ/CPF inválido!", Cenario.mensagem());
        assertTrue(!tela.isFinishing());
    }
}
