// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which no
// registry available here serves. Only what futura.android.firebase uses; it delivers nothing by
// itself: a message reaches the service only when something calls onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Base service that receives push messages and token refreshes. */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
