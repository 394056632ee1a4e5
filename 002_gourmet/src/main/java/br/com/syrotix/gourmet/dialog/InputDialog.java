/*
 * Shows a modal keypad dialog that collects one text, whole-number or three-decimal value and
 * hands it back through a caller callback. ShowDialog builds the dialog, clears the stored values
 * and wires the digit buttons, the confirm and cancel buttons and a key listener. Digit taps and
 * hardware keys, scanner input included, all end in addText, which appends to the display under a
 * length limit. Confirm parses the display into the field for the current input type and then
 * calls the callback, inside which the caller reads the result through the getValue methods. The
 * values stay until the next ShowDialog call.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.syrotix.gourmet.R;

import futura.android.application.br.MobileApp;
import futura.android.util.br.FuncoesUteis;

import java.math.BigInteger;

/**
 * Listens for the ten digit buttons and for the dialog's keys; each ShowDialog call builds a new
 * Dialog and rebinds all state to it.
 */
public class InputDialog implements OnClickListener, OnKeyListener
{
    private Activity        activityPrincipal;
    private Dialog          DInput;
    /**
     * Results of the last confirm; only the field for the current input type gets set, and it
     * stays null when the display was blank at confirm.
     */
    private String          StringValor;
    private Float           DecimalValor;
    private Integer         IntegerValor;

    /**
     * Decides the parsing on confirm, the display format in addText and which keys onKey accepts.
     */
    private InputDialogType Input = InputDialogType.NUMERO;

    /**
     * Called with a null view after the result field is set and before the dialog closes.
     */
    private OnClickListener Confirmacao = null;

    /**
     * Limit on the displayed text length, comma included; 0 removes the limit. With 9 in DECIMAL
     * mode, 1234,567 still takes one digit and becomes 12345,678, after which further digits are
     * dropped.
     */
    private Integer         MaxCaracteres = 9;

