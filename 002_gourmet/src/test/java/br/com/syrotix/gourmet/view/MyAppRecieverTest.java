/*
 * One Robolectric test sends the boot-completed broadcast and checks that Main is started in a new
 * task.
 */
package br.com.syrotix.gourmet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The boot broadcast, delivered to the receiver the manifest declares, opens Main. */
@RunWith(RobolectricTestRunner.class)
public class MyAppRecieverTest {

    @Test
    public void bootAbreMainNumaNovaTarefa() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the looper delivers the broadcast to the receiver before the started activity is
        // read.
        ShadowLooper.idleMainLooper();

        Intent aberta = shadowOf(app).getNextStartedActivity();
        assertEquals(Main.class.getName(), aberta.getComponent().getClassName());
        // An activity started outside an activity context must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((aberta.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
