/*
 * Activity that shows the configuration search layout, satisfying the search fragment's empty
 * Listener, and calls clearFocus before the default back handling.
 */
package br.com.syrotix.gourmet.fragment.parametros;

import android.os.Bundle;

import br.com.syrotix.gourmet.R;

import futura.android.util.br.FuncoesUteis;

import melbeTec.view.BaseActivity;

public class ConfiguracaoConsultaView extends BaseActivity implements ConfiguracaoConsultaFrag.Listener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is applied with the device's current orientation.
        FuncoesUteis.setViewScreen(this, R.layout.activity_configuracao_consulta_view, FuncoesUteis.getOrientation(this));
    }

    @Override
    public void onBackPressed()
    {
        clearFocus();
        super.onBackPressed();
    }
}
