/*
 * Stand-in for Firebase Cloud Messaging, a push service that can't be had here. It holds only the
 * members the app calls: subscribeToTopic records the topic and completes at once.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    public final Set<String> topics = new LinkedHashSet<>();

    /**
     * Needs no initialized FirebaseApp, unlike Firebase, whose getInstance fails without a default
     * app.
     */
    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return new Task<>(null);
    }
}
