/*
 * Opens ReplicacaoView through Main's replication button, with the base and the test server ready,
 * and checks the list of records waiting to be sent. pedidoSalvoSemServidor writes a local order
 * and its item. Atualizar refreshes the waiting list, and "send all" pushes it to the server. The
 * tests stop and restart the server to control whether a send can succeed.
 */
package br.com.syrotix.gourmet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import androidx.appcompat.app.AlertDialog;

import br.com.syrotix.gourmet.Cenario;
import br.com.syrotix.gourmet.R;
import futura.android.basedados.br.BaseDados;
import servidor.Servidor;

/** The records waiting to be sent, and "send all". */
@RunWith(RobolectricTestRunner.class)
public class ReplicacaoViewTest {

    private ReplicacaoView tela;
    /**
     * The waiting list. Each test reads its adapter count after acting on the screen.
     */
    private ListView pendentes;

    @Before
    public void abrir() throws Exception {
        Cenario.base();
        Cenario.servidor();
        tela = Robolectric.buildActivity(ReplicacaoView.class,
                shadowOf(Cenario.tocarNoMain(R.id.Main_btnReplicacao)).getNextStartedActivity()).setup().get();
        pendentes = tela.findViewById(R.id.ReplicacaoOutrasInfoFrag_lsAguardandoEnvio);
    }

    @After
    public void parar() throws Exception {
        Servidor.stop();
    }

    /** An order saved on the device while the server is stopped: the order and its item wait in "change". */
    private void pedidoSalvoSemServidor() {
        // The order and item take _id -1, and the item's fk_pedido -1 ties it to that order. The
        // two rows make the count of 2 the tests expect.
        ContentValues pedido = new ContentValues();
        pedido.put("_id", -1);
        pedido.put("fk_empresa", 1);
        pedido.put("status", 1);
        pedido.put("gourmet_tipo", 0);
        pedido.put("fk_mesa", 1);
        pedido.put("total_pedido", 6.5);
        BaseDados.getInstance().insert("pedido", pedido);
        ContentValues item = new ContentValues();
        item.put("_id", -1);
        item.put("fk_pedido", -1);
        item.put("sequencia", 1);
        item.put("fk_produto", 1);
        item.put("quantidade", 1);
        item.put("valor_unitario", 6.5);
        BaseDados.getInstance().insert("pedido_item", item);
    }

    @Test
    public void pendentesSaoListadosEEnviarTudoEsvaziaALista() throws Exception {
        // The port is kept so the server can restart on the address the test began with.
        int porta = Servidor.getPort();
        Servidor.stop();
        pedidoSalvoSemServidor();
        tela.findViewById(R.id.ReplicacaoView_fabAtualizar).performClick();
        // Atualizar lists the order and its item as waiting.
        assertEquals(2, pendentes.getAdapter().getCount());

        Servidor.start(porta);
        tela.findViewById(R.id.ReplicacaoView_fabEnviarTudo).performClick();
        // Sending runs asynchronously, so the test waits for the list to empty.
        Cenario.aguardar(() -> pendentes.getAdapter().getCount() == 0);

        assertEquals(Cenario.mensagens().toString(), 0, pendentes.getAdapter().getCount());
        assertTrue(Cenario.mensagens().contains(tela.getString(R.string.registros_replicados_sucesso)));
        // The server's newest order holds exactly one item, the one saved locally.
        assertEquals(1, Servidor.consultar("SELECT ID FROM PEDIDO_ITEM WHERE FK_PEDIDO = (SELECT MAX(ID) FROM PEDIDO)").size());
    }

    @Test
    public void enviarTudoSemPendentesAvisa() {
        tela.findViewById(R.id.ReplicacaoView_fabEnviarTudo).performClick();
        // Idling lets the warning be posted before the messages are read.
        ShadowLooper.idleMainLooper();

        assertTrue(Cenario.mensagens().toString(), Cenario.mensagens().contains(tela.getString(R.string.sem_registros_para_envio)));
    }

    @Test
    public void enviarComServidorParadoOfereceRepetirENaoAvisaOErro() throws Exception {
        Servidor.stop();
        pedidoSalvoSemServidor();
        tela.findViewById(R.id.ReplicacaoView_fabEnviarTudo).performClick();
        // With the server down, the last message ends with the retry question.
        Cenario.aguardar(() -> Cenario.mensagens().toString().endsWith("Deseja tentar novamente?]"));
        assertTrue(Cenario.mensagens().toString(), Cenario.mensagens().toString().endsWith("Deseja tentar novamente?]"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Cenario.mensagens().toString(), Cenario.mensagens().contains(tela.getString(R.string.erro_enviar_registros)));
        tela.findViewById(R.id.ReplicacaoView_fabAtualizar).performClick();
        // Nothing was sent, so both records still wait.
        assertEquals(2, pendentes.getAdapter().getCount());
    }
}
