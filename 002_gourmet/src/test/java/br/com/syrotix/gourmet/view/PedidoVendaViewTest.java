/*
 * Drives PedidoVendaView on table 5, opened through Cenario.abrirMesa, and checks saving and
 * sending, the bill, the fiscal document and the settlement against the test server's tables and
 * its list of print jobs. salvar clicks Save and waits for the screen to finish. enviarEReabrir
 * sends one item and rebuilds the screen from the same intent, so it shows the order as the server
 * now has it. dialogo picks the newest showing AlertDialog, looking past progress dialogs. tela is
 * reassigned each time the screen is rebuilt, and later helper calls act on the newest one.
 */
package br.com.syrotix.gourmet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

import br.com.syrotix.gourmet.Cenario;
import br.com.syrotix.gourmet.R;
import br.com.syrotix.lib.tipo.TiposComum;
import melbeTec.model.geral.Parametros;
import servidor.Servidor;

/** Saving and sending the order, the bill, the fiscal document and the settlement. */
@RunWith(RobolectricTestRunner.class)
public class PedidoVendaViewTest {

    private Main main;
    /**
     * Replaced whenever a test rebuilds the screen, so it always holds the latest PedidoVendaView.
     */
    private PedidoVendaView tela;

    @Before
    public void setUp() throws Exception {
        Cenario.pedidoVenda();
        main = Cenario.main();
        // Each test starts on the order for table 5. The server checks below query it as PEDIDO id
        // 1.
        tela = Cenario.abrirMesa(main, 5);
    }

    @After
    public void tearDown() throws Exception {
        Servidor.stop();
    }

    /**
     * Returns once the screen is finishing. pedidoFechadoNoCaixaNaoEnvia calls it where the screen
     * stays open, then checks isFinishing itself.
     */
    private void salvar() throws InterruptedException {
        tela.findViewById(R.id.PedVendaDigFrag_btnSalvar).performClick();
        Cenario.aguardar(() -> tela.isFinishing());
    }

    @Test
    public void salvarEnviaOPedidoImprimeNaCozinhaEFecha() throws Exception {
        Cenario.digitar(tela, "7891000000001");
        Cenario.digitar(tela, "7891000000002");
        salvar();

        assertTrue(tela.isFinishing());
        // Both scanned products reached the server as items of order 1.
        List<Map<String, Object>> itens = Servidor.consultar("SELECT FK_PRODUTO, QUANTIDADE FROM PEDIDO_ITEM WHERE FK_PEDIDO = 1 ORDER BY FK_PRODUTO");
        assertEquals(2, itens.size());
        List<String> impressoes = Servidor.getImpressoes();
        // The kitchen ticket is the newest print job. It lists both items with the order and table
        // numbers.
        assertEquals("COZINHA - Impressao Nro 1\nPedido 1  Mesa 5\n1 x COCA-COLA LATA\n1 x LASANHA\n", impressoes.get(impressoes.size() - 1));
    }

    @Test
    public void pedidoFechadoNoCaixaNaoEnvia() throws Exception {
        // Marks order 1 BAIXADO on the server before saving, so the send is refused, the screen
        // stays open and no item reaches the server.
        Servidor.executar("UPDATE PEDIDO SET STATUS = ? WHERE ID = 1", TiposComum.PedidoStatus.BAIXADO.ordinal());
        Cenario.digitar(tela, "7891000000001");
        salvar();

        assertFalse(tela.isFinishing());
        assertTrue(Cenario.mensagem().contains("Não foi possivel enviar, Pedido já foi FECHADO no CAIXA !"));
        assertEquals(0, Servidor.consultar("SELECT * FROM PEDIDO_ITEM").size());
    }

    /** Sends the order with one item (the screen closes) and opens it again as it is now. */
    private void enviarEReabrir() throws Exception {
        Cenario.digitar(tela, "7891000000002");
        salvar();
        // Rebuilt from the same intent, so the screen reopens the same order, now holding sent
        // items.
        tela = Robolectric.buildActivity(PedidoVendaView.class, tela.getIntent()).setup().get();
    }

    /** The newest alert dialog still showing (progress dialogs of the server calls may be above it). */
    private AlertDialog dialogo() {
        // Walks from the newest shown dialog back, skipping closed ones and those that are not
        // AlertDialogs. It returns null when none is left.
        List<android.app.Dialog> dialogos = ShadowDialog.getShownDialogs();
        for (int i = dialogos.size() - 1; i >= 0; i--)
            if (dialogos.get(i) instanceof AlertDialog && dialogos.get(i).isShowing())
                return (AlertDialog) dialogos.get(i);
        return null;
    }

