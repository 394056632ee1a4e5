/*
 * Shows the device identifier and edits the local server address and port stored in Parametros,
 * plus the record's Id, which is display only. The object comes from saved state, the database or
 * a default instance, in that order. The back button saves it and leaves only when the save
 * succeeds.
 */
package br.com.syrotix.gourmet.fragment.parametros;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import bindroid.BindingMode;
import bindroid.ui.EditTextTextPropertyInteger;
import bindroid.ui.EditTextTextPropertyString;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.gourmet.R;

import futura.android.application.br.ApplicationContext;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.InfoUtility;

import melbeTec.bd.cadastro.ParametrosDB;
import melbeTec.model.geral.Parametros;
import melbeTec.view.BaseActivity;

public class ParametrosDemaisFrag extends BaseActivity {

    //region Atributos
    private static final String OBJECT_PARAMETROS = "object_parametros";

    /**
     * Bound to the widgets in DataBinding, so edits land here directly and are what onBackPressed
     * saves.
     */
    protected Parametros parametros;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FuncoesUteis.setViewScreen(this, R.layout.fragment_parametros_demais_view, FuncoesUteis.getOrientation(this));
        FuncoesUteis.setToolbar(this, R.drawable.ic_dns);

        if (hasSavedInstance())
            parametros = (Parametros) popObject(OBJECT_PARAMETROS);
        if (parametros == null) {
            parametros = ParametrosDB.getInstance().LoadParametros(this);
            if (parametros == null)
                parametros = Parametros.getInstace();
        }

        // Binding is not guarded by a try here, so an exception from it propagates out of
        // onCreate. This screen has no server-configuration lock on its fields.
        IniciaComponentes();
        DataBinding();
    }

    public void Inicializar(Parametros parametros) {
        this.parametros = parametros;
    }

    private void IniciaComponentes() {
        TextView tvNroSerie = (TextView) findViewById(R.id.ParametrosDemaisFrag_tvNroSerie);
        tvNroSerie.setText(new InfoUtility(ApplicationContext.get()).getDeviceID());
    }

    private void DataBinding() {
        EditText edId = (EditText) findViewById(R.id.ParametrosDemaisFrag_edId);
        // One-way: the Id is shown, but typing in the field never writes back to parametros.
        UiBinder.bind(new EditTextTextPropertyInteger(edId), parametros, "Id", BindingMode.ONE_WAY);

        EditText edIpLocal = (EditText) findViewById(R.id.ParametrosDemaisFrag_edIpLocal);
        UiBinder.bind(new EditTextTextPropertyString(edIpLocal), parametros, "Servidor_iplocal", BindingMode.TWO_WAY);
        EditText edPortaLocal = (EditText) findViewById(R.id.ParametrosDemaisFrag_edPortaLocal);
        // Property.OnBlinding.FOCUS makes the port write back on focus change. The clearFocus call
        // in onBackPressed therefore matters: it pushes a port still being typed before validating
        // and saving.
        UiBinder.bind(new EditTextTextPropertyInteger(edPortaLocal, Property.OnBlinding.FOCUS), parametros, "Servidor_portalocal", BindingMode.TWO_WAY);
    }

    @Override
    public void onBackPressed() {

        // Valida e salva os valores
        clearFocus();

        // A validation failure is only printed, and the save still runs.
        try {
            parametros.validar();
        } catch (Exception erro) {
            erro.printStackTrace();
        }

        try {
            ParametrosDB.getInstance().save(this, parametros);
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
            // Stays on the screen when the save fails, so the edits are not lost.
            return;
        }

        super.onBackPressed();
    }
}
