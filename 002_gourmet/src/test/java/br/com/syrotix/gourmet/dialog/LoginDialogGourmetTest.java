/*
 * Robolectric tests for Main's login dialog and for how Main gates its entries once a user is in.
 * Before each test, Main is set up with the base and login scenarios loaded and the
 * import-finished preference already true, and the login dialog is found among the shown dialogs.
 * Each test then types a name and password, switches to the access-code field, presses Enter or
 * Back, or drives a shadowed fingerprint reader. It checks whether the dialog still shows, the
 * field errors, the latest alert's message and the current user of ControleAcesso. The fingerprint
 * test changes the permission and reader shadow before calling abrir() again, so the rebuilt Main
 * and dialog are created with them.
 */
package br.com.syrotix.gourmet.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;

import br.com.syrotix.gourmet.Cenario;
import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.view.Main;
import futura.android.util.br.FuncoesUteis;
import melbeTec.controleacesso.ControleAcesso;
import melbeTec.importardados.ImportarDados;
import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.ParametrosTipos;

/** Main asks the operator to log in (password, access code, fingerprint) and gates its entries by module. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogGourmetTest {

    /**
     * Replaced on every abrir(), so a test that reopens Main asserts against the newest activity.
     */
    private ActivityController<Main> main;
    /**
     * Set only by abrir(); if no shown dialog has the confirm button, it keeps the dialog it held
     * before.
     */
    private Dialog login;

    @Before
    public void abrirMain() throws Exception {
        Cenario.local("/cenario/base.sql");
        // CAIXA may open the app (module 1) but none of its entries; SEMFUNC has no employee.
        Cenario.local("/cenario/login.sql");
        // Set before abrir(), so Main's setup already reads the import as finished.
        FuncoesUteis.setBooleanSharedPreferences(ImportarDados.PREF_IMPORTACAO_CONCLUIDA, true);
        abrir();
    }

    private void abrir() {
        // setup() runs Main through create, start and resume, which shows the login dialog the
        // loop below looks for.
        main = Robolectric.buildActivity(Main.class).setup();
        // Every dialog in the list that has the confirm button overwrites login, so the last match
        // in the shown-dialog list wins. After a second abrir() in the same test, the list can
        // still hold the earlier dialog.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.findViewById(R.id.Login_btnConfirmarGourmet) != null)
                login = d;
    }

    private void entrar(String usuario, String senha) {
        ((EditText) login.findViewById(R.id.Login_txtNomeUsuarioGourmet)).setText(usuario);
        ((EditText) login.findViewById(R.id.Login_txtSenhaAcessoGourmet)).setText(senha);
        // The looper is idled after the click so the work posted by the click has run before the
        // caller asserts.
        login.findViewById(R.id.Login_btnConfirmarGourmet).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String mensagem() {
        // Reads the text of the newest dialog, whatever it is; this throws if that dialog has no
        // standard message view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void operadorEntraEMainMostraOUsuario() {
        assertTrue(login.isShowing());
        // The name is padded and lowercase, yet the login succeeds and the name is later shown as
        // GARCOM.
        entrar(" garcom ", "123");

        assertFalse(login.isShowing());
        // The user card is checked only after a window-focus change has been delivered to Main.
        main.windowFocusChanged(true);
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.Main_cvUser).getVisibility());
        assertEquals("GARCOM", ((TextView) main.get().findViewById(R.id.Main_tvUsuario)).getText().toString());
    }

    @Test
    public void senhaErradaLimpaOsCamposEAvisa() {
        entrar("GARCOM", "999");

        assertTrue(login.isShowing());
        EditText usuario = login.findViewById(R.id.Login_txtNomeUsuarioGourmet);
        assertEquals("", usuario.getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.Login_txtSenhaAcessoGourmet)).getText().toString());
        // String.valueOf turns a missing error into the text "null", so the assertion fails
        // cleanly instead of throwing.
        assertEquals(main.get().getString(R.string.UsuarioSenhaInvalido), String.valueOf(usuario.getError()));
        assertNull(ControleAcesso.getInstance().getUser_current());
    }

    @Test
    public void codigoDeAcessoEntraECodigoErradoAvisa() {
        // Tapping this label switches the dialog to access-code entry. The wrong code 1111 sets an
        // error, and 4321 logs in as GARCOM.
        login.findViewById(R.id.Login_TvLoginCodigoGourmet).performClick();
        EditText codigo = login.findViewById(R.id.Login_txtCodigoAcessoGourmet);
        codigo.setText("1111");
        login.findViewById(R.id.Login_btnConfirmarGourmet).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(main.get().getString(R.string.codigo_acesso_invalido), String.valueOf(codigo.getError()));

        codigo.setText("4321");
        login.findViewById(R.id.Login_btnConfirmarGourmet).performClick();
        // No looper idle is needed here: the dialog is already closed right after the click.
        assertFalse(login.isShowing());
        assertEquals("GARCOM", ControleAcesso.getInstance().getUser_current().getNome());
    }

    @Test
    public void usuarioSemOModuloOuSemFuncionarioNaoEntra() {
        ControleAcesso.getInstance().login("X", "X", null);
        entrar("SEMMODULO", "1");
        assertTrue(login.isShowing());
        assertEquals(main.get().getString(R.string.AcessoRestrito), mensagem());
        assertNull(ControleAcesso.getInstance().getUser_current());

        // With the vendor parameter set to USUARIO, the login needs an employee. SEMFUNC has none,
        // so the error is set on the name field instead of an alert being shown.
        Parametros.getInstace().setUsuarioVendedorInteger(ParametrosTipos.UsuarioVendedorTipo.USUARIO.ordinal());
        entrar("SEMFUNC", "1");
        assertTrue(login.isShowing());
        assertEquals("Usuário sem funcionário",
                String.valueOf(((EditText) login.findViewById(R.id.Login_txtNomeUsuarioGourmet)).getError()));
    }

    /** Enter in the password field logs in once. */
    @Test
    public void enterNaSenhaEntraUmaVez() {
        ((EditText) login.findViewById(R.id.Login_txtNomeUsuarioGourmet)).setText("SEMMODULO");
        ((EditText) login.findViewById(R.id.Login_txtSenhaAcessoGourmet)).setText("1");
        enter();
        // The key down and key up are sent together. Exactly one AcessoRestrito in the collected
        // messages shows that they produce a single login attempt, not two.
        assertEquals(1, java.util.Collections.frequency(Cenario.mensagens(), main.get().getString(R.string.AcessoRestrito)));
    }

    private void enter() {
        EditText senha = login.findViewById(R.id.Login_txtSenhaAcessoGourmet);
        // Both halves of the keystroke are dispatched, as a real key press would send them.
        senha.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        senha.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void voltarNoLoginFechaMain() {
        login.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Back on the login dialog leaves Main finishing, because there is no user to continue
        // with.
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void mainRecusaEntradaAUsuarioSemOModulo() {
        // CAIXA gets past the login but, per the scenario, holds none of the entries. Both buttons
        // below show AcessoRestrito and start no activity.
        entrar("CAIXA", "1");
        assertFalse(login.isShowing());

        main.get().findViewById(R.id.Main_btnMesa).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(main.get().getString(R.string.AcessoRestrito), mensagem());
        main.get().findViewById(R.id.Main_btnCardapio).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(main.get().getString(R.string.AcessoRestrito), mensagem());
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void digitalVinculadaAposOLoginEntraSemSenhaSoSeReconhecida() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The permission, detected hardware and one enrolled fingerprint are set before abrir(),
        // because the dialog is built while Main is set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager leitor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        leitor.setIsHardwareDetected(true);
        leitor.setDefaultFingerprints(1);
        abrir();
        // The fingerprint row stays hidden while no fingerprint is linked to a user, even with the
        // reader ready.
        assertEquals(View.GONE, login.findViewById(R.id.lyLoginDigitalGourmet).getVisibility());

        entrar("GARCOM", "123");
        // After a password login with a reader present, the newest dialog offers to link the
        // fingerprint. Accepting it and a successful read store GARCOM under digital_login.
        AlertDialog oferta = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.get().getString(R.string.vincular_digital_confirmacao), mensagem());
        oferta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        leitor.authenticationSucceeds();
        ShadowLooper.idleMainLooper();
        assertEquals("GARCOM", FuncoesUteis.getStringSharedpreferences("digital_login"));

        // Before Main is reopened, a login with name and password X is made. The null check below
        // shows that no user is current after the failed read.
        ControleAcesso.getInstance().login("X", "X", null);
        abrir();
        assertEquals(main.get().getString(futura.android.R.string.melbe_digital_mensagem), mensagem());
        assertEquals(View.VISIBLE, login.findViewById(R.id.lyLoginDigitalGourmet).getVisibility());
        // A failed read keeps the dialog open and logs nobody in. The later successful read logs
        // in the user stored under digital_login.
        leitor.authenticationFails();
        ShadowLooper.idleMainLooper();
        assertTrue(login.isShowing());
        assertNull(ControleAcesso.getInstance().getUser_current());

        leitor.authenticationSucceeds();
        ShadowLooper.idleMainLooper();
        assertFalse(login.isShowing());
        assertEquals("GARCOM", ControleAcesso.getInstance().getUser_current().getNome());
    }
}