    @Test
    public void contaSoComItensEnviadosEGuardaOsTiposDePagamento() throws Exception {
        Cenario.digitar(tela, "7891000000001");
        tela.findViewById(R.id.PedVendaItensFrag_btnConta).performClick();
        // Before anything is sent, the bill is refused with the ValidacaoImpressaoConta text.
        assertEquals(tela.getString(R.string.ValidacaoImpressaoConta), Cenario.mensagem());

        enviarEReabrir();
        tela.findViewById(R.id.PedVendaItensFrag_btnConta).performClick();
        // Three payment types are listed. Rows 1 and 2 are both clicked, so both are chosen before
        // confirming.
        ListView tipos = dialogo().getListView();
        assertEquals(3, tipos.getCount());
        assertEquals("CARTAO", tipos.getItemAtPosition(1));
        tipos.performItemClick(null, 1, 1);
        tipos.performItemClick(null, 2, 2);
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Cenario.aguardar(() -> tela.isFinishing());
        assertTrue(Cenario.mensagem(), tela.isFinishing());
        // The confirmed bill leaves two PRE_CAIXA_ITEM rows for order 1 on the server.
        assertEquals(2, Servidor.consultar("SELECT * FROM PRE_CAIXA_ITEM WHERE FK_PEDIDO = 1").size());
        List<String> impressoes = Servidor.getImpressoes();
        // The bill printout lists both sent items with their prices.
        assertTrue(impressoes.get(impressoes.size() - 1).startsWith("CONTA\nPedido 1  Mesa 5\n1 x COCA-COLA LATA  6.5\n1 x LASANHA  42\n"));

        tela = Robolectric.buildActivity(PedidoVendaView.class, tela.getIntent()).setup().get();
        tela.findViewById(R.id.PedVendaItensFrag_btnConta).performClick();
        tipos = dialogo().getListView();
        // The list is measured and laid out by hand before its checked rows are read.
        tipos.measure(0, 0);
        tipos.layout(0, 0, 600, 600);
        // Reopened, the bill dialog starts with the two types chosen before, and row 0 unchecked.
        assertFalse(tipos.isItemChecked(0));
        assertTrue(tipos.isItemChecked(1));
        assertTrue(tipos.isItemChecked(2));
    }

    @Test
    public void notaFiscalGeradaPeloServidorSoPodeSerReimpressaNoMesmoModelo() throws Exception {
        enviarEReabrir();
        // A second tap while the printers are still looked up opens no second dialog.
        tela.findViewById(R.id.PedVendaItensFrag_btnImprimir).performClick();
        tela.findViewById(R.id.PedVendaItensFrag_btnImprimir).performClick();
        Cenario.aguardar(() -> dialogo() != null && dialogo().findViewById(R.id.DialogPedidoImpressao_Ok) != null);
        // Only one printing dialog exists, despite the two taps.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.DialogPedidoImpressao_Ok) != null).count());
        AlertDialog impressao = dialogo();
        impressao.findViewById(R.id.DialogPedidoImpressao_chkcardprintnfce).performClick();
        impressao.findViewById(R.id.DialogPedidoImpressao_Ok).performClick();
        // The NFC-e option is checked and confirmed. The wait ends when the fiscal document
        // message arrives.
        Cenario.aguardar(() -> Cenario.mensagem() != null && Cenario.mensagem().startsWith("Nota Fiscal"));

        String mensagem = Cenario.mensagem();
        assertTrue(mensagem, mensagem.startsWith("Nota Fiscal gerada com sucesso.\n\nDOCUMENTO FISCAL modelo "));
        // Confirming the success message closes the order screen.
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(tela.isFinishing());

        tela = Robolectric.buildActivity(PedidoVendaView.class, tela.getIntent()).setup().get();
        tela.findViewById(R.id.PedVendaItensFrag_btnImprimir).performClick();
        Cenario.aguardar(() -> dialogo() != null && dialogo().findViewById(R.id.DialogPedidoImpressao_Ok) != null);
        // Once a document has been generated, only the NFC-e option stays enabled for reprinting,
        // and SAT is disabled.
        assertFalse(dialogo().findViewById(R.id.DialogPedidoImpressao_chkcardprintsat).isEnabled());
        assertTrue(dialogo().findViewById(R.id.DialogPedidoImpressao_chkcardprintnfce).isEnabled());
    }

    @Test
    public void baixaEmDinheiroFechaOPedidoEVoltaAoMainQueImprime() throws Exception {
        // Enables settlement through the order screen before the order is sent and reopened.
        Parametros.getInstace().setPedidoBaixaUtiliza(true);
        enviarEReabrir();
        tela.findViewById(R.id.PedVendaItensFrag_btnBaixar).performClick();
        // The payment type dialog arrives asynchronously, so the wait holds until its list has 2
        // entries.
        Cenario.aguardar(() -> dialogo() != null && dialogo().getListView() != null
                && dialogo().getListView().getCount() == 2);
        ListView tipos = dialogo().getListView();
        assertEquals("DINHEIRO", tipos.getItemAtPosition(1));
        // Settling in DINHEIRO closes the order on the server and finishes the screen.
        tipos.performItemClick(null, 1, 1);
        Cenario.aguardar(() -> tela.isFinishing());

        assertEquals("Baixa efetuada com sucesso", ShadowToast.getTextOfLatestToast());
        assertEquals(TiposComum.PedidoStatus.BAIXADO.ordinal(), ((Number) Servidor.consultar("SELECT STATUS FROM PEDIDO WHERE ID = 1").get(0).get("STATUS")).intValue());
        Intent resultado = shadowOf(tela).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        // The result carries order id 1 for Main.
        assertEquals(1, resultado.getIntExtra(PedidoVendaView.PEDIDO_VENDA_ID_EXTRA_NAME, 0));

        // Delivers that result to Main, which then opens the printing dialog with the bill option.
        shadowOf(main).receiveResult(tela.getIntent(), Activity.RESULT_OK, resultado);
        Cenario.aguardar(() -> dialogo() != null && dialogo().findViewById(R.id.DialogPedidoImpressao_Ok) != null);
        assertNotNull(dialogo().findViewById(R.id.DialogPedidoImpressao_chkcardprintconta));
    }
}
