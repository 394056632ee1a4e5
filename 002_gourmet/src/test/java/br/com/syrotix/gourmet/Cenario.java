package br.com.syrotix.gourmet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import br.com.syrotix.gourmet.controleacesso.gourmetMobileModulos;
import br.com.syrotix.gourmet.view.Main;
import br.com.syrotix.gourmet.view.PedidoVendaView;
import futura.android.basedados.br.BaseDados;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;
import melbeTec.importardados.ImportarDados;
import futura.android.replicador.br.controle.ReplicadorConfig;
import melbeTec.bd.cadastro.ParametrosDB;
import melbeTec.controleacesso.ControleAcesso;
import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.ParametrosTipos;
import servidor.Servidor;

/** The state the tests start from: local data, the server stand-in on loopback, a logged operator. */
public final class Cenario {

    private Cenario() {
    }

    /** Runs the statements of a test resource (one per line ending in ';') on the local database. */
    public static void local(String recurso) throws Exception {
        SQLiteDatabase db = BaseDados.getInstance().getDb();
        // A missing resource gives a null stream, so readAllBytes fails with NullPointerException.
        try (InputStream in = Cenario.class.getResourceAsStream(recurso)) {
            // Comment lines starting with -- are removed before splitting, so a ';' inside a
            // comment cannot cut a statement. A statement ends only at a ';' followed by
            // whitespace and a newline.
            String texto = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
            for (String sql : texto.split(";\\s*\\n"))
                if (!sql.trim().isEmpty())
                    db.execSQL(sql);
        }
    }

    /** Base local data, the company and price table in the parameters, and the operator logged in. */
    public static Parametros base() throws Exception {
        // This must run before local(). Otherwise the singletons keep the database of the previous
        // test.
        esquecerBaseAnterior();
        local("/cenario/base.sql");
        Parametros parametros = ParametrosDB.getInstance().LoadParametros(RuntimeEnvironment.getApplication());
        parametros.setEmpresaInteger(1);
        parametros.setTabelaPrecoPadraoInteger(1);
        // The company and price table are saved before the login, so later loads of the parameters
        // see them.
        ParametrosDB.getInstance().save(RuntimeEnvironment.getApplication(), parametros);
        ControleAcesso.getInstance().login("GARCOM", "123", gourmetMobileModulos.SysModulo_GourmetMobile);
        return parametros;
    }

    /**
     * Each test gets a new database, but the replicator singleton (and ControlePedido, which holds replication
     * controls) keep the one of the previous test in the same JVM: they are dropped.
     */
    private static void esquecerBaseAnterior() throws Exception {
        for (Class<?> classe : new Class<?>[]{br.com.syrotix.gourmet.replicador.core.ReplicadorSincronoRunnable.class,
                br.com.syrotix.gourmet.controle.ControlePedido.class})
            for (java.lang.reflect.Field campo : classe.getDeclaredFields())
                if (java.lang.reflect.Modifier.isStatic(campo.getModifiers()) && campo.getType() == classe) {
                    campo.setAccessible(true);
                    campo.set(null, null);
                }
    }

    /** Starts a fresh server stand-in on a free loopback port and points the parameters at it. */
    public static void servidor() throws Exception {
        // Port 0 takes any free port, and getPort returns the one chosen.
        Servidor.start(0);
        Parametros parametros = Parametros.getInstace();
        parametros.setServidor_iplocal("127.0.0.1");
        parametros.setServidor_portalocal(Servidor.getPort());
        // SOMENTE_LOCAL keeps the replicator on the loopback address just set.
        parametros.setServidor_Preferencial(ReplicadorConfig.ServidorPreferencial.SOMENTE_LOCAL);
        ParametrosDB.getInstance().save(RuntimeEnvironment.getApplication(), parametros);
    }

    /** Runs the main looper until the condition holds (server calls finish on worker threads). */
    public static void aguardar(BooleanSupplier condicao) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s. It returns without failing if the condition
        // never holds, so the caller's assertion reports it.
        for (int i = 0; i < 500 && !condicao.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One last pass runs callbacks posted by the final worker before the caller checks.
        ShadowLooper.idleMainLooper();
    }

    /** Opens Main on a loaded device and taps one of its buttons; the screen it starts is its next started activity. */
    public static Main tocarNoMain(int botao) {
        // Synced and checked for updates just now: Main starts no automatic server call.
        FuncoesUteis.setDateSharedPreferences("atualizacao_parametros_gourmet", new java.util.Date());
        RuntimeEnvironment.getApplication().getSharedPreferences("futura_mobile", 0).edit()
                .putString("data_verificacao", Formatadores.getInstance().formataData(java.util.Calendar.getInstance())).commit();
        FuncoesUteis.setBooleanSharedPreferences(ImportarDados.PREF_IMPORTACAO_CONCLUIDA, true);
        // setup() runs the activity through onCreate, onStart and onResume.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(botao).performClick();
        return main;
    }

