/*
 * Robolectric tests cover the settings hub that Main opens and the setting screens it launches.
 * grupo clicks a hub entry and builds the activity it starts, and a change made there is kept in
 * the Parametros singleton when the user presses back. salvar uses the hub's Save, which finishes
 * the hub and starts the splash screen. reiniciar resets chosen in-memory values and reloads the
 * stored row, so the assertions read what was persisted. A test that needs a server starts one
 * itself, and the @After method stops it.
 */
package br.com.syrotix.gourmet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import br.com.syrotix.gourmet.Cenario;
import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.bd.geral.ParametrosGourmetDB;
import br.com.syrotix.gourmet.fragment.parametros.ConfiguracaoConsultaView;
import br.com.syrotix.gourmet.fragment.parametros.ParametrosAparenciaFrag;
import br.com.syrotix.gourmet.fragment.parametros.ParametrosCodigoBarrasFrag;
import br.com.syrotix.gourmet.fragment.parametros.ParametrosDemaisFrag;
import br.com.syrotix.gourmet.fragment.parametros.ParametrosGourmetFrag;
import br.com.syrotix.gourmet.model.geral.ParametrosGourmet;
import melbeTec.bd.cadastro.ParametrosDB;
import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.ParametrosTipos;
import melbeTec.model.pedido.PedidoItem;
import servidor.Servidor;

/** The settings hub, its groups bound both ways, the gourmet sync, the theme and the search. */
@RunWith(RobolectricTestRunner.class)
public class ParametrosViewTest {

    /**
     * Application context used to load the stored parameters and to resolve colors.
     */
    private final Context contexto = RuntimeEnvironment.getApplication();
    private ParametrosView hub;

    @Before
    public void abrir() throws Exception {
        Cenario.base();
        hub = Robolectric.buildActivity(ParametrosView.class,
                shadowOf(Cenario.tocarNoMain(R.id.Main_btnParametros)).getNextStartedActivity()).setup().get();
    }

    @After
    public void parar() throws Exception {
        Servidor.stop();
    }

