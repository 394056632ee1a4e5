/*
 * Robolectric tests that start Main on a fresh install, type a token into the dialog it opens, and
 * check what the load from a local test server leaves behind: the dialog shown, the import-done
 * preference, the local table rows and the error message. Before each test, Servidor is started
 * and seeded from a script, and the API URL preference is pointed at it. The tests then act in the
 * same order each time: they may change the server schema or data, call digitarToken, wait with
 * Cenario.aguardar for the login dialog or an alert, and assert. The load is made to fail in
 * different ways: an unknown token, an expired JWT, a dropped or changed table, a refused row, or
 * a response that is not JSON.
 */
package melbeTec.replicador.api.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.Cenario;
import br.com.syrotix.gourmet.view.Main;
import futura.android.basedados.br.BaseDados;
import futura.android.util.br.FuncoesUteis;
import melbeTec.importardados.ImportarDados;
import melbeTec.model.geral.Parametros;
import melbeTec.replicador.api.NetworkUtils;
import servidor.Servidor;

/** On a fresh install Main asks for the device token and loads the local tables from the API. */
@RunWith(RobolectricTestRunner.class)
public class ImportDataInteractorTest {
    /** One port for the class: the interactor is one per process and keeps the API address of its first load. */
    private static int porta;

    @Before
    public void servidor() throws Exception {
        // The first call passes the field's default 0. Each later call passes the port read back
        // from the first start, so the address the interactor kept still points at the server.
        Servidor.start(porta);
        porta = Servidor.getPort();
        Servidor.seed("classpath:servidor/restaurante.sql");
        // The path "/api/" is the working one. respostaDoLoginQueNaoEJsonMostraOErro overwrites
        // this preference with "/outra/" after setup.
        FuncoesUteis.setStringSharedPreferences(NetworkUtils.API_URL_PREFS, "http://127.0.0.1:" + Servidor.getPort() + "/api/");
    }

    @After
    public void parar() throws Exception {
        // Two tests shorten the JWT life to 2. Setting it back before the stop keeps the next test
        // from starting with a short-lived token.
        Servidor.setValidadeToken(3600);
        Servidor.stop();
    }

    /**
     * setup() takes Main through create, start and resume, which on a fresh install leaves the
     * token prompt as the latest dialog for confirmarToken to fill in.
     */
    private static AlertDialog digitarToken(String token) {
        Robolectric.buildActivity(Main.class).setup();
        return confirmarToken(token);
    }

    /** Types the token into the dialog that asks for it and confirms. */
    private static AlertDialog confirmarToken(String token) {
        // The cast assumes the latest dialog is the token prompt. It fails if another dialog has
        // appeared since.
        AlertDialog pedido = (AlertDialog) ShadowDialog.getLatestDialog();
        campo(pedido.getWindow().getDecorView()).setText(token);
        pedido.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread tasks the click posted, so the dialog changes it starts have
        // happened before the caller waits or asserts.
        ShadowLooper.idleMainLooper();
        return pedido;
    }

