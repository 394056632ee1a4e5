/*
 * Turns each incoming push message into a system notification whose tap opens an activity. Title
 * and text come from the data payload unless the message carries a notification payload, which
 * takes precedence. The target activity is resolved from the class name in the data and falls back
 * to getMainActivityClass. Subclasses supply the main activity and build the Intent for the chosen
 * class.
 */
package futura.android.firebase;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import futura.android.util.br.NotificationChannelHelper;

import java.util.Map;

/**
 * Mostra cada mensagem recebida como notificacao. Ao toca-la abre a activity indicada no dado
 * "activity" da mensagem (nome da classe), ou a activity principal, pelo intent da subclasse.
 */
public abstract class FirebaseMessagingServiceImpl extends FirebaseMessagingService {

    /**
     * Keys read from the message's data map.
     */
    public static final String DADO_ACTIVITY = "activity";
    public static final String DADO_TITULO = "title";
    public static final String DADO_TEXTO = "body";
    private static final String CANAL = "futura_notificacoes";

    public abstract Intent getActivityIntent(Class<? extends Activity> class_activity);

    public abstract Class<? extends Activity> getMainActivityClass();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> dados = remoteMessage.getData();
        String titulo = dados.get(DADO_TITULO);
        String texto = dados.get(DADO_TEXTO);
        // A notification payload overrides both values, even when its title or body is null.
        if (remoteMessage.getNotification() != null) {
            titulo = remoteMessage.getNotification().getTitle();
            texto = remoteMessage.getNotification().getBody();
        }

        Class<? extends Activity> destino = getMainActivityClass();
        String nomeActivity = dados.get(DADO_ACTIVITY);
        if (nomeActivity != null) {
            try {
                // An unknown class name, or a class that is not an Activity, falls back to the
                // main activity instead of failing the message.
                destino = Class.forName(nomeActivity).asSubclass(Activity.class);
            } catch (ClassNotFoundException | ClassCastException ex) {
                destino = getMainActivityClass();
            }
        }

        // With request code 0 and FLAG_UPDATE_CURRENT, notifications whose intents match by
        // filterEquals share one PendingIntent, and the newest extras replace earlier ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, getActivityIntent(destino),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Notification channels exist only from API 26; re-registering an existing channel id on
        // every message leaves the user's settings for that channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannelHelper.createNotificationChannel(CANAL,
                    "Notificações", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CANAL);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(titulo)
                .setContentText(texto)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The current time masked to 31 bits gives a non-negative id, so each message usually gets
        // its own notification; for example, two messages a millisecond apart get ids that differ
        // by one.
        manager.notify((int) (System.currentTimeMillis() & 0x7fffffff), builder.build());
    }
}
