// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which no
// registry available here serves. Only what futura.android.firebase uses.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/** A received push message: its data payload and optional notification part. */
public class RemoteMessage {

    /** Title and body of the notification part of a message. */
    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    private final Map<String, String> data;
    private final Notification notification;

    /**
     * Firebase builds a RemoteMessage from a Bundle or its Builder instead.
     */
    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data != null ? data : new HashMap<String, String>();
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
