package br.com.syrotix.gourmet;

import android.database.sqlite.SQLiteDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import br.com.syrotix.gourmet.controleacesso.gourmetMobileModulos;
import br.com.syrotix.gourmet.view.Main;
import futura.android.basedados.br.BaseDados;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;
import melbeTec.importardados.ImportarDados;
import futura.android.replicador.br.controle.ReplicadorConfig;
import melbeTec.bd.cadastro.ParametrosDB;
import melbeTec.controleacesso.ControleAcesso;
import melbeTec.model.geral.Parametros;
import servidor.Servidor;

/** The state the tests start from: local data, the server stand-in on loopback, a logged operator. */
public final class Cenario {

    private Cenario() {
    }

    /** Runs the statements of a test resource (one per line ending in ';') on the local database. */
    public static void local(String recurso) throws Exception {
        SQLiteDatabase db = BaseDados.getInstance().getDb();
        try (InputStream in = Cenario.class.getResourceAsStream(recurso)) {
            String texto = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
            for (String sql : texto.split(";\\s*\\n"))
                if (!sql.trim().isEmpty())
                    db.execSQL(sql);
        }
    }

    /** Base local data, the company and price table in the parameters, and the operator logged in. */
    public static Parametros base() throws Exception {
        // As in a new process: the replicator singleton keeps the database of the test that made it.
        java.lang.reflect.Field replicador = br.com.syrotix.gourmet.replicador.core.ReplicadorSincronoRunnable.class.getDeclaredField("Instance");
        replicador.setAccessible(true);
        replicador.set(null, null);
        local("/cenario/base.sql");
        Parametros parametros = ParametrosDB.getInstance().LoadParametros(RuntimeEnvironment.getApplication());
        parametros.setEmpresaInteger(1);
        parametros.setTabelaPrecoPadraoInteger(1);
        ParametrosDB.getInstance().save(RuntimeEnvironment.getApplication(), parametros);
        ControleAcesso.getInstance().login("GARCOM", "123", gourmetMobileModulos.SysModulo_GourmetMobile);
        return parametros;
    }

    /** Starts a fresh server stand-in on a free loopback port and points the parameters at it. */
    public static void servidor() throws Exception {
        Servidor.start(0);
        Parametros parametros = Parametros.getInstace();
        parametros.setServidor_iplocal("127.0.0.1");
        parametros.setServidor_portalocal(Servidor.getPort());
        parametros.setServidor_Preferencial(ReplicadorConfig.ServidorPreferencial.SOMENTE_LOCAL);
        ParametrosDB.getInstance().save(RuntimeEnvironment.getApplication(), parametros);
    }

    /** Runs the main looper until the condition holds (server calls finish on worker threads). */
    public static void aguardar(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 500 && !condicao.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Opens Main on a loaded device and taps one of its buttons; the screen it starts is its next started activity. */
    public static Main tocarNoMain(int botao) {
        // Synced and checked for updates just now: Main starts no automatic server call.
        FuncoesUteis.setDateSharedPreferences("atualizacao_parametros_gourmet", new java.util.Date());
        RuntimeEnvironment.getApplication().getSharedPreferences("futura_mobile", 0).edit()
                .putString("data_verificacao", Formatadores.getInstance().formataData(java.util.Calendar.getInstance())).commit();
        FuncoesUteis.setBooleanSharedPreferences(ImportarDados.PREF_IMPORTACAO_CONCLUIDA, true);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(botao).performClick();
        return main;
    }

    /** The messages of every dialog shown so far, oldest first. */
    public static java.util.List<String> mensagens() {
        java.util.List<String> textos = new java.util.ArrayList<>();
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            android.widget.TextView m = d.findViewById(android.R.id.message);
            if (m != null && m.getText().length() > 0)
                textos.add(m.getText().toString());
        }
        return textos;
    }
}
