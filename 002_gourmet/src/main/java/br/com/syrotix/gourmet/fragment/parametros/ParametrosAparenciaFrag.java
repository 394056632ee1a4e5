/*
 * Hosts AparenciaFrag and hands it the Parametros object through onGetParametros. On back it reads
 * the fragment's selected page, turns it into a TemaTipo, then validates and saves the parameters
 * before leaving.
 */
package br.com.syrotix.gourmet.fragment.parametros;

import android.os.Bundle;

import br.com.syrotix.gourmet.R;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.ParametrosDB;
import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.ParametrosTipos;
import melbeTec.view.BaseActivity;

public class ParametrosAparenciaFrag extends BaseActivity implements AparenciaFrag.Listener
{
    private static final String OBJECT_PARAMETROS = "object_parametros";
    private AparenciaFrag mFragment;
    /**
     * Theme as loaded. It is compared on back so setTema is skipped when the selection did not
     * change.
     */
    private ParametrosTipos.TemaTipo mTema;

    protected Parametros parametros;
    
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FuncoesUteis.setViewScreen(this, R.layout.activity_aparencia_view, FuncoesUteis.getOrientation(this));
        FuncoesUteis.setToolbar(this, R.drawable.ic_aparencia);

        // The parameters must be ready before the fragment calls onGetParametros. Restored state
        // takes precedence, then the database, then a default instance.
        if (hasSavedInstance())
            parametros = (Parametros) popObject(OBJECT_PARAMETROS);

        if (parametros == null)
        {
            parametros = ParametrosDB.getInstance().LoadParametros(this);
            if (parametros == null)
                parametros = Parametros.getInstace();
        }

        if (mTema == null)
            mTema = parametros.getTema();
    }

    @Override public void onBackPressed()
    {
        clearFocus();

        mFragment = (AparenciaFrag)getSupportFragmentManager().findFragmentById(R.id.fragment_theme);
        // The page index maps to a theme by ordinal, matching how AparenciaFrag orders its pages.
        ParametrosTipos.TemaTipo newTema = ParametrosTipos.TemaTipo.values()[mFragment.getThemeId()];

        if (mTema != newTema)
            parametros.setTema(newTema);

        try
        {
            // A validation failure is only logged, and saving still goes ahead.
            parametros.validar();
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            ParametrosDB.getInstance().save(this, parametros);

        }
        catch (Exception ex)

        {
            // On a save error the message is shown and the activity stays open.
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
            return;
        }

        super.onBackPressed();
    }

    @Override public Parametros onGetParametros()
    {
        return parametros;
    }
}
