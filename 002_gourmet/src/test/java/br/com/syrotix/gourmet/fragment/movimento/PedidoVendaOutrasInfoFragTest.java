/*
 * Exercises the other-info tab of table 5's order screen. It covers moving the order to another
 * table, which is checked against the local table list and then against the server's open orders.
 * It also covers the people count that drives the cover charge in the total. Table numbers are
 * entered through the keypad dialog one digit button at a time, and every test stops the server at
 * the end.
 */
package br.com.syrotix.gourmet.fragment.movimento;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import br.com.syrotix.gourmet.Cenario;
import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.model.geral.ParametrosGourmet;
import br.com.syrotix.gourmet.view.PedidoVendaView;
import servidor.Servidor;

/** "Trocar mesa" on the other-info tab checks the table locally and on the server, and the order moves. */
@RunWith(RobolectricTestRunner.class)
public class PedidoVendaOutrasInfoFragTest {

    @After
    public void tearDown() throws Exception {
        Servidor.stop();
    }

    private static void trocarMesa(PedidoVendaView tela, String mesa) {
        tela.findViewById(R.id.PedVendaOutrasInfoFrag_BtnTrocarMesa).performClick();
        Dialog teclado = ShadowDialog.getLatestDialog();
        // Each character selects the keypad button whose id name is DialogInput_btn plus that
        // character; getIdentifier returns 0 for a character with no such button.
        for (char c : mesa.toCharArray())
            teclado.findViewById(tela.getResources().getIdentifier("DialogInput_btn" + c, "id", tela.getPackageName())).performClick();
        teclado.findViewById(R.id.DialogInput_btnConfirmar).performClick();
        // Runs what the confirm posted before the caller checks toasts or dialogs.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void trocarParaMesaOcupadaPedeConfirmacaoESalvarLevaOPedido() throws Exception {
        Cenario.pedidoVenda();
        // An open order on the server at table key 2 is what makes table 8 answer as occupied
        // below.
        Servidor.executar("INSERT INTO PEDIDO (ID, STATUS, FK_MESA, FK_EMPRESA) VALUES (50, 1, 2, 1)");
        PedidoVendaView tela = Cenario.abrirMesa(Cenario.main(), 5);
        ((ViewPager) tela.findViewById(R.id.ViewPagerPadraoCadastroView_vpPrincipal)).setCurrentItem(2);
        // Idling lets the pager create the third tab, so the Trocar mesa button can be found.
        ShadowLooper.idleMainLooper();

        trocarMesa(tela, "999");
        assertEquals("Número de mesa não econtrado.", ShadowToast.getTextOfLatestToast());

        trocarMesa(tela, "8");
        // The occupied answer arrives later than the confirm, so the test polls until an
        // AlertDialog is the latest dialog instead of idling once.
        Cenario.aguardar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("A mesa número 8 está ocupada. Deseja abrir uma nova mesa com o mesmo número?", Cenario.mensagem());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Mesa: 8", tela.getTitle().toString());

        ((ViewPager) tela.findViewById(R.id.ViewPagerPadraoCadastroView_vpPrincipal)).setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        tela.findViewById(R.id.PedVendaDigFrag_btnSalvar).performClick();
        // Saving finishes the screen. The server row of the order, whose id the screen received as
        // its "id" extra, must then hold table key 2, the key of the table reported as occupied.
        Cenario.aguardar(tela::isFinishing);
        assertEquals(2, ((Number) Servidor.consultar("SELECT FK_MESA FROM PEDIDO WHERE ID = ?", tela.getIntent().getIntExtra("id", 0)).get(0).get("FK_MESA")).intValue());
    }

    /** Changing the people at a table changes the order total at once. */
    @Test
    public void pessoasNaMesaMudamOTotalDoPedido() throws Exception {
        Cenario.pedidoVenda();
        // ParametrosGourmet is a singleton, so these cover settings are seen by the screen opened
        // next.
        ParametrosGourmet.getInstance().setTaxaCouvert(ParametrosGourmet.TipoTaxaServicoUtilizaTipo.SOMENTEMESA);
        ParametrosGourmet.getInstance().setTaxaCouvertValor(5f);
        PedidoVendaView tela = Cenario.abrirMesa(Cenario.main(), 5);
        Cenario.digitar(tela, "7891000000001");
        ViewPager abas = tela.findViewById(R.id.ViewPagerPadraoCadastroView_vpPrincipal);
        abas.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        EditText pessoas = tela.findViewById(R.id.PedVendaOutrasInfoFrag_edNroPessoas);
        // The number is set between gaining and losing focus, the same path a user's edit takes.
        pessoas.requestFocus();
        pessoas.setText("4");
        pessoas.clearFocus();
        abas.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        // 4 people at R$5 each give R$20 of cover. With the R$6,50 item typed above, the order
        // total is 26,50.
        assertEquals("R$ 20,00", ((TextView) tela.findViewById(R.id.PedVendaItensFrag_tvCouvert)).getText().toString());
        assertEquals("R$ 26,50", ((TextView) tela.findViewById(R.id.PedVendaItensFrag_tvTotal)).getText().toString());
    }
}
