/*
 * Checks what Main does once its window gains focus. It tests against a server whose parameters
 * carry a service charge of 12 and whose ATUALIZACAO table has one row. Each test backdates the
 * last parameter sync, opens Main and waits for the update prompt. It then checks whether the
 * local service charge took the server's 12: after 13 h it did, after 1 h it keeps the 0 set in
 * preparar. The update prompt appears in both cases.
 */
package br.com.syrotix.gourmet.bd.geral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import br.com.syrotix.gourmet.Cenario;
import br.com.syrotix.gourmet.model.geral.ParametrosGourmet;
import br.com.syrotix.gourmet.view.Main;
import futura.android.util.br.FuncoesUteis;
import melbeTec.importardados.ImportarDados;
import servidor.Servidor;

/** After the login Main syncs the gourmet parameters (at most every 12 h), then runs the weekly update check. */
@RunWith(RobolectricTestRunner.class)
public class ParametrosGourmetDBTest {

    private static final String NOVA_VERSAO = "Nova versão encontrada, deseja atualizar ?";

    @Before
    public void preparar() throws Exception {
        Cenario.base();
        Cenario.servidor();
        // The server's 12 differs from the local 0 set below, so a sync shows up as a changed
        // value.
        Servidor.executar("UPDATE PARAMETROS SET UTILIZA_TAXA_SERVICO = 1, TAXA_SERVICO = 12");
        Servidor.executar("INSERT INTO ATUALIZACAO VALUES (1, 2901, 1, '', 'N')");
        FuncoesUteis.setBooleanSharedPreferences(ImportarDados.PREF_IMPORTACAO_CONCLUIDA, true);
        // Reset because ParametrosGourmet is reached through getInstance and may keep an earlier
        // test's value; afterwards 12 can only come from this test's sync.
        ParametrosGourmet.getInstance().setTaxaServicoPercentual(0f);
    }

    @After
    public void parar() throws Exception {
        // Stopped so the next test's Cenario.servidor() starts a new server on a fresh port.
        Servidor.stop();
    }

    private void abrirMainSincronizadoHa(int horas) throws Exception {
        // The long literal keeps the product in long arithmetic: 13 h gives 46,800,000 ms before
        // now.
        FuncoesUteis.setDateSharedPreferences("atualizacao_parametros_gourmet", new Date(System.currentTimeMillis() - horas * 3600_000L));
        // Giving focus by hand is what starts Main's sync and update check here.
        Robolectric.buildActivity(Main.class).setup().get().onWindowFocusChanged(true);
        // Cenario.aguardar gives up after about 500 rounds of 20 ms, so a missing prompt fails the
        // assertions instead of hanging.
        Cenario.aguardar(() -> Cenario.mensagens().contains(NOVA_VERSAO));
    }

    @Test
    public void depoisDe12hOMainSincronizaEVerificaAtualizacao() throws Exception {
        abrirMainSincronizadoHa(13);

        assertEquals(12f, ParametrosGourmet.getInstance().getTaxaServicoPercentual(), 0.001f);
        assertTrue(Cenario.mensagens().toString(), Cenario.mensagens().contains(NOVA_VERSAO));
    }

    @Test
    public void antesDe12hNaoConsultaMasVerificaAtualizacao() throws Exception {
        abrirMainSincronizadoHa(1);

        assertNotEquals(Float.valueOf(12f), ParametrosGourmet.getInstance().getTaxaServicoPercentual());
        assertTrue(Cenario.mensagens().toString(), Cenario.mensagens().contains(NOVA_VERSAO));
    }
}
