/*
 * Builds an Android NotificationChannel through a static factory that only calls its constructor.
 */
package futura.android.util.br;

import android.app.NotificationChannel;

public final class NotificationChannelHelper {
    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance){
        // NotificationChannel exists only on API level 26 and newer.
        return new NotificationChannel(id, name, importance);
    }
}
