/*
 * Drives the order screen of table 5 through typed codes, physical key presses and the weight and
 * side-dish dialogs, and checks the cards its entry list shows and the messages it gives. Each
 * test starts from Cenario.pedidoVenda, keeps the Parametros it returns so the code lookup can be
 * switched mid-test, and stops the server afterwards. The helpers read the list's adapter for the
 * card count and lay the list out before reading a card's text.
 */
package br.com.syrotix.gourmet.fragment.movimento;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import br.com.syrotix.gourmet.Cenario;
import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.view.PedidoVendaView;
import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.ParametrosTipos;
import servidor.Servidor;

/** The entry tab turns a typed code into an order card, under the product rules. */
@RunWith(RobolectricTestRunner.class)
public class PedidoVendaDigitacaoFragTest {

    /**
     * Held so a test can switch the product code type partway through, changing how the following
     * codes are looked up.
     */
    private Parametros parametros;
    private PedidoVendaView tela;

    @Before
    public void setUp() throws Exception {
        parametros = Cenario.pedidoVenda();
        tela = Cenario.abrirMesa(Cenario.main(), 5);
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, whether it passed or failed.
        Servidor.stop();
    }

    /** The text of a field of the entry list's card at that position (newest first). */
    static String cartao(PedidoVendaView tela, int posicao, int campo) {
        RecyclerView lista = tela.findViewById(R.id.PedVendaDigFrag_recyclerView);
        // A RecyclerView creates no child views until it is measured and laid out. 1000 by 3000
        // pixels is tall enough for the cards these tests read, and getChildAt returns null for a
        // position with no laid-out child.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1000, 3000);
        return ((TextView) lista.getChildAt(posicao).findViewById(campo)).getText().toString();
    }

    static int cartoes(PedidoVendaView tela) {
        // Counts adapter items, so it needs no layout and also counts cards that would be off
        // screen.
        return ((RecyclerView) tela.findViewById(R.id.PedVendaDigFrag_recyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void codigoDeBarrasDigitadoNaMesaAdicionaCartao() {
        assertEquals("Mesa: 5", tela.getTitle().toString());
        Cenario.digitar(tela, "7891000000001");

        assertEquals(1, cartoes(tela));
        assertEquals("1", cartao(tela, 0, R.id.ListaPedidoItemDinamicoComum_tvSequencia));
        assertEquals("COCA-COLA LATA", cartao(tela, 0, R.id.ListaPedidoItemDinamicoComum_tvDescricao));
        // Quantity is shown with three decimals and money with two, both with a comma as
        // separator.
        assertEquals("1,000", cartao(tela, 0, R.id.ListaPedidoItemDinamicoComum_tvQuantidade));
        assertEquals("6,50", cartao(tela, 0, R.id.ListaPedidoItemDinamicoComum_tvValor));
        assertEquals("6,50", cartao(tela, 0, R.id.ListaPedidoItemDinamicoComum_tvTotal));
    }

    @Test
    public void codigoDoTecladoFisicoIgnoraTeclasSemCaractere() {
        // Digits map to KEYCODE_0 plus their offset, 'S' to a left shift key and the newline to
        // Enter. Without the shift the digits read 7891000000001, the barcode from the first test,
        // so a single COCA-COLA card proves the shift press added nothing to the code.
        for (char c : "789S1000000001\n".toCharArray()) {
            int tecla = c == '\n' ? KeyEvent.KEYCODE_ENTER : c == 'S' ? KeyEvent.KEYCODE_SHIFT_LEFT : KeyEvent.KEYCODE_0 + c - '0';
            tela.onKeyDown(tecla, new KeyEvent(KeyEvent.ACTION_DOWN, tecla));
        }
        // Runs the work the key presses posted to the main looper before the list is read.
        ShadowLooper.idleMainLooper();

        assertEquals(1, cartoes(tela));
        assertEquals("COCA-COLA LATA", cartao(tela, 0, R.id.ListaPedidoItemDinamicoComum_tvDescricao));
    }

    @Test
    public void codigoDesconhecidoOuSemPrecoNaoEntra() {
        // Each step depends on the one before it. With the default code type, 999 is unknown, and
        // 7891000000003 is found but has no sale price.
        Cenario.digitar(tela, "999");
        assertEquals("Produto não encontrado!", Cenario.mensagem());

        Cenario.digitar(tela, "7891000000003");
        assertEquals("Produto sem Valor de Venda Cadastrado!", Cenario.mensagem());

        // Switching the shared parameters to REFERENCIA makes the next lookups go by reference. So
        // 999 now fails with the reference message and 200 is found as LASANHA.
        parametros.setProdutoCodigoTiposInteger(ParametrosTipos.ProdutoCodigoTipo.REFERENCIA.ordinal());
        Cenario.digitar(tela, "999");
        assertEquals("Referencia não encontrada!", Cenario.mensagem());

        Cenario.digitar(tela, "200");
        assertEquals(1, cartoes(tela));
        assertEquals("LASANHA", cartao(tela, 0, R.id.ListaPedidoItemDinamicoComum_tvDescricao));
    }

    @Test
    public void produtoDeBalancaPedePesoEComGuarnicaoAbreGuarnicoes() {
        Cenario.digitar(tela, "7891000000004");
        Dialog peso = ShadowDialog.getLatestDialog();
        assertEquals("Peso: PICANHA KG", ((TextView) peso.findViewById(R.id.DialogInput_tvTitulo)).getText().toString());
        // A letter from a keyboard or scanner is left out of the weight.
        peso.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // Buttons 1, 5, 0 and 0 type 1500, which the card shows as the quantity 1,500 with three
        // decimal places; the ignored letter key left nothing in front.
        for (int botao : new int[]{R.id.DialogInput_btn1, R.id.DialogInput_btn5, R.id.DialogInput_btn0, R.id.DialogInput_btn0})
            peso.findViewById(botao).performClick();
        peso.findViewById(R.id.DialogInput_btnConfirmar).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1,500", cartao(tela, 0, R.id.ListaPedidoItemDinamicoComum_tvQuantidade));

        Cenario.digitar(tela, "7891000000005");
        Dialog guarnicoes = ShadowDialog.getLatestDialog();
        // Still one card while the side-dish dialog is open, because the item enters the list only
        // after OK.
        assertEquals(1, cartoes(tela));
        ListView opcoes = guarnicoes.findViewById(R.id.DialogPedidoGuarnicao_lvItens);
        // performItemClick with a null view picks row 0 as a tap would; that option is what the
        // card later lists after "Guarnições:".
        opcoes.performItemClick(null, 0, 0);
        guarnicoes.findViewById(R.id.DialogPedidoGuarnicao_btnOk).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, cartoes(tela));
        assertEquals("FILE", cartao(tela, 0, R.id.ListaPedidoItemDinamicoComum_tvDescricao));
        assertEquals("Guarnições: Arroz.", cartao(tela, 0, R.id.ListaPedidoItemDinamicoComum_tvGuarnicoes));
    }
}
