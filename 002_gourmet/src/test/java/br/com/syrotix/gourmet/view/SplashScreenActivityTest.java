/*
 * Checks that the splash screen takes its background colour from the saved theme, and that it
 * starts Main and finishes only after 2 seconds of looper time. FUTURA_RED is saved and
 * FUTURA_BLUE is then set on the loaded object without saving, so a red background shows the
 * splash used the saved value and not the one set afterwards.
 */
package br.com.syrotix.gourmet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import br.com.syrotix.gourmet.R;
import melbeTec.bd.cadastro.ParametrosDB;
import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.ParametrosTipos;

/** The splash takes the stored theme's colour, then opens Main after 2 s. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void splashShowsStoredThemeColourThenOpensMain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Parametros parametros = ParametrosDB.getInstance().LoadParametros(context);
        parametros.getInstanceDispositivo().setTema(ParametrosTipos.TemaTipo.FUTURA_RED);
        ParametrosDB.getInstance().save(context, parametros);
        parametros.getInstanceDispositivo().setTema(ParametrosTipos.TemaTipo.FUTURA_BLUE);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        ColorDrawable fundo = (ColorDrawable) splash.findViewById(R.id.activity_splash_layout).getBackground();
        assertEquals(context.getColor(R.color.futura_red_color_primary), fundo.getColor());
        // Before any delay has passed, no activity has been started.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Advancing the main looper 2 seconds runs the delayed start of Main.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