    /**
     * Must run before the key and button handlers can fire, since addText and onKey use the DInput
     * that only this method creates.
     */
    public void ShowDialog( Activity aAcitivity, String aTitulo, InputDialogType aTipoInput,
                            OnClickListener aConfirmacao )
    {
        activityPrincipal = aAcitivity;
        Confirmacao = aConfirmacao;
        Input = aTipoInput;

        // Cleared so that a confirm on a blank display leaves the stored values null instead of a
        // previous result.
        IntegerValor = null;
        DecimalValor = null;
        StringValor = null;

        DInput = new Dialog( activityPrincipal, MobileApp.getInstance().getThemes() );
        DInput.requestWindowFeature( Window.FEATURE_NO_TITLE );
        DInput.setContentView( R.layout.dialog_input );
        DInput.setCanceledOnTouchOutside( false );
        // Black at alpha 150 of 255 dims the screen behind the dialog content.
        ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
        colorDrawable.setAlpha(150);
        DInput.getWindow().setBackgroundDrawable(colorDrawable);

        DInput.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

        DInput.setTitle( aTitulo );
        ( (TextView) DInput.findViewById( R.id.DialogInput_tvTitulo ) ).setText( aTitulo );

        // Necesário para leitura de código de barras/QRCode
        DInput.setOnKeyListener( this );

        final TextView vInput = ( (TextView) DInput.findViewById( R.id.DialogInput_tvDados ) );
        // DECIMAL starts from 0,000 by sending a 0 through the same formatting the keypad uses:
        // empty text plus 0 pads to 0000000000 and is shown as 0,000.
        if( Input == InputDialogType.DECIMAL )
        {
            addText( "0" );
        }

        ImageButton btnSave = ( (ImageButton) DInput.findViewById( R.id.DialogInput_btnConfirmar ) );
        btnSave.setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick( View aView )
            {
                String aString = vInput.getText().toString();
                // A blank display skips parsing, but the callback below still runs, so the caller
                // sees a null value.
                if( !aString.trim().equalsIgnoreCase( "" ) )
                {
                    switch ( Input )
                    {
                        case DECIMAL :
                            // The display uses a comma separator, which parseFloat does not
                            // accept, so it is turned into a dot: 12,500 becomes 12.5.
                            aString = aString.replace( ",", "." );
                            DecimalValor = Float.parseFloat( aString );
                            break;

                        case NUMERO :
                            // NUMERO text holds digits only, from the keypad or onKey's digit
                            // filter; at the default limit of 9 digits the largest value,
                            // 999999999, fits in an int.
                            IntegerValor = Integer.parseInt( aString );
                            break;

                        case TEXTO :
                            StringValor = aString;
                            break;
                    }
                }

                if( Confirmacao != null )
                {
                    // The callback gets null instead of the clicked view, so it must not rely on
                    // its argument.
                    Confirmacao.onClick( null );
                }

                DInput.dismiss();
            }
        } );

        Button btnCancel = ( (Button) DInput.findViewById( R.id.DialogInput_btnCancel ) );
        btnCancel.setOnClickListener( new Button.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // Cancel clears first and closes second: a display that already holds its starting
                // value closes the dialog without calling the callback, and anything else is reset
                // to that value, 0,000 in DECIMAL and empty otherwise.
                String aString = vInput.getText().toString().trim();
                if( Input == InputDialogType.DECIMAL )
                {
                    if( aString.equals( "0,000" ) )
                    {
                        DInput.dismiss();
                    }
                    else
                    {
                        vInput.setText( "" );
                        addText( "0" );
                    }
                }
                else
                {
                    if( aString.equalsIgnoreCase( "" ) )
                    {
                        DInput.dismiss();
                    }
                    else
                    {
                        vInput.setText( "" );
                    }
                }
            }
        } );

        ( (Button) DInput.findViewById( R.id.DialogInput_btn0 ) ).setOnClickListener( this );
        ( (Button) DInput.findViewById( R.id.DialogInput_btn1 ) ).setOnClickListener( this );
        ( (Button) DInput.findViewById( R.id.DialogInput_btn2 ) ).setOnClickListener( this );
        ( (Button) DInput.findViewById( R.id.DialogInput_btn3 ) ).setOnClickListener( this );
        ( (Button) DInput.findViewById( R.id.DialogInput_btn4 ) ).setOnClickListener( this );
        ( (Button) DInput.findViewById( R.id.DialogInput_btn5 ) ).setOnClickListener( this );
        ( (Button) DInput.findViewById( R.id.DialogInput_btn6 ) ).setOnClickListener( this );
        ( (Button) DInput.findViewById( R.id.DialogInput_btn7 ) ).setOnClickListener( this );
        ( (Button) DInput.findViewById( R.id.DialogInput_btn8 ) ).setOnClickListener( this );
        ( (Button) DInput.findViewById( R.id.DialogInput_btn9 ) ).setOnClickListener( this );

        DInput.show();
    }

    public String getValueString()
    {
        // For NUMERO the stored integer is turned back into text; otherwise StringValor is
        // returned, which only a TEXTO confirm sets.
        if( Input == InputDialogType.NUMERO )
        {
            return IntegerValor == null ? null : String.valueOf( IntegerValor );
        }

        return StringValor;
    }

    public Integer getValueInt()
    {
        if( Input == InputDialogType.NUMERO )
        {
            return IntegerValor;
        }

        // Outside NUMERO the stored text is parsed, which throws for text that is not a whole
        // number or is null.
        return Integer.parseInt( StringValor );
    }

    public Float getValueDecimal()
    {
        if( Input == InputDialogType.DECIMAL )
        {
            return DecimalValor;
        }

        // Outside DECIMAL the stored text is parsed, which throws for non-numeric or null text.
        return Float.parseFloat( StringValor );
    }

    @Override
    public void onClick( View aView )
    {
        // Digit buttons append their own label, so the keypad needs no per-button code.
        addText( ( (Button) aView ).getText().toString() );
    }

    @Override
    public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
    {
        // Only key-down is acted on, so each press adds or triggers once.
        if( event.getAction() == KeyEvent.ACTION_DOWN )
        {
            switch ( keyCode )
            {
                // BACK and DEL both act as the cancel button, so one press clears the display and
                // a second one closes the dialog.
                case KeyEvent.KEYCODE_BACK :
                    ( (Button) DInput.findViewById( R.id.DialogInput_btnCancel ) ).performClick();
                    break;

                case KeyEvent.KEYCODE_DEL :
                    ( (Button) DInput.findViewById( R.id.DialogInput_btnCancel ) ).performClick();
                    break;

                // ENTER confirms as if the check button was tapped.
                case KeyEvent.KEYCODE_ENTER :
                    ( (ImageButton) DInput.findViewById( R.id.DialogInput_btnConfirmar ) ).performClick();
                    break;

                default :

                    // Se não foi uma tecla especial, foi um código de barras/QRCode ou algum
                    // caractere
                    int uni = event.getUnicodeChar();
                    // Zero means the key maps to no printable character, for example a modifier
                    // key. NUMERO and DECIMAL take digits only, as their keypad gives.
                    if( uni != 0 && ( Input == InputDialogType.TEXTO || Character.isDigit( uni ) ) )
                    {
                        char[] aChar = { (char) event.getUnicodeChar() };
                        String aString = new String( aChar );
                        // Typed or scanned letters are uppercased with the app's locale before
                        // they reach addText.
                        addText( aString.toUpperCase( FuncoesUteis.getLocale() ) );
                    }
            }
        }
        // Returning false leaves the event unconsumed, so default dialog key handling still runs.
        // BACK is consumed, so that only the cancel button's clear-then-close decides.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    private void addText( String aString )
    {
        TextView vInput = ( (TextView) DInput.findViewById( R.id.DialogInput_tvDados ) );
        String pString = vInput.getText().toString();
        // Input past the limit is dropped without any message.
        if( MaxCaracteres == 0 || pString.length() < MaxCaracteres )
        {
            switch ( Input )
            {
                case TEXTO :
                    aString = pString + aString;
                    vInput.setText( aString );
                    break;

                case NUMERO :
                    aString = pString + aString;
                    vInput.setText( aString );
                    break;

                case DECIMAL :

                    aString = getDecimalText( pString, aString );

                    vInput.setText( aString );

                    break;
            }
        }
    }

    /**
     * Treats the display as a count of thousandths: commas and leading zeros go, the new digit is
     * appended, and the number is split three digits from the right. From 0,005 plus 2: 0005
     * becomes 5, then 52, padded to 0000000052, split into 0000000 and 052, parsed as 0.052 and
     * shown as 0,052.
     */
    private String getDecimalText( String pString, String aString )
    {
        pString = pString.replace( ",", "" );
        pString = pString.replaceFirst( "^0+", "" );

        pString += aString;

        BigInteger aBig = new BigInteger( pString );
        // Padding to ten digits keeps at least seven digits before the split, so both substrings
        // below are in range even for the value 0.
        pString = String.format( "%010d", aBig );

        String aInt = pString.substring( 0, pString.length() - 3 );
        String aFloat = pString.substring( pString.length() - 3, pString.length() );

        pString = aInt + "." + aFloat;

        // Formatting to three decimals drops the padding zeros of the integer part; any dot is
        // then turned back into the comma the display uses.
        aString = String.format( "%.3f", Float.valueOf( pString ) );
        return aString.replace( ".", "," );
    }

    public Integer getMaxCaracteres()
    {
        return MaxCaracteres;
    }

    /**
     * Takes effect on the next append; 0 removes the limit.
     */
    public void setMaxCaracteres( Integer aMaxCaracteres )
    {
        MaxCaracteres = aMaxCaracteres;
    }

    /**
     * Selects how typed characters are shown and how the display is parsed on confirm.
     */
    public enum InputDialogType
    {
        TEXTO, NUMERO, DECIMAL;
    }
}
