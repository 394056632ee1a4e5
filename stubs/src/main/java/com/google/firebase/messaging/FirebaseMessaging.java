// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which no
// registry available here serves. Only what futura.android.firebase uses: topic subscription,
// recorded locally; nothing is sent to or received from a server.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Recorded locally only, unlike Firebase, which subscribes with the server and returns a Task.
     */
    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    /** Topics subscribed so far (stand-in only). */
    public synchronized Set<String> getSubscribedTopics() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(topics));
    }
}
