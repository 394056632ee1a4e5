/*
 * Shows a login dialog over the calling activity and signs a user in through ControleAcesso by
 * user name and password, by access code, or by fingerprint for a stored user name. ShowLogin
 * inflates the caller's user/password layout, and a label swaps it for the access-code layout,
 * with mTipoLogin recording which one is shown. The confirm button and ENTER in the password field
 * reach onClick, which checks the fields, calls login and shows an error or dismisses. On Android
 * M and later a stored digital_login name opens a fingerprint prompt whose success reaches
 * onSucess. Cancelling finishes the activity.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.syrotix.gourmet.R;

import futura.android.application.br.MobileApp;
import futura.android.mensage.br.MensagemView;
import futura.android.mensage.br.MensagemView.MensageTipo;
import futura.android.util.br.FuncoesUteis;

import melbeTec.controleacesso.ControleAcesso;
import melbeTec.controleacesso.FingerPrintAuth;
import melbeTec.controleacesso.FingerPrintAuth.OnLoginAuthListener;
import melbeTec.controleacesso.ModuloAcesso;
import melbeTec.dialog.FingerPrintDialog;

/**
 * Serves as the confirm button's click listener and as the receiver of fingerprint results from
 * FingerPrintDialog.
 */
public class LoginDialogGourmet implements OnClickListener, OnLoginAuthListener
{
    /**
     * Login dialog that supports user/password, access code and stored-fingerprint login. The
     * static sDialog holds the most recent instance until its dialog is dismissed, so ShowLogin
     * can detect a dialog that is already open.
     */
    private Dialog           controleAcesso = null;
    private EditText         txtNomeUsuario;
    private EditText         txtSenhaAcesso;
    private EditText         txtCodigoAcesso;
    private TextView         tvLoginCodigo;
    private Button           btnConfirmarLogin;
    private Activity         activityPrincipal;

    /**
     * Layout resources from the caller; each toggle re-inflates one of them, so the form fields
     * are new views after every swap.
     */
    private int              mLayoutDefault;
    private int              mLayoutCodigoAcesso;

    /**
     * DEFAULT means the access-code form is on screen and CODIGO_ACESSO the user/password form;
     * onClick and the toggle both branch on it.
     */
    private TipoLogin        mTipoLogin;

    /**
     * Created only when a stored digital_login name and fingerprint hardware exist at show time;
     * while it is null, tapping the fingerprint entry does nothing.
     */
    private FingerPrintDialog mDialogFinger;
    /**
     * Created only on Android M and later.
     */
    private FingerPrintAuth  mFingerPrint;
    private ModuloAcesso moduloAcesso;

    /**
     * Preference key; true stops the offer to link a fingerprint after a password login, false
     * keeps it.
     */
    private final String    SHARED_PREFERENCES_NAO_PERGUNTAR_DIGITAL = "nao_perguntar_novamente_login_digital";

    private static LoginDialogGourmet sDialog;

    /**
     * Kept so the toggle can give a re-inflated password field the same ENTER handling.
     */
    private OnKeyListener    senhaOnKeyListener;

    @Override
    public void onClick( View v )
    {
        // Other views are ignored; only the confirm button, or ENTER passing it, starts a login.
        if( v.getId() == R.id.Login_btnConfirmarGourmet )
        {
            // In the user/password form the name is checked before the password, so only the first
            // empty field is flagged.
            if( mTipoLogin != TipoLogin.DEFAULT )
            {

                if( String.valueOf( txtNomeUsuario.getText() ).trim().length() == 0 )
                {
                    // Focus and error are posted to the field's queue, so they run after the
                    // current click or key event has finished.
                    txtNomeUsuario.post( new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            txtNomeUsuario.requestFocus();
                            FuncoesUteis.setTextViewError( txtNomeUsuario, R.string.InformeUsuario );
                        }
                    } );

                    // An empty field stops here without calling ControleAcesso.
                    return;
                }
                else if( String.valueOf( txtSenhaAcesso.getText() ).trim().length() == 0 )
                {
                    txtSenhaAcesso.post( new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            txtSenhaAcesso.requestFocus();
                            FuncoesUteis.setTextViewError( txtSenhaAcesso, R.string.InformeSenha );
                        }
                    } );

