package br.com.syrotix.gourmet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

import br.com.syrotix.gourmet.Cenario;
import br.com.syrotix.gourmet.R;
import br.com.syrotix.lib.tipo.TiposComum;
import servidor.Servidor;

/** J17-J20: saving and sending the order, the bill, the fiscal document and the settlement. */
@RunWith(RobolectricTestRunner.class)
public class PedidoVendaViewTest {

    private Main main;
    private PedidoVendaView tela;

    @Before
    public void setUp() throws Exception {
        Cenario.pedidoVenda();
        main = Cenario.main();
        tela = Cenario.abrirMesa(main, 5);
    }

    @After
    public void tearDown() throws Exception {
        Servidor.stop();
    }

    private void digitar(String codigo) {
        for (char c : codigo.toCharArray())
            tela.findViewById(tela.getResources().getIdentifier("PedVendaDigFrag_btn" + c, "id", tela.getPackageName())).performClick();
        tela.findViewById(R.id.PedVendaDigFrag_btnConfirmar).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void salvar() throws InterruptedException {
        tela.findViewById(R.id.PedVendaDigFrag_btnSalvar).performClick();
        Cenario.aguardar(() -> tela.isFinishing());
    }

    @Test
    public void salvarEnviaOPedidoImprimeNaCozinhaEFecha() throws Exception {
        digitar("7891000000001");
        digitar("7891000000002");
        salvar();

        assertTrue(tela.isFinishing());
        List<Map<String, Object>> itens = Servidor.consultar("SELECT FK_PRODUTO, QUANTIDADE FROM PEDIDO_ITEM WHERE FK_PEDIDO = 1 ORDER BY FK_PRODUTO");
        assertEquals(2, itens.size());
        List<String> impressoes = Servidor.getImpressoes();
        assertEquals("COZINHA - Impressao Nro 1\nPedido 1  Mesa 5\n1 x COCA-COLA LATA\n1 x LASANHA\n", impressoes.get(impressoes.size() - 1));
    }

    @Test
    public void pedidoFechadoNoCaixaNaoEnvia() throws Exception {
        Servidor.executar("UPDATE PEDIDO SET STATUS = ? WHERE ID = 1", TiposComum.PedidoStatus.BAIXADO.ordinal());
        digitar("7891000000001");
        salvar();

        assertFalse(tela.isFinishing());
        assertTrue(Cenario.mensagem().contains("Não foi possivel enviar, Pedido já foi FECHADO no CAIXA !"));
        assertEquals(0, Servidor.consultar("SELECT * FROM PEDIDO_ITEM").size());
    }
}