    /** The messages of every dialog shown so far, oldest first. */
    public static java.util.List<String> mensagens() {
        java.util.List<String> textos = new java.util.ArrayList<>();
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            android.widget.TextView m = d.findViewById(android.R.id.message);
            // Dialogs without a message view or with empty text, such as custom layouts, are
            // skipped.
            if (m != null && m.getText().length() > 0)
                textos.add(m.getText().toString());
        }
        return textos;
    }

    /**
     * The order screen's data (seller, payment types, products for the entry rules), the server stand-in, and
     * codes read as barcodes, the logged operator as seller, customer 21 as the default one.
     */
    public static Parametros pedidoVenda() throws Exception {
        Parametros parametros = base();
        local("/cenario/pedido_venda.sql");
        ControleAcesso.getInstance().login("GARCOM", "123", gourmetMobileModulos.SysModulo_GourmetMobile);
        servidor();
        Servidor.seed("classpath:cenario/pedido_venda_servidor.sql");
        // The parameters store these enums as ordinals.
        parametros.setProdutoCodigoTiposInteger(ParametrosTipos.ProdutoCodigoTipo.CODIGO_BARRA.ordinal());
        parametros.setUsuarioVendedorInteger(ParametrosTipos.UsuarioVendedorTipo.USUARIO.ordinal());
        parametros.setClienteInteger(21);
        ParametrosDB.getInstance().save(RuntimeEnvironment.getApplication(), parametros);
        return parametros;
    }

    /** Main after the data load, with the login dialog closed (the operator is already logged by base()). */
    public static Main main() {
        FuncoesUteis.setBooleanSharedPreferences(ImportarDados.PREF_IMPORTACAO_CONCLUIDA, true);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // This assumes Main's latest dialog is the login dialog.
        ShadowDialog.getLatestDialog().dismiss();
        return main;
    }

    /** As the waiter: Main's "Mesa", the table number on the keypad, Confirm; the order screen ControlePedido opens. */
    public static PedidoVendaView abrirMesa(Main main, int mesa) throws InterruptedException {
        main.findViewById(R.id.Main_btnMesa).performClick();
        Dialog teclado = ShadowDialog.getLatestDialog();
        // Each digit is clicked through the button named DialogInput_btn plus that digit, so mesa
        // must not be negative.
        for (char c : String.valueOf(mesa).toCharArray())
            teclado.findViewById(main.getResources().getIdentifier("DialogInput_btn" + c, "id", main.getPackageName())).performClick();
        teclado.findViewById(R.id.DialogInput_btnConfirmar).performClick();
        // ControlePedido reaches the server on a worker thread, so the start is awaited.
        aguardar(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent it = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(PedidoVendaView.class, it).setup().get();
    }

    /** Types the code on the order screen's entry keypad and presses Confirm. */
    public static void digitar(PedidoVendaView tela, String codigo) {
        for (char c : codigo.toCharArray())
            tela.findViewById(tela.getResources().getIdentifier("PedVendaDigFrag_btn" + c, "id", tela.getPackageName())).performClick();
        tela.findViewById(R.id.PedVendaDigFrag_btnConfirmar).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The newest alert still showing (the server calls' progress dialogs may be above it). */
    public static AlertDialog alerta() {
        List<Dialog> dialogos = ShadowDialog.getShownDialogs();
        // Search from newest to oldest, skipping dialogs already closed.
        for (int i = dialogos.size() - 1; i >= 0; i--)
            if (dialogos.get(i) instanceof AlertDialog && dialogos.get(i).isShowing())
                return (AlertDialog) dialogos.get(i);
        return null;
    }

    /** The texts the server stand-in printed, oldest first. */
    public static List<String> impressoes() {
        try {
            return Servidor.getImpressoes();
        } catch (java.sql.SQLException e) {
            // The checked SQLException is wrapped, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** The message of the latest dialog (MensagemView and other alert dialogs). */
    public static String mensagem() {
        // Idle first, so a dialog posted to the main looper is shown before it is read.
        ShadowLooper.idleMainLooper();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        android.widget.TextView texto = dialogo == null ? null : dialogo.findViewById(android.R.id.message);
        return texto == null ? null : texto.getText().toString();
    }
}
