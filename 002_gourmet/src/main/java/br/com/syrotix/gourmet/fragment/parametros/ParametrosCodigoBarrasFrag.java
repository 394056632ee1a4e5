/*
 * Edits the barcode settings held in a Parametros object: whether formatted barcodes are used,
 * plus integer start and end values for the product code, weight and value. onCreate takes the
 * object from saved state first, then from the database, then from a default instance. It binds
 * each widget two-way to one of the object's properties and locks the widgets while the server
 * configuration is in use. The back button saves the object and leaves the screen only if that
 * save succeeds.
 */
package br.com.syrotix.gourmet.fragment.parametros;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import bindroid.BindingMode;
import bindroid.ui.CheckBoxCheckedPropertyBoolean;
import bindroid.ui.EditTextTextPropertyInteger;
import bindroid.ui.UiBinder;

import br.com.syrotix.gourmet.R;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.ParametrosDB;
import melbeTec.model.geral.Parametros;
import melbeTec.view.BaseActivity;

public class ParametrosCodigoBarrasFrag extends BaseActivity {

    //region Atributos
    private static final String OBJECT_PARAMETROS = "object_parametros";

    /**
     * The object being edited. Widgets write straight into it through two-way bindings, so what
     * onBackPressed saves already holds the user's edits.
     */
    protected Parametros parametros;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FuncoesUteis.setViewScreen(this, R.layout.fragment_parametros_codigo_barra_view, FuncoesUteis.getOrientation(this));
        FuncoesUteis.setToolbar(this, R.drawable.ic_barcode);

        // A restored object wins. Without saved state, an object already assigned (for example
        // through Inicializar) is kept. Only when it is still null is it read from the database,
        // and if that also yields null the default from getInstace is used.
        if (hasSavedInstance())
            parametros = (Parametros) popObject(OBJECT_PARAMETROS);
        if (parametros == null) {
            parametros = ParametrosDB.getInstance().LoadParametros(this);
            if (parametros == null)
                parametros = Parametros.getInstace();
        }
        // A failure while binding is shown as an error message and does not close the screen. In
        // that case setEnabled is skipped.
        try {
            DataBinding();
            // Fields are editable only while the server configuration is off; with it on, values
            // are shown but cannot be changed here.
            setEnabled(!parametros.getUsaConfigServidor());
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Replaces the edited object without rebinding, so calling this after onCreate leaves the
     * widgets tied to the object they were bound to.
     */
    public void Inicializar(Parametros parametros) {
        this.parametros = parametros;
    }

    private void DataBinding() {
        CheckBox chkUtilizaCodigoBarrasFormatado = (CheckBox) findViewById(R.id.ParametrosCodigoBarras_chkUtilizaCodigoBarrasFormatado);
        // The property is named by a string, so renaming the matching Parametros accessor breaks
        // this binding at runtime rather than at compile time.
        UiBinder.bind(new CheckBoxCheckedPropertyBoolean(chkUtilizaCodigoBarrasFormatado), parametros, "UtilizaCbFormatado", BindingMode.TWO_WAY);
        EditText edCodigoIni = (EditText) findViewById(R.id.ParametrosCodigoBarras_edCodigoIni);
        UiBinder.bind(new EditTextTextPropertyInteger(edCodigoIni), parametros, "CbCodigoProdIni", BindingMode.TWO_WAY);
        EditText edCodigoFim = (EditText) findViewById(R.id.ParametrosCodigoBarras_edCodigoFim);
        UiBinder.bind(new EditTextTextPropertyInteger(edCodigoFim), parametros, "CbCodigoProdFim", BindingMode.TWO_WAY);

        EditText edPesoIni = (EditText) findViewById(R.id.ParametrosCodigoBarras_edPesoIni);
        UiBinder.bind(new EditTextTextPropertyInteger(edPesoIni), parametros, "CbPesoIni", BindingMode.TWO_WAY);
        EditText edPesoFim = (EditText) findViewById(R.id.ParametrosCodigoBarras_edPesoFim);
        UiBinder.bind(new EditTextTextPropertyInteger(edPesoFim), parametros, "CbPesoFim", BindingMode.TWO_WAY);

        EditText edValorIni = (EditText) findViewById(R.id.ParametrosCodigoBarras_edValorIni);
        UiBinder.bind(new EditTextTextPropertyInteger(edValorIni), parametros, "CbValorIni", BindingMode.TWO_WAY);
        EditText edValorFim = (EditText) findViewById(R.id.ParametrosCodigoBarras_edValorFim);
        UiBinder.bind(new EditTextTextPropertyInteger(edValorFim), parametros, "CbValorFim", BindingMode.TWO_WAY);
    }

    /**
     * Switches all seven barcode widgets together, looking each one up again on every call.
     */
    public void setEnabled(boolean enabled) {
        ((CheckBox) findViewById(R.id.ParametrosCodigoBarras_chkUtilizaCodigoBarrasFormatado)).setEnabled(enabled);
        ((EditText) findViewById(R.id.ParametrosCodigoBarras_edCodigoIni)).setEnabled(enabled);
        ((EditText) findViewById(R.id.ParametrosCodigoBarras_edCodigoFim)).setEnabled(enabled);
        ((EditText) findViewById(R.id.ParametrosCodigoBarras_edPesoIni)).setEnabled(enabled);
        ((EditText) findViewById(R.id.ParametrosCodigoBarras_edPesoFim)).setEnabled(enabled);
        ((EditText) findViewById(R.id.ParametrosCodigoBarras_edValorIni)).setEnabled(enabled);
        ((EditText) findViewById(R.id.ParametrosCodigoBarras_edValorFim)).setEnabled(enabled);
    }

    /**
     * clearFocus runs first so that an editor which commits its text on losing focus has written
     * into parametros before validation and saving read it.
     */
    @Override
    public void onBackPressed() {

        // Valida e salva os valores
        clearFocus();

        // A validation failure is only printed; it does not stop the save below.
        try {
            parametros.validar();
        } catch (Exception erro) {
            erro.printStackTrace();
        }

        try {
            ParametrosDB.getInstance().save(this, parametros);
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
            // Returning without calling super keeps the screen open with the user's edits, so the
            // error can be read and the values corrected.
            return;
        }

        super.onBackPressed();
    }
}
