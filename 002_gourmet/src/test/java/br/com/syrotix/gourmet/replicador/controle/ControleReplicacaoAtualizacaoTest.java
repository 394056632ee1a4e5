/*
 * Drives Main's update button against a local test server that holds a published build, with the
 * device's own build set to 5. Setup seeds the local base and starts the server. Each test
 * publishes one build row pointing at a file the server serves, taps the button and waits for the
 * resulting message. A newer build leads to a download into the app's external files directory and
 * a chooser wrapping an install intent, while an equal build only shows the up-to-date message.
 * The server is stopped after every test.
 */
package br.com.syrotix.gourmet.replicador.controle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import br.com.syrotix.gourmet.Cenario;
import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.view.Main;
import melbeTec.model.geral.Parametros;
import servidor.Servidor;

/** Main's "Verificar atualização" against the build the server holds. */
@RunWith(RobolectricTestRunner.class)
public class ControleReplicacaoAtualizacaoTest {

    /**
     * Content the server stores for the package; the download must reproduce it byte for byte.
     */
    private static final byte[] PACOTE = {80, 75, 3, 4, 1, 2, 3};

    @Before
    public void preparar() throws Exception {
        Cenario.base();
        Cenario.servidor();
        // Build 5 is the reference, so publishing 6 counts as newer and publishing 5 as equal.
        Parametros.getInstace().setBuild(5);
    }

    @After
    public void parar() throws Exception {
        Servidor.stop();
    }

    private void publicar(int build) throws Exception {
        // Stores the file under a name, then an update row whose URL points at the server's file
        // path on its own port, so the download never leaves the local server.
        Servidor.executar("INSERT INTO ARQUIVO VALUES (?, ?)", "gourmet.apk", PACOTE);
        Servidor.executar("INSERT INTO ATUALIZACAO VALUES (1, 2901, ?, ?, 'N')", build,
                "http://127.0.0.1:" + Servidor.getPort() + Servidor.ARQUIVOS + "gourmet.apk");
    }

    @Test
    public void novaVersaoEBaixadaEAbreOInstalador() throws Exception {
        publicar(6);
        Main main = Cenario.tocarNoMain(R.id.Main_btnAtualizacao);
        Cenario.aguardar(() -> Cenario.mensagens().contains("Nova versão encontrada, deseja atualizar ?"));
        assertTrue(Cenario.mensagens().toString(), Cenario.mensagens().contains("Nova versão encontrada, deseja atualizar ?"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The downloaded file's name carries the published build number, 6 here.
        File baixado = new File(main.getExternalFilesDir(null), "atualizacao_6.apk");
        Cenario.aguardar(() -> shadowOf(main).peekNextStartedActivity() != null
                && Intent.ACTION_CHOOSER.equals(shadowOf(main).peekNextStartedActivity().getAction()));

        assertArrayEquals(PACOTE, Files.readAllBytes(baixado.toPath()));
        Intent instalador = shadowOf(main).getNextStartedActivity();
        // Intents started before the chooser are skipped until the one with the chooser action
        // comes up.
        while (!Intent.ACTION_CHOOSER.equals(instalador.getAction()))
            instalador = shadowOf(main).getNextStartedActivity();
        // The chooser wraps the real install intent, whose MIME type marks it as an Android
        // package.
        Intent ver = instalador.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/vnd.android.package-archive", ver.getType());
    }

    @Test
    public void mesmaVersaoAvisaQueJaEAUltima() throws Exception {
        publicar(5);
        Cenario.tocarNoMain(R.id.Main_btnAtualizacao);
        Cenario.aguardar(() -> Cenario.mensagens().contains("Você já possui a Ultima Versão!"));

        assertTrue(Cenario.mensagens().toString(), Cenario.mensagens().contains("Você já possui a Ultima Versão!"));
    }
}
