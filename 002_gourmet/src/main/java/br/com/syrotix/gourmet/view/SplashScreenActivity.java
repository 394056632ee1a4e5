/*
 * Splash screen that paints its background with the configured theme's color and, after two
 * seconds, opens Main and closes itself. onCreate fixes the orientation to the detected one and
 * sets the window flags before inflating the layout. onResume loads the stored parameters, chooses
 * the color and schedules the start. onPause cancels any start still pending, so leaving and
 * returning waits the full delay again.
 */
package br.com.syrotix.gourmet.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.bd.geral.ParametrosGourmetDB;

import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.ParametrosDB;
import melbeTec.model.geral.Parametros;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before Main is started.
     */
    private static final int SPLASH_DURATION = 2000; //2 seconds
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (FuncoesUteis.getOrientation(this) == FuncoesUteis.DisplayOrientacao.HORIZONTAL) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_splash_screen);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Default blue, kept when no parameters are stored.
        int intColor = getResources().getColor(R.color.futura_blue_color_primary, null);

        Parametros parametros = ParametrosDB.getInstance().LoadParametros(this);

        ParametrosGourmetDB.getInstance().LoadParametros(this);

        ConstraintLayout layout = getWindow().findViewById(R.id.activity_splash_layout);

        try {
            // With null parameters the switch is skipped and the default blue stays.
            if (parametros != null) {
                switch (parametros.getInstanceDispositivo().getTema()) {
                    case FUTURA_LIGHT:
                        intColor = getResources().getColor(R.color.futura_light_color_primary, null);
                        break;
                    case FUTURA_DARK:
                        intColor = getResources().getColor(R.color.futura_dark_color_primary_dark, null);
                        break;
                    case FUTURA_RED:
                        intColor = getResources().getColor(R.color.futura_red_color_primary, null);
                        break;
                    case FUTURA_TEAL:
                        intColor = getResources().getColor(R.color.futura_teal_color_primary, null);
                        break;
                    case FUTURA_INDIGO:
                        intColor = getResources().getColor(R.color.futura_indigo_color_primary, null);
                        break;
                    case FUTURA_DEEP:
                        intColor = getResources().getColor(R.color.futura_deep_color_primary, null);
                        break;
                    case FUTURA_GREEN:
                        intColor = getResources().getColor(R.color.futura_cyan_color_primary, null);
                        break;
                    // Any other theme value falls back to the same blue as the default.
                    default:
                        intColor = getResources().getColor(R.color.futura_blue_color_primary, null);
                }
            }
        } finally {
            // The finally block applies whatever color was reached even if reading the theme
            // throws, after which the exception still propagates.
            layout.setBackgroundColor(intColor);
        }

        // This runs on every onResume; onPause drops the start that was still waiting.
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null removes every pending callback of this Handler, which here is the delayed
        // start posted by init.
        mHandler.removeCallbacksAndMessages(null);
    }

    //Inicia a aplicação
    private void init() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // finish removes the splash, so Back from Main does not return to it.
                startActivity(new Intent(SplashScreenActivity.this, Main.class));
                finish();
            }
        }, SPLASH_DURATION);
    }
}