                    return;
                }
            }
            else
            {
                if( String.valueOf( txtCodigoAcesso.getText() ).trim().length() == 0 )
                {
                    txtCodigoAcesso.post( new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            txtCodigoAcesso.requestFocus();
                            FuncoesUteis.setTextViewError( txtCodigoAcesso, R.string.informe_codigo_acesso );
                        }
                    } );

                    return;
                }
            }
            // From here the login result alone decides what the dialog shows next.
            ControleAcesso aControleAcesso = ControleAcesso.getInstance();

            // User name and password are trimmed and uppercased with the app's locale before
            // login, while the access code is sent as typed, without trimming.
            switch ( mTipoLogin != TipoLogin.DEFAULT
                    ? aControleAcesso.login( txtNomeUsuario.getText().toString().trim().toUpperCase( FuncoesUteis.getLocale() ),
                                             txtSenhaAcesso.getText().toString().trim().toUpperCase( FuncoesUteis.getLocale() ), moduloAcesso )
                    : aControleAcesso.login( txtCodigoAcesso.getText().toString(),moduloAcesso ) )
            {
                // Wrong credentials clear the visible fields and set an inline error on the first
                // one, leaving the dialog open for another try.
                case LOGIN_INVALIDO :

                    if( mTipoLogin != TipoLogin.DEFAULT )
                    {

                        txtNomeUsuario.post( new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                txtNomeUsuario.setText( "" );
                                txtSenhaAcesso.setText( "" );
                                txtNomeUsuario.requestFocus();
                                FuncoesUteis.setTextViewError( txtNomeUsuario, R.string.UsuarioSenhaInvalido );
                            }
                        } );
                    }
                    else
                    {
                        txtCodigoAcesso.post( new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                txtCodigoAcesso.setText( "" );
                                txtCodigoAcesso.requestFocus();
                                FuncoesUteis.setTextViewError( txtCodigoAcesso, R.string.codigo_acesso_invalido );
                            }
                        } );
                    }
                    break;

                case OK :

                    // The link offer uses mFingerPrint, which exists only on M and later, hence
                    // the same version check; it is skipped once the preference is true.
                    if ( FuncoesUteis.getAndroidVersion() >= Build.VERSION_CODES.M && ! FuncoesUteis.getBooleanSharedpreferences(
                            SHARED_PREFERENCES_NAO_PERGUNTAR_DIGITAL) )
                        ShowConfirmacaoVinculoDigital();

                    // Dismissing fires the dismiss listener, which clears sDialog; unlike
                    // cancelling it leaves the activity running.
                    controleAcesso.dismiss();

                    break;

                // Lacking permission also clears the fields but shows a message instead of an
                // inline error.
                case SEM_PERMICAO :

                    if( mTipoLogin != TipoLogin.DEFAULT )
                    {

                        txtNomeUsuario.post( new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                txtNomeUsuario.setText( "" );
                                txtSenhaAcesso.setText( "" );
                                txtNomeUsuario.requestFocus();
                                MensagemView.show( activityPrincipal, R.string.AcessoRestrito, MensageTipo.ERRO );
                            }
                        } );
                    }
                    else
                    {
                        txtCodigoAcesso.post( new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                txtCodigoAcesso.setText( "" );
                                txtCodigoAcesso.requestFocus();
                                MensagemView.show( activityPrincipal, R.string.AcessoRestrito, MensageTipo.ERRO );
                            }
                        } );
                    }
                    break;

                // SEM_FUNCIONARIO clears the fields and shows a fixed inline message; a result
                // with no case here leaves the dialog open with no feedback.
                case SEM_FUNCIONARIO :
                    if( mTipoLogin != TipoLogin.DEFAULT )
                    {

                        txtNomeUsuario.post( new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                txtNomeUsuario.setText( "" );
                                txtSenhaAcesso.setText( "" );
                                txtNomeUsuario.requestFocus();
                                FuncoesUteis.setTextViewError( txtNomeUsuario, "Usuário sem funcionário" );
                            }
                        } );
                    }
                    else
                    {
                        txtCodigoAcesso.post( new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                txtCodigoAcesso.setText( "" );
                                txtCodigoAcesso.requestFocus();
                                FuncoesUteis.setTextViewError( txtCodigoAcesso, "Usuário sem funcionário" );
                            }
                        } );
                    }
            }
        }
    }

    /**
     * A call while this class's dialog is showing for the same activity returns at once, so
     * repeated calls do not stack dialogs; for another activity, or a null one, a new dialog is
     * built and replaces sDialog.
     */
    public void ShowLogin( Activity aActivity, int pLayoutDefault, int pLayoutCodigoAcesso,  ModuloAcesso moduloAcesso )
    {

        if( sDialog != null
                && sDialog.controleAcesso != null
                && sDialog.controleAcesso.isShowing() )
        {

            if( aActivity != null && aActivity == sDialog.controleAcesso.getOwnerActivity() )
            {
                return;
            }

        }

        // Registered before building, so the dismiss listener can tell whether this instance is
        // still the current one.
        sDialog = this;

        mLayoutCodigoAcesso = pLayoutCodigoAcesso;
        mLayoutDefault = pLayoutDefault;
        activityPrincipal = aActivity;
        this.moduloAcesso = moduloAcesso;

        // A new Dialog is built on every call that gets past the check above.
        controleAcesso = new Dialog( activityPrincipal, MobileApp.getInstance().getThemes() );
        // The owner is set so the duplicate check above can compare activities.
        controleAcesso.setOwnerActivity( activityPrincipal );
        controleAcesso.setContentView( R.layout.dialog_login_gourmet );
       // The fingerprint entry shows only when the hardware exists and a user name is stored under
       // digital_login.
       if ( FuncoesUteis.getAndroidVersion() >= Build.VERSION_CODES.M )
       {
        mFingerPrint = new FingerPrintAuth(activityPrincipal);
        controleAcesso.findViewById(R.id.lyLoginDigitalGourmet).setVisibility(mFingerPrint.HardwareIsFingerPrint() &&
                ! FuncoesUteis.getStringSharedpreferences("digital_login")
                        .equals("")? View.VISIBLE : View.GONE);
      }
       else
           // não existe versão do sdk inferior a 23 com suporte a digital
           controleAcesso.findViewById(R.id.lyLoginDigitalGourmet).setVisibility(View.GONE);

        // LyLoginMetodoGourmet holds the current form; the toggle clears and refills it.
        final LinearLayout mLinearDefault = ( (LinearLayout) controleAcesso.findViewById( R.id.LyLoginMetodoGourmet ) );
        // Inflated without attaching and then added at index 0, so the form comes first in the
        // form area.
        View aview = controleAcesso.getLayoutInflater().inflate( mLayoutDefault, mLinearDefault, false );
        mLinearDefault.addView( aview, 0 );

        txtSenhaAcesso = (EditText) mLinearDefault.findViewById( R.id.Login_txtSenhaAcessoGourmet );
        txtNomeUsuario = (EditText) mLinearDefault.findViewById( R.id.Login_txtNomeUsuarioGourmet );

        // CODIGO_ACESSO indica que o formulário de usuário e senha está em exibição
        mTipoLogin = TipoLogin.CODIGO_ACESSO;

        tvLoginCodigo = (TextView) controleAcesso.findViewById( R.id.Login_TvLoginCodigoGourmet );
        // Toggling swaps the form views. The EditText fields are rebound to the new views because
        // references to removed views would no longer reflect the screen; the new password field
        // gets the same ENTER listener.
        tvLoginCodigo.setOnClickListener( new OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
                // Only the user/password layout gets an ENTER listener; in the access-code form
                // the confirm button is the only way to submit.
                switch ( mTipoLogin )
                {
                    case CODIGO_ACESSO :
                        tvLoginCodigo.setText( R.string.LoginDefault );
                        mLinearDefault.removeAllViews();
                        LinearLayout lyroot = (LinearLayout) controleAcesso.findViewById( R.id.LyLoginMetodoGourmet );
                        lyroot.addView( controleAcesso.getLayoutInflater().inflate( mLayoutCodigoAcesso, lyroot, false ), 0 );
                        txtCodigoAcesso = (EditText) lyroot.findViewById( R.id.Login_txtCodigoAcessoGourmet );
                        mTipoLogin = TipoLogin.DEFAULT;

                        break;
                    case DEFAULT :
                        tvLoginCodigo.setText( R.string.LoginCodigo );
                        mLinearDefault.removeAllViews();
                        LinearLayout lyroot2 = (LinearLayout) controleAcesso.findViewById( R.id.LyLoginMetodoGourmet );
                        lyroot2.addView( controleAcesso.getLayoutInflater().inflate( mLayoutDefault, lyroot2, false ), 0 );
                        txtSenhaAcesso = (EditText) lyroot2.findViewById( R.id.Login_txtSenhaAcessoGourmet );
                        txtNomeUsuario = (EditText) lyroot2.findViewById( R.id.Login_txtNomeUsuarioGourmet );
                        txtSenhaAcesso.setOnKeyListener( senhaOnKeyListener );
                        mTipoLogin = TipoLogin.CODIGO_ACESSO;
                }
            }
        } );

        txtNomeUsuario = (EditText) controleAcesso.findViewById( R.id.Login_txtNomeUsuarioGourmet );
        txtSenhaAcesso = (EditText) controleAcesso.findViewById( R.id.Login_txtSenhaAcessoGourmet );
        // The listener is stored in the field as it is created, so the toggle can reuse it.
        txtSenhaAcesso.setOnKeyListener( senhaOnKeyListener = new OnKeyListener()
        {

            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                if( keyCode == KeyEvent.KEYCODE_ENTER )
                {
                    // ENTER in the password field submits the form once, on key down, and both
                    // its key events are consumed.
                    if( event.getAction() == KeyEvent.ACTION_DOWN )
                        onClick( btnConfirmarLogin );
                    return true;
                }

                return false;
            }
        } );

        // Confirm goes to this class's onClick, which reads mTipoLogin to pick the fields to
        // check.
        btnConfirmarLogin = (Button) controleAcesso.findViewById( R.id.Login_btnConfirmarGourmet );
        btnConfirmarLogin.setOnClickListener( this );

        controleAcesso.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        // With touch outside disabled, cancelling comes from Back, and it finishes the owning
        // activity instead of returning to it.
        controleAcesso.setCanceledOnTouchOutside( false );
        controleAcesso.setOnCancelListener( new OnCancelListener()
        {

            @Override
            public void onCancel( DialogInterface dialog )
            {
                activityPrincipal.finish();
            }
        } );
        // A dismissed dialog, by login or cancel, no longer holds its activity through sDialog.
        controleAcesso.setOnDismissListener( new DialogInterface.OnDismissListener()
        {

            @Override
            public void onDismiss( DialogInterface dialog )
            {
                // The check keeps a newer instance registered when an older dialog closes later.
                if( sDialog == LoginDialogGourmet.this )
                    sDialog = null;
            }
        } );
        controleAcesso.show();

       // Right after showing, a stored user name plus fingerprint hardware opens the fingerprint
       // prompt at once, passing this as listener so a match arrives in onSucess.
       if ( ! FuncoesUteis.getStringSharedpreferences("digital_login").equals("")
                && mFingerPrint.HardwareIsFingerPrint() )
       {
           mDialogFinger = new FingerPrintDialog();
           mDialogFinger.showFingerPrintAuth(activityPrincipal, this, FuncoesUteis
                   .getStringSharedpreferences("digital_login"));
       }

        (( LinearLayout ) controleAcesso.findViewById( R.id.lyLoginDigitalGourmet ))
                .setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {
                       // Tapping the entry reopens the prompt only when the automatic prompt
                       // created mDialogFinger.
                       if ( mDialogFinger != null  )
                       {
                           mDialogFinger.setFingerPrintShowing(true);
                           mDialogFinger.showFingerPrintAuth(activityPrincipal, LoginDialogGourmet.this, FuncoesUteis
                                   .getStringSharedpreferences("digital_login"));
                       }
                    }
                });

    }

    /**
     * Asks whether to link a fingerprint to the user now logged in. Yes opens the fingerprint
     * prompt for that user's name and stops future offers; No sets the preference false so the
     * offer returns on the next password login; the neutral choice stops offers without linking.
     */
    public void ShowConfirmacaoVinculoDigital() {
         // Without fingerprint hardware nothing is asked and the preference stays as it was.
         if (mFingerPrint.HardwareIsFingerPrint())
          {
              final FingerPrintDialog fingerDialog = new FingerPrintDialog();
             DialogInterface.OnClickListener onPositivo = new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                     fingerDialog.showFingerPrintAuth(activityPrincipal, LoginDialogGourmet.this,
                             ControleAcesso.getInstance().getUser_current().getNome());
                     FuncoesUteis.setBooleanSharedPreferences(SHARED_PREFERENCES_NAO_PERGUNTAR_DIGITAL, true);
                 }
             };

             DialogInterface.OnClickListener onNegativo = new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                     FuncoesUteis.setBooleanSharedPreferences(SHARED_PREFERENCES_NAO_PERGUNTAR_DIGITAL, false);
                 }
             };

             DialogInterface.OnClickListener onNeutro = new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                     FuncoesUteis.setBooleanSharedPreferences(SHARED_PREFERENCES_NAO_PERGUNTAR_DIGITAL, true);
                 }
             };

              FuncoesUteis.Confirmacao(R.string.autenticacao_por_digital, R.string.vincular_digital_confirmacao,
                      activityPrincipal,
                      onPositivo,
                      onNegativo,
                      onNeutro, R.string.nao_perguntar_novamente
                      );
          }
     }
     /**
      * Names which form is on screen; mTipoLogin holds the current one.
      */
     protected enum TipoLogin
    {
        DEFAULT, CODIGO_ACESSO

    }

    /**
     * Fingerprint success logs in the stored digital_login user through loginSemValidacao, with no
     * password check. OK dismisses; lacking permission shows a message and keeps the dialog open;
     * any other result does nothing.
     */
    @Override
    public void onSucess() {

        switch ( ControleAcesso.getInstance().loginSemValidacao(FuncoesUteis
                        .getStringSharedpreferences("digital_login"), moduloAcesso)) {
            case OK:
                controleAcesso.dismiss();
                break;
            case SEM_PERMICAO:
                MensagemView.show(activityPrincipal, R.string.AcessoRestrito, MensageTipo.ERRO);
                break;
            default:
                break;
        }
    }
    /**
     * Fingerprint errors are ignored, and the dialog stays open for the other login methods.
     */
    @Override
    public void onError(String error) {

    }
}