    private <T extends Activity> T grupo(int entrada, Class<T> tela) {
        // Each hub entry starts its setting screen as a separate activity, and the started class
        // is checked before it is built.
        hub.findViewById(entrada).performClick();
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(tela.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    /** The hub's toolbar Save; answers the launcher intent it restarts with. */
    private Intent salvar() {
        ((Toolbar) hub.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_cadastro_salvar, 0);
        // Save finishes the hub and starts a restart intent, which the callers check.
        assertTrue(hub.isFinishing());
        return shadowOf(hub).getNextStartedActivity();
    }

    /** What a restart reads: the stored row, not the values in memory. */
    private Parametros reiniciar() {
        // These setters change the in-memory values first, so an assertion on the result can only
        // pass if LoadParametros brings back the stored value.
        Parametros.getInstace().setServidor_portalocal(0);
        Parametros.getInstace().setCbCodigoProdIni(0);
        Parametros.getInstace().setTema(ParametrosTipos.TemaTipo.FUTURA_BLUE);
        return ParametrosDB.getInstance().LoadParametros(contexto);
    }

    @Test
    public void portaDoServidorFicaDepoisDeSalvarEReiniciar() {
        ParametrosDemaisFrag servidor = grupo(R.id.menu_config_configuracoes_servidor, ParametrosDemaisFrag.class);
        EditText porta = servidor.findViewById(R.id.ParametrosDemaisFrag_edPortaLocal);
        assertTrue(porta.requestFocus());
        porta.setText("9090");
        // The port is written when its field loses the focus: the user moves to the IP field.
        servidor.findViewById(R.id.ParametrosDemaisFrag_edIpLocal).requestFocus();
        servidor.onBackPressed();
        // After back, the port is in memory but not yet stored; salvar and reiniciar check that it
        // persists.
        assertEquals(9090, (int) Parametros.getInstace().getServidor_portalocal());

        Intent reinicio = salvar();
        assertEquals(SplashScreenActivity.class.getName(), reinicio.getComponent().getClassName());
        // The restart opens the splash screen in a new task.
        assertTrue((reinicio.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(9090, (int) reiniciar().getServidor_portalocal());
    }

    @Test
    public void codigoDeBarrasLigadoNosDoisSentidosDivideOCodigoDaBalanca() throws Exception {
        // The weight range is set to 8–12 before the screen opens, so the field shows the current
        // value.
        Parametros.getInstace().setCbPesoIni(8);
        Parametros.getInstace().setCbPesoFim(12);
        ParametrosCodigoBarrasFrag tela = grupo(R.id.menu_config_barcodeconfig, ParametrosCodigoBarrasFrag.class);
        assertEquals("8", ((EditText) tela.findViewById(R.id.ParametrosCodigoBarras_edPesoIni)).getText().toString());

        // Turning on the formatted barcode and setting the code range 2–7 are kept by back. The
        // reload proves they were stored.
        tela.findViewById(R.id.ParametrosCodigoBarras_chkUtilizaCodigoBarrasFormatado).performClick();
        ((EditText) tela.findViewById(R.id.ParametrosCodigoBarras_edCodigoIni)).setText("2");
        ((EditText) tela.findViewById(R.id.ParametrosCodigoBarras_edCodigoFim)).setText("7");
        tela.onBackPressed();
        reiniciar();
        tela = grupo(R.id.menu_config_barcodeconfig, ParametrosCodigoBarrasFrag.class);
        assertEquals("2", ((EditText) tela.findViewById(R.id.ParametrosCodigoBarras_edCodigoIni)).getText().toString());

        PedidoItem item = new PedidoItem();
        // Under the ranges set above, the assertions expect this 13-digit code to give product 2
        // and quantity 0.5.
        item.setProdutoReferenciaCodigoBarra("2000002005005");
        assertEquals(2, (int) item.getProdutoInteger());
        assertEquals(0.5f, item.getQuantidade(), 0.0001f);
    }

    @Test
    public void sincronizarTrazATaxaDeServicoDoServidor() throws Exception {
        Cenario.servidor();
        // The server holds a 12% service charge that the local setting does not have yet.
        Servidor.executar("UPDATE PARAMETROS SET UTILIZA_TAXA_SERVICO = 1, TAXA_SERVICO = 12");
        ParametrosGourmetFrag gourmet = grupo(R.id.menu_config_gourmetconfig, ParametrosGourmetFrag.class);
        EditText taxa = gourmet.findViewById(R.id.ParametrosGourmetFrag_edTaxaServico);

        gourmet.findViewById(R.id.ParametrosGourmetFrag_btnSincronizar).performClick();
        // Sync runs asynchronously, so the wait ends when the field starts with 12.
        Cenario.aguardar(() -> taxa.getText().toString().startsWith("12"));
        // The field may use a comma as decimal separator, which is turned into a dot before
        // parsing.
        assertEquals(Cenario.mensagens().toString(), 12f, Float.parseFloat(taxa.getText().toString().replace(',', '.')), 0.001f);

        gourmet.onBackPressed();
        // Zeroing the in-memory rate means the 12 must come from the stored gourmet parameters.
        ParametrosGourmet.getInstance().setTaxaServicoPercentual(0f);
        assertEquals(12f, ParametrosGourmetDB.getInstance().LoadParametros(contexto).getTaxaServicoPercentual(), 0.001f);
    }

    @Test
    public void pesquisaPortaAbreATelaDoServidor() {
        hub.findViewById(R.id.activity_padroes_view_edPesquisa).performClick();
        ConfiguracaoConsultaView busca = Robolectric.buildActivity(ConfiguracaoConsultaView.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        ((EditText) busca.findViewById(R.id.ConfiguracaoFrag_edPesquisa)).setText("porta");
        RecyclerView lista = busca.findViewById(R.id.ConfiguracaoConsultaFrag_rvItens);
        lista.measure(0, 0);
        lista.layout(0, 0, 1000, 2000);
        // The search text "porta" matches exactly one setting.
        assertEquals(1, lista.getAdapter().getItemCount());

        // Tapping the item's content finishes the search and opens the server settings screen that
        // holds the port.
        lista.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ConfItem_lyContent).performClick();
        assertTrue(busca.isFinishing());
        assertEquals(ParametrosDemaisFrag.class.getName(), shadowOf(busca).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void temaVermelhoEscolhidoESalvoPintaOSplash() {
        ParametrosAparenciaFrag aparencia = grupo(R.id.menu_config_aparencia, ParametrosAparenciaFrag.class);
        // Clicks forward once for each step of FUTURA_RED's ordinal, which lands on it when the
        // selection starts at the first theme.
        for (int i = 0; i < ParametrosTipos.TemaTipo.FUTURA_RED.ordinal(); i++)
            aparencia.findViewById(R.id.AparenciaFrag_tema_forward_button_gourmet).performClick();
        aparencia.onBackPressed();

        Intent reinicio = salvar();
        assertEquals(ParametrosTipos.TemaTipo.FUTURA_RED, reiniciar().getTema());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, reinicio).setup().get();
        ShadowLooper.idleMainLooper();
        // The splash background takes the saved theme's primary color.
        assertEquals(contexto.getColor(R.color.futura_red_color_primary),
                ((ColorDrawable) splash.findViewById(R.id.activity_splash_layout).getBackground()).getColor());
    }
}
