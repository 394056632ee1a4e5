/*
 * Runs replication controllers attached to a plain activity and records which finish callback
 * fires in a shared list. The first test sends a saved local order to a running server and checks
 * the success path: the server row, the local id replaced by the server's, an empty change log and
 * a released screen orientation. It then stops the server, runs a formatted query and declines the
 * retry dialog, which must give the error callback and no result. The second test starts with the
 * server down, restarts it on the same port while the retry dialog is open and accepts, so the
 * order goes out on the second attempt.
 */
package br.com.syrotix.gourmet.replicador.controle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import br.com.syrotix.gourmet.Cenario;
import br.com.syrotix.gourmet.replicador.core.ReplicadorSincronoRunnable;
import futura.android.basedados.br.BaseDados;
import futura.android.replicador.br.base.ReplicadorBaseCmd;
import servidor.Servidor;

/** A server operation run from a screen: progress, then the success callback, or the error list with a retry prompt. */
@RunWith(RobolectricTestRunner.class)
public class ControleReplicacaoTest {
    /**
     * Callbacks in the order they fired; each test compares the whole sequence, so a missing or
     * repeated call fails it.
     */
    private final List<String> chamadas = new ArrayList<>();

    @After
    public void parar() throws Exception {
        Servidor.stop();
    }

    /**
     * One listener type for every run in a test; both callbacks append to the same list.
     */
    private ReplicadorSincronoRunnable.ReplicacaoFinalizada registro() {
        return new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            public void OnErro() { chamadas.add("erro"); }
            public void OnSucesso() { chamadas.add("sucesso"); }
        };
    }

    @Test
    public void enviaPedidoSalvoESemServidorOfereceNovaTentativa() throws Exception {
        Cenario.base();
        Cenario.servidor();
        AppCompatActivity tela = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ContentValues pedido = new ContentValues();
        // Local id -1; after the send, the id the server assigned is read back through
        // getResultado().get(0).getIDNew().
        pedido.put("_id", -1);
        pedido.put("fk_empresa", 1);
        pedido.put("fk_mesa", 1);
        pedido.put("status", 1);
        pedido.put("total_pedido", 13.0);
        BaseDados.getInstance().insert("pedido", pedido);

        ControleReplicacaoEnvioRegistro envio = new ControleReplicacaoEnvioRegistro();
        envio.BuscaPedidos(-1);
        envio.setOnFinalizada(registro());
        envio.execute(tela);
        // execute works in the background, so the test waits for any callback before asserting.
        Cenario.aguardar(() -> !chamadas.isEmpty());

        assertEquals(Arrays.asList("sucesso"), chamadas);
        // The rotation locked for the run is let go at its end, after a success as after a declined retry.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, tela.getRequestedOrientation());
        // The id the server assigned must now exist both in the server's PEDIDO and in the local
        // pedido table.
        int id = envio.getResultado().get(0).getIDNew();
        Map<String, Object> noServidor = Servidor.consultar("SELECT * FROM PEDIDO WHERE ID = ?", id).get(0);
        assertEquals(13.0, ((Number) noServidor.get("TOTAL_PEDIDO")).doubleValue(), 0.001);
        assertTrue(BaseDados.getInstance().isExists("pedido", id));
        // A null cursor means the change log has no rows, so nothing is left pending.
        assertNull(BaseDados.getInstance().select("select _id from change", null));

        // With the server down, the query can't connect and the controller shows an error dialog
        // instead of calling back at once.
        Servidor.stop();
        ControleReplicacaoCnsFmt consulta = new ControleReplicacaoCnsFmt();
        consulta.setSQL("SELECT ID FROM PEDIDO");
        consulta.setCampos(new ArrayList<>(Arrays.asList("ID")));
        consulta.setTipos(new ArrayList<>(Arrays.asList(ReplicadorBaseCmd.FormatTipo.INTEGER)));
        consulta.setOnFinalizada(registro());
        consulta.execute(tela);
        Cenario.aguardar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog erro = (AlertDialog) ShadowDialog.getLatestDialog();
        String texto = ((TextView) erro.findViewById(android.R.id.message)).getText().toString();
        assertTrue(texto, texto.startsWith("Erro: Não foi possivel se conectar"));
        assertTrue(texto, texto.endsWith("Deseja tentar novamente?"));
        // Declining the retry is what produces the error callback, appended after the earlier
        // success.
        erro.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Cenario.aguardar(() -> chamadas.size() > 1);
        assertEquals(Arrays.asList("sucesso", "erro"), chamadas);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, tela.getRequestedOrientation());
        assertNull(consulta.getResultado());
    }

    @Test
    public void semServidorSimDepoisQueEleVoltaEnviaOPedido() throws Exception {
        Cenario.base();
        Cenario.servidor();
        // The port is kept so the server can come back where the app already points.
        int porta = Servidor.getPort();
        Servidor.stop();
        AppCompatActivity tela = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ContentValues pedido = new ContentValues();
        pedido.put("_id", -1);
        pedido.put("fk_empresa", 1);
        pedido.put("fk_mesa", 1);
        pedido.put("status", 1);
        pedido.put("total_pedido", 21.5);
        BaseDados.getInstance().insert("pedido", pedido);

        ControleReplicacaoEnvioRegistro envio = new ControleReplicacaoEnvioRegistro();
        envio.BuscaPedidos(-1);
        envio.setOnFinalizada(registro());
        envio.execute(tela);
        Cenario.aguardar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // Restarting before tapping retry lets the second attempt reach the server.
        Servidor.start(porta);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Cenario.aguardar(() -> !chamadas.isEmpty());

        // A single success despite the failed first try: the failure fires no callback while the
        // retry prompt is open.
        assertEquals(Arrays.asList("sucesso"), chamadas);
        int id = envio.getResultado().get(0).getIDNew();
        assertEquals(21.5, ((Number) Servidor.consultar("SELECT TOTAL_PEDIDO FROM PEDIDO WHERE ID = ?", id).get(0).get("TOTAL_PEDIDO")).doubleValue(), 0.001);
        assertTrue(BaseDados.getInstance().isExists("pedido", id));
    }
}