    private static EditText campo(View v) {
        if (v instanceof EditText)
            return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = campo(((ViewGroup) v).getChildAt(i));
            if (e != null)
                return e;
        }
        return null;
    }

    /**
     * Joins column 0 of every row with commas, for example rows 5, 8, 3 and 4 give "5,8,3,4". A
     * null cursor gives "", which the tests read as no rows; a count(*) query gives "0" instead.
     */
    private static String coluna(String sql) {
        Cursor c = BaseDados.getInstance().select(sql, null);
        StringBuilder valores = new StringBuilder();
        if (c != null) {
            // The do-while reads the current row before moving, so it relies on a non-null cursor
            // already standing on its first row. A null cell is appended as the text "null".
            do valores.append(valores.length() == 0 ? "" : ",").append(c.getString(0)); while (c.moveToNext());
            c.close();
        }
        return valores.toString();
    }

    @Test
    public void tokenDoRestauranteCarregaAsTabelasEAbreOLogin() throws Exception {
        // This is the only test that types the token in lower case, and it still expects the load
        // to succeed.
        digitarToken("restmodelo-0001");
        // The login user field appearing in the latest dialog marks the end of a successful load.
        Cenario.aguardar(() -> ShadowDialog.getLatestDialog().findViewById(R.id.Login_txtNomeUsuarioGourmet) != null);

        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.Login_txtNomeUsuarioGourmet));
        assertTrue(FuncoesUteis.getBooleanSharedpreferences(ImportarDados.PREF_IMPORTACAO_CONCLUIDA));
        assertEquals("COCA-COLA LATA,LASANHA,SUCO DE LARANJA,CALABRESA G,MUSSARELA G", coluna("select descricao from produto order by _id"));
        assertEquals("6.5,42,9,40,30", coluna("select valor from produto_preco order by _id"));
        assertEquals("GARCOM", coluna("select nome from sys_usuario"));
        assertEquals("5,8,3,4", coluna("select nro_mesa from mesa order by _id"));
        // Only the token's mobile configuration; the replication position per origin, then the end mark.
        assertEquals("SALAO", coluna("select descricao from configuracao_mobile"));
        // Each control row is shown as origin:last increment. coalesce turns a null increment into
        // the text 'null', so the expected value is origin RT at position 2, then TT with none.
        assertEquals("RT:2,TT:null", coluna("select origem || ':' || coalesce(inc_ultimo, 'null') from controle_replicacao order by _id"));
        // Given coluna's handling of a null cursor, a null select here means the change table has
        // no rows.
        assertNull(BaseDados.getInstance().select("select _id from change", null));
        // The token configuration points the replication at the server.
        assertEquals("127.0.0.1", Parametros.getInstace().getServidor_iplocal());
        assertEquals(Servidor.getPort(), (int) Parametros.getInstace().getServidor_portalocal());
    }

    @Test
    public void tokenDesconhecidoMostraOErroDaApiENaoConclui() throws Exception {
        digitarToken("OUTRO-TOKEN");
        // An AlertDialog as the latest dialog marks that the load stopped with an error.
        Cenario.aguardar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        Dialog erro = ShadowDialog.getLatestDialog();
        assertEquals("Token não encontrado ou inativo!", ((TextView) erro.findViewById(android.R.id.message)).getText().toString());
        assertFalse(FuncoesUteis.getBooleanSharedpreferences(ImportarDados.PREF_IMPORTACAO_CONCLUIDA));
        // An empty result means no product rows were written.
        assertEquals("", coluna("select descricao from produto"));
        // OK asks for the token again.
        ((AlertDialog) erro).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A non-null EditText in the new dialog shows that the token prompt is back.
        assertNotNull(campo(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    @Test
    public void tabelaMaiorQueUmaPaginaChegaInteira() throws Exception {
        Servidor.executar("CREATE TABLE UF_MUNICIPIO_IBGE (ID INTEGER PRIMARY KEY, UF VARCHAR(2), DESCRICAO VARCHAR(60))");
        // SYSTEM_RANGE(1, 5001) yields ids 1 through 5001, so this table takes more than one page.
        Servidor.executar("INSERT INTO UF_MUNICIPIO_IBGE SELECT X, 'SP', 'MUNICIPIO ' || X FROM SYSTEM_RANGE(1, 5001)");

        digitarToken("RESTMODELO-0001");
        Cenario.aguardar(() -> ShadowDialog.getLatestDialog().findViewById(R.id.Login_txtNomeUsuarioGourmet) != null);

        // Count, min and max together check that every row arrived once: 5001 rows with ids from 1
        // to 5001 and a primary key leave no room for a gap or a repeat.
        assertEquals("5001:1:5001", coluna("select count(*) || ':' || min(_id) || ':' || max(_id) from uf_municipio_ibge"));
    }

    @Test
    public void jwtQueExpiraNoMeioDaCargaERenovadoEACargaConclui() throws Exception {
        // Two seconds, which the 2500 ms sleep below outlasts.
        Servidor.setValidadeToken(2);
        List<String> etapas = new ArrayList<>();
        Observer<String> etapa = etapas::add;
        ImportDataInteractor.Companion.getInstance().getCurrentTable().observeForever(etapa);
        // LiveData hands a new observer its current value at once. Clearing drops that value,
        // which is a stage left over from an earlier load in the same process.
        etapas.clear();

        digitarToken("RESTMODELO-0001");
        // A stage starting with "Importando" means the table import has begun, so the JWT is
        // already in use.
        Cenario.aguardar(() -> etapas.stream().anyMatch(e -> e.startsWith("Importando")));
        // The server stays busy past the JWT's life while the tables are read: the next table answers "TOKEN HAS EXPIRED".
        synchronized (Servidor.class) {
            // Checked before the sleep, this shows the load had not finished when the JWT ran out.
            assertFalse(FuncoesUteis.getBooleanSharedpreferences(ImportarDados.PREF_IMPORTACAO_CONCLUIDA));
            Thread.sleep(2500);
        }
        Cenario.aguardar(() -> ShadowDialog.getLatestDialog().findViewById(R.id.Login_txtNomeUsuarioGourmet) != null);
        ImportDataInteractor.Companion.getInstance().getCurrentTable().removeObserver(etapa);

        assertTrue(FuncoesUteis.getBooleanSharedpreferences(ImportarDados.PREF_IMPORTACAO_CONCLUIDA));
        assertEquals("COCA-COLA LATA,LASANHA,SUCO DE LARANJA,CALABRESA G,MUSSARELA G", coluna("select descricao from produto order by _id"));
    }

    @Test
    public void renovacaoRecusadaTresVezesInterrompeACarga() throws Exception {
        // Validity of 2, outlasted by the 2500 ms sleep while the token is deleted.
        Servidor.setValidadeToken(2);
        digitarToken("RESTMODELO-0001");
        Cenario.aguardar(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        // The JWT expires while the token is withdrawn: each renewal answers 401.
        synchronized (Servidor.class) {
            Servidor.executar("DELETE FROM TOKEN_MOBILE");
            Thread.sleep(2500);
        }
        Cenario.aguardar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        assertEquals("Erro em renewLogin = Response is not successful.", Cenario.mensagem());
        assertFalse(FuncoesUteis.getBooleanSharedpreferences(ImportarDados.PREF_IMPORTACAO_CONCLUIDA));
    }

    @Test
    public void falhaNasPosicoesDaReplicacaoNaoImportaAsTabelas() throws Exception {
        // Removes the server table behind the replication positions, so that call fails.
        Servidor.executar("DROP TABLE CHANGE_TABLET");
        List<String> etapas = new ArrayList<>();
        Observer<String> etapa = etapas::add;
        ImportDataInteractor.Companion.getInstance().getCurrentTable().observeForever(etapa);

        digitarToken("RESTMODELO-0001");
        // The wait ends once the product-images stage is reported. The checks below show that no
        // table was loaded by then.
        Cenario.aguardar(() -> etapas.contains("Importando imagens dos produtos"));
        ImportDataInteractor.Companion.getInstance().getCurrentTable().removeObserver(etapa);

        assertEquals("Erro em callChangeTabletData; Response is not successful.", Cenario.mensagem());
        assertEquals("", coluna("select descricao from produto"));
        assertFalse(FuncoesUteis.getBooleanSharedpreferences(ImportarDados.PREF_IMPORTACAO_CONCLUIDA));
    }

    @Test
    public void linhaRecusadaDesfazAPaginaEANovaCargaComecaDoInicio() throws Exception {
        Servidor.executar("CREATE TABLE REGIAO (ID INTEGER PRIMARY KEY, DESCRICAO VARCHAR(60))");
        Servidor.executar("INSERT INTO REGIAO VALUES (1, 'CENTRO')");
        // An id that is not whole is refused by the local table, in the middle of the page.
        Servidor.executar("CREATE TABLE UF_MUNICIPIO_IBGE (ID DECIMAL(10, 1) PRIMARY KEY, UF VARCHAR(2), DESCRICAO VARCHAR(60))");
        // CAMPINAS comes before the refused row 1.5 on the same page.
        Servidor.executar("INSERT INTO UF_MUNICIPIO_IBGE VALUES (1, 'SP', 'CAMPINAS'), (1.5, 'SP', 'ERRADO'), (2, 'SP', 'SANTOS')");

        digitarToken("RESTMODELO-0001");
        Cenario.aguardar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(Cenario.mensagem().startsWith("Erro ao importar"));
        // Zero rows, not one: CAMPINAS was undone together with the refused row.
        assertEquals("0", coluna("select count(*) from uf_municipio_ibge"));

        Servidor.executar("DELETE FROM UF_MUNICIPIO_IBGE WHERE ID = 1.5");
        // A new server row, so the second load must bring rows added since the failure, not just
        // retry the table that failed.
        Servidor.executar("INSERT INTO REGIAO VALUES (2, 'NORTE')");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        confirmarToken("RESTMODELO-0001");
        Cenario.aguardar(() -> ShadowDialog.getLatestDialog().findViewById(R.id.Login_txtNomeUsuarioGourmet) != null);

        // CENTRO appears once next to NORTE, so the second load did not keep or repeat rows from
        // the first.
        assertEquals("CENTRO,NORTE", coluna("select descricao from regiao order by _id"));
        assertEquals("CAMPINAS,SANTOS", coluna("select descricao from uf_municipio_ibge order by _id"));
    }

    @Test
    public void respostaDoLoginQueNaoEJsonMostraOErro() throws Exception {
        // Replaces the URL set in servidor() with a path whose login response is not JSON.
        FuncoesUteis.setStringSharedPreferences(NetworkUtils.API_URL_PREFS, "http://127.0.0.1:" + Servidor.getPort() + "/outra/");
        digitarToken("RESTMODELO-0001");
        Cenario.aguardar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        assertEquals("Não foi possível importar o token.", Cenario.mensagem());
    }

    @Test
    public void tabelaQueFalhaTresVezesInterrompeACarga() throws Exception {
        // A REGIAO table with no ID column, so importing it fails on each try.
        Servidor.executar("CREATE TABLE REGIAO (DESCRICAO VARCHAR(60))");

        digitarToken("RESTMODELO-0001");
        Cenario.aguardar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // The message names the table whose import failed.
        assertEquals("Erro ao importar REGIAO",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(FuncoesUteis.getBooleanSharedpreferences(ImportarDados.PREF_IMPORTACAO_CONCLUIDA));
        assertEquals("", coluna("select descricao from produto"));
    }
}
