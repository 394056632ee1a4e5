/*
 * Checks under Robolectric that a push message with a title and an "activity" data entry is shown
 * as a notification whose tap opens Main. It also checks that Main, started with that tap's
 * intent, goes on to start the activity named in the data.
 */
package br.com.syrotix.gourmet.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import br.com.syrotix.gourmet.Cenario;
import br.com.syrotix.gourmet.view.CardapioView;
import br.com.syrotix.gourmet.view.Main;

/** A push message becomes a notification that opens Main and then its target. */
@RunWith(RobolectricTestRunner.class)
public class GourmetMobileFirebaseMessagingServiceImplTest {

    @Test
    public void mensagemMostraNotificacaoQueAbreMainEDepoisOAlvo() throws Exception {
        Cenario.base();
        Map<String, String> dados = new HashMap<>();
        dados.put("activity", CardapioView.class.getName());
        // The service is built and created by Robolectric so onMessageReceived runs with a real
        // context. The RemoteMessage carries both a data map, whose "activity" key names the
        // screen to reach, and a notification part with a title and a body.
        Robolectric.buildService(GourmetMobileFirebaseMessagingServiceImpl.class).create().get()
                .onMessageReceived(new RemoteMessage(dados, new RemoteMessage.Notification("Cardápio novo", "Veja os pratos do dia")));

        Application app = RuntimeEnvironment.getApplication();
        // get(0) takes the first notification posted through the shadowed NotificationManager and
        // throws if none was posted.
        Notification notificacao = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Cardápio novo", shadowOf(notificacao).getContentTitle().toString());
        Intent aoTocar = shadowOf(notificacao.contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), aoTocar.getComponent().getClassName());

        // setup runs Main through create, start and resume with the tap's intent, after which
        // Main's next started activity must be the one named in the data.
        Main main = Robolectric.buildActivity(Main.class, aoTocar).setup().get();
        assertEquals(CardapioView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
