/*
 * Drives Main's Mesa, Comanda and Balcão buttons against a test server holding tables 5 and 8 of
 * company 1. For each flow it checks the order row in the server's PEDIDO table and the intent
 * that opens PedidoVendaView. digitar types a number on the keypad dialog, confirms, and waits
 * until an activity starts or the wait runs out. abrirPedido takes that intent, checks its class
 * and "id" extra, builds the screen and returns its title. Other tests cover a table or counter
 * sale that is already open, error messages, a lost comanda and comanda ranges checked for the
 * company.
 */
package br.com.syrotix.gourmet.controle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import br.com.syrotix.gourmet.Cenario;
import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.view.Main;
import br.com.syrotix.gourmet.view.PedidoVendaView;
import futura.android.util.br.FuncoesUteis;
import melbeTec.config.SysConfig;
import melbeTec.importardados.ImportarDados;
import melbeTec.model.geral.Parametros;
import melbeTec.model.pedido.Pedido;
import servidor.Servidor;

/** Main's Mesa, Comanda and Balcão open the open order or create one on the server. */
@RunWith(RobolectricTestRunner.class)
public class ControlePedidoTest {

    /**
     * Indexed by digit value: in digitar, '7' - '0' is 7, which picks DialogInput_btn7.
     */
    private static final int[] TECLAS = {R.id.DialogInput_btn0, R.id.DialogInput_btn1, R.id.DialogInput_btn2,
            R.id.DialogInput_btn3, R.id.DialogInput_btn4, R.id.DialogInput_btn5, R.id.DialogInput_btn6,
            R.id.DialogInput_btn7, R.id.DialogInput_btn8, R.id.DialogInput_btn9};

    private Main main;

    @Before
    public void abrirMain() throws Exception {
        Cenario.base();
        Cenario.servidor();
        // The ids (1, 2) differ from the table numbers (5, 8). Tests type 5 and then look the
        // order up by FK_MESA = 1.
        Servidor.executar("INSERT INTO MESA (ID, NRO_MESA, FK_EMPRESA) VALUES (1, 5, 1), (2, 8, 1)");
        FuncoesUteis.setBooleanSharedPreferences(ImportarDados.PREF_IMPORTACAO_CONCLUIDA, true);
        main = Robolectric.buildActivity(Main.class).setup().get();
        // Assumes the latest dialog after setup is the one Main shows on start.
        ShadowDialog.getLatestDialog().dismiss(); // the operator is already logged in
    }

    @After
    public void pararServidor() throws Exception {
        Servidor.stop();
    }

    /**
     * When a message dialog opens instead of an activity, the wait simply runs out after about 10
     * s. The error tests rely on this and then read the dialog.
     */
    private void digitar(int botao, String numero) throws Exception {
        main.findViewById(botao).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        for (char c : numero.toCharArray())
            input.findViewById(TECLAS[c - '0']).performClick();
        input.findViewById(R.id.DialogInput_btnConfirmar).performClick();
        Cenario.aguardar(() -> shadowOf(main).peekNextStartedActivity() != null);
    }

    /** The order screen the flow started, opened as Android would; returns its title. */
    private String abrirPedido(int idEsperado) {
        // getNextStartedActivity consumes the intent, so each started activity is checked once.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PedidoVendaView.class.getName(), intent.getComponent().getClassName());
        // A missing extra reads as 0, which fails for any real id.
        assertEquals(idEsperado, intent.getIntExtra("id", 0));
        return Robolectric.buildActivity(PedidoVendaView.class, intent).setup().get().getTitle().toString();
    }

    private static Map<String, Object> pedidoNoServidor(String filtro) throws Exception {
        List<Map<String, Object>> pedidos = Servidor.consultar("SELECT * FROM PEDIDO WHERE " + filtro);
        // Exactly one matching row is required, so a duplicate order also fails.
        assertEquals(1, pedidos.size());
        return pedidos.get(0);
    }

