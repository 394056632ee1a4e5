/*
 * Robolectric tests for the info dialog of a single order item on table 5, with the product
 * 7891000000001 typed on the entry tab in setUp. They check that Plus changes an unsent item's
 * quantity, and that an ingredient removed in the note is not offered again. They also check that
 * deleting a sent item needs the kitchen print number, where 9 is rejected once and 1 is accepted.
 * tearDown dismisses every shown dialog before stopping the server.
 */
package br.com.syrotix.gourmet.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import br.com.syrotix.gourmet.Cenario;
import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.view.PedidoVendaView;
import servidor.Servidor;

/** Editing an item before it is sent, and deleting a sent, kitchen-printed one. */
@RunWith(RobolectricTestRunner.class)
public class ProdutoInfoDialogTest {

    private PedidoVendaView tela;

    @Before
    public void setUp() throws Exception {
        Cenario.pedidoVenda();
        tela = Cenario.abrirMesa(Cenario.main(), 5);
        Cenario.digitar(tela, "7891000000001");
    }

    @After
    public void tearDown() throws Exception {
        // The info and note dialogs keep a static reference that refuses a second dialog while one shows.
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        // Dialogs are dismissed first, so the next test can open its own info dialog.
        Servidor.stop();
    }

    private static void ok() {
        // Presses OK on the newest alert and idles the looper, so its follow-up dialog is showing
        // when the caller goes on.
        Cenario.alerta().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void itemNaoEnviadoMudaQuantidade() {
        androidx.recyclerview.widget.RecyclerView lista = tela.findViewById(R.id.PedVendaDigFrag_recyclerView);
        // A zero spec measures with no size limit; the layout call then gives the first card a
        // place, so it can be clicked.
        lista.measure(0, 0);
        lista.layout(0, 0, 1000, 3000);
        lista.getChildAt(0).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        info.findViewById(R.id.DialogProdutoInfo_ibMais).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2", ((TextView) info.findViewById(R.id.DialogProdutoInfo_tvQuantidade)).getText().toString());
    }

    /** The newest card's info → Observação; returns the "Retirar" list and the info dialog, to be closed. */
    private ListView retirarNaObservacao(Dialog[] info) {
        androidx.recyclerview.widget.RecyclerView lista = tela.findViewById(R.id.PedVendaDigFrag_recyclerView);
        lista.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1000, 3000);
        lista.getChildAt(0).performClick();
        info[0] = ShadowDialog.getLatestDialog();
        info[0].findViewById(R.id.DialogProdutoInfo_lyObservacao).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog().findViewById(R.id.DialogProdutoObservacao_lvRemove);
    }

    /** An ingredient taken out in the note is not offered again when the note is opened again. */
    @Test
    public void ingredienteRetiradoNaoVoltaNaObservacao() throws Exception {
        Cenario.local("/cenario/cardapio.sql");
        Cenario.digitar(tela, "7891000000005");
        // Product 7891000000005 opens its side dialog first, and OK confirms it before the card
        // appears.
        ShadowDialog.getLatestDialog().findViewById(R.id.DialogPedidoGuarnicao_btnOk).performClick();
        ShadowLooper.idleMainLooper();

        Dialog[] info = new Dialog[1];
        ListView retirar = retirarNaObservacao(info);
        // Only one ingredient is offered for removal; it is removed and the note is saved.
        assertEquals(1, retirar.getAdapter().getCount());
        retirar.performItemClick(null, 0, retirar.getAdapter().getItemId(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.DialogProdutoObservacao_btnSalvar).performClick();
        // The info dialog is closed before the note is opened again, because a second one is
        // refused while one shows.
        info[0].dismiss();
        ShadowLooper.idleMainLooper();
        retirar = retirarNaObservacao(info);
        // An empty list may have no adapter at all, so both cases pass.
        assertTrue(retirar.getAdapter() == null || retirar.getAdapter().getCount() == 0);
    }

    @Test
    public void itemEnviadoEImpressoSoSaiComONumeroDaImpressao() throws Exception {
        tela.findViewById(R.id.PedVendaDigFrag_btnSalvar).performClick();
        Cenario.aguardar(() -> tela.isFinishing());
        // The order is saved, sent and reopened, so the item counts as sent.
        tela = Robolectric.buildActivity(PedidoVendaView.class, tela.getIntent()).setup().get();

        ListView itens = tela.findViewById(R.id.PedVendaItensFrag_lvItens);
        itens.performItemClick(null, 0, 0);
        Dialog info = ShadowDialog.getLatestDialog();
        info.findViewById(R.id.DialogProdutoInfo_ibMais).performClick();
        assertEquals("Não é permitido alterar a quantidade, pois o produto já foi enviado", ShadowToast.getTextOfLatestToast());

        // The first pass enters 9 and the second enters 1. Each pass confirms the delete, waits
        // for the number alert, types the number and presses OK.
        for (String numero : new String[]{"9", "1"}) {
            info.findViewById(R.id.DialogProdutoInfo_lyExcluir).performClick();
            ShadowLooper.idleMainLooper();
            ok();
            Cenario.aguardar(() -> Cenario.alerta() != null && Cenario.alerta().findViewById(android.R.id.message) == null);
            ((EditText) ((android.view.ViewGroup) Cenario.alerta().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(numero);
            ok();
        }
        // Exactly one invalid-number alert appears, from the 9 pass.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> {
            TextView t = d.findViewById(android.R.id.message);
            return t != null && t.getText().toString().equals("Nro de impressão inválido.");
        }).count());
        Cenario.aguardar(() -> Cenario.impressoes().size() == 2);
        // The second recorded print is the kitchen cancellation, and the items list ends empty.
        assertTrue(Cenario.impressoes().get(1).startsWith("COZINHA - CANCELAMENTO\n"));
        assertEquals(0, itens.getCount());
    }
}