    private static String mensagem() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void mesaLivreCriaOPedidoNoServidorEAbre() throws Exception {
        digitar(R.id.Main_btnMesa, "5");

        Map<String, Object> pedido = pedidoNoServidor("FK_MESA = 1");
        assertEquals(Pedido.GourmetTipo.MESA.ordinal(), ((Number) pedido.get("GOURMET_TIPO")).intValue());
        // The title is "Mesa: " followed by the typed table number, not the id.
        assertEquals("Mesa: 5", abrirPedido(((Number) pedido.get("ID")).intValue()));
    }

    /** A keyboard or scanner on the table keypad: a letter is left out of the number. */
    @Test
    public void mesaPeloTecladoIgnoraLetras() throws Exception {
        main.findViewById(R.id.Main_btnMesa).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        // A, 5, ENTER sent as key presses: the letter is dropped, 5 is kept and ENTER confirms.
        for (int tecla : new int[]{KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_ENTER})
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, tecla));
        Cenario.aguardar(() -> shadowOf(main).peekNextStartedActivity() != null);

        assertEquals("Mesa: 5", abrirPedido(((Number) pedidoNoServidor("FK_MESA = 1").get("ID")).intValue()));
    }

    @Test
    public void comandaLivreCriaOPedidoNoServidorEAbre() throws Exception {
        digitar(R.id.Main_btnComanda, "77");

        Map<String, Object> pedido = pedidoNoServidor("NRO_FICHA = '77'");
        assertEquals(Pedido.GourmetTipo.COMANDA.ordinal(), ((Number) pedido.get("GOURMET_TIPO")).intValue());
        // A comanda's title is "Cmd.: " followed by the number typed.
        assertEquals("Cmd.: 77", abrirPedido(((Number) pedido.get("ID")).intValue()));
    }

    @Test
    public void balcaoCriaAVendaNoServidorEAbre() throws Exception {
        main.findViewById(R.id.Main_btnBalcao).performClick();
        Cenario.aguardar(() -> shadowOf(main).peekNextStartedActivity() != null);

        // The counter sale has no table or comanda, so it is found by type, and its title uses the
        // order number the server assigned.
        Map<String, Object> pedido = pedidoNoServidor("GOURMET_TIPO = " + Pedido.GourmetTipo.VENDA_DIRETA.ordinal());
        assertEquals("Venda: " + pedido.get("NRO_PEDIDO"), abrirPedido(((Number) pedido.get("ID")).intValue()));
    }

    @Test
    public void mesaAbertaListaSeuPedidoQueEhRecebidoEAberto() throws Exception {
        digitar(R.id.Main_btnMesa, "5");
        int id = ((Number) pedidoNoServidor("FK_MESA = 1").get("ID")).intValue();
        // Consumed so the next digitar waits for a new activity instead of returning at once on
        // this one.
        shadowOf(main).getNextStartedActivity();

        digitar(R.id.Main_btnMesa, "5");
        // The table now has an open order, so a list of its orders appears instead of a new order
        // being created.
        Dialog lista = ShadowDialog.getLatestDialog();
        ListView pedidos = lista.findViewById(R.id.DialogPedidos_lvPedidos);
        assertEquals(1, pedidos.getAdapter().getCount());
        View linha = pedidos.getAdapter().getView(0, null, pedidos);
        assertEquals("5", ((TextView) linha.findViewById(R.id.DialogPedidoMesaAberta_tvMesa)).getText().toString());
        assertEquals("1", ((TextView) linha.findViewById(R.id.DialogPedidoMesaAberta_tvNroPessoas)).getText().toString());

        // Tapping the row opens the existing order: same id, and no second row in PEDIDO.
        pedidos.performItemClick(linha, 0, 0);
        Cenario.aguardar(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("Mesa: 5", abrirPedido(id));
    }

    @Test
    public void balcaoComVendaAbertaListaEOfereceNova() throws Exception {
        main.findViewById(R.id.Main_btnBalcao).performClick();
        Cenario.aguardar(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Consumed for the same reason: the next wait must see only what the second tap starts.
        shadowOf(main).getNextStartedActivity();

        main.findViewById(R.id.Main_btnBalcao).performClick();
        // Here the second tap shows a list with a "Novo" button rather than starting an activity,
        // so the wait is on that button.
        Cenario.aguardar(() -> ShadowDialog.getLatestDialog().findViewById(R.id.DialogPedidos_btnNovo) != null);
        Dialog lista = ShadowDialog.getLatestDialog();
        assertEquals(1, ((ListView) lista.findViewById(R.id.DialogPedidos_lvPedidos)).getAdapter().getCount());
        lista.findViewById(R.id.DialogPedidos_btnNovo).performClick();
        Cenario.aguardar(() -> shadowOf(main).peekNextStartedActivity() != null);

        // "Novo" creates a second order even though one is still open.
        assertEquals(2, Servidor.consultar("SELECT ID FROM PEDIDO").size());
        assertEquals(PedidoVendaView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mesaNaoCadastradaNadaEmAbertoOuSemEmpresaAvisam() throws Exception {
        // 999 is not a registered table; the message is the ErroAbrirPedido string plus the
        // reason.
        digitar(R.id.Main_btnMesa, "999");
        assertEquals(main.getString(R.string.ErroAbrirPedido) + " Mesa não encontrada!", mensagem());

        // With no number the flow lists open tables; none exist yet, so only a message is shown.
        digitar(R.id.Main_btnMesa, "");
        assertEquals("Não há nenhuma mesa em aberto!", mensagem());
        digitar(R.id.Main_btnComanda, "");
        assertEquals("Não há nenhuma comanda em aberto!", mensagem());

        // Clearing the company in the shared parameters blocks the flow before any server call
        // creates an order.
        Parametros.getInstace().setEmpresaInteger(null);
        digitar(R.id.Main_btnMesa, "5");
        assertEquals("Empresa não definida!", mensagem());

        // None of the four attempts started an activity or left an order on the server.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(0, Servidor.consultar("SELECT ID FROM PEDIDO").size());
    }

    @Test
    public void comandaExtraviadaNaoAbre() throws Exception {
        // Loads the local comanda data; the dialog below shows 123 recorded as lost, with its
        // operator and time.
        Cenario.local("/cenario/comandas.sql");
        digitar(R.id.Main_btnComanda, "123");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("123", ((TextView) dialog.findViewById(R.id.ComandaExtraviada_tvNroComanda)).getText().toString());
        assertEquals("GARCOM", ((TextView) dialog.findViewById(R.id.ComandaExtraviada_tvUsuario)).getText().toString());
        assertEquals("10/12/2026 20:15", ((TextView) dialog.findViewById(R.id.ComandaExtraviada_tvDataHora)).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void comandaForaDasFaixasNaoAbreQuandoAEmpresaValida() throws Exception {
        Cenario.local("/cenario/comandas.sql");
        // putEmpresa is private, so reflection registers company 1 with Empresa(true), which turns
        // on the range check for comandas.
        Method validar = SysConfig.class.getDeclaredMethod("putEmpresa", Integer.class, SysConfig.Empresa.class);
        validar.setAccessible(true);
        validar.invoke(SysConfig.getInstance(), 1, new SysConfig.Empresa(true));

        digitar(R.id.Main_btnComanda, "150");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("150", ((TextView) dialog.findViewById(R.id.ComandaInexistente_tvNroComanda)).getText().toString());
        // The allowed ranges, one per line: 150 falls outside both, 250 falls inside the second.
        assertEquals("1 a 100\n200 a 300", ((TextView) dialog.findViewById(R.id.ComandaInexistente_tvFaixas)).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());

        // 250 passes the same check and opens the order screen.
        digitar(R.id.Main_btnComanda, "250");
        assertEquals(PedidoVendaView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
