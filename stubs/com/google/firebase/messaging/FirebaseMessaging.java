// Stand-in for the Firebase class com.google.firebase.messaging.FirebaseMessaging: topic
// subscriptions of this device, remembered by the push service of the stand-ins
// (standin.LocalServer), which turns the messages sent to those topics into RemoteMessages.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import standin.LocalServer;
import standin.MainLooper;

public class FirebaseMessaging {
    private static final Pattern TOPIC = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        final String name = topic != null && topic.startsWith("/topics/") ? topic.substring("/topics/".length()) : topic;
        if (name == null || !TOPIC.matcher(name).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        return MainLooper.task(new Callable<Void>() {
            @Override
            public Void call() {
                LocalServer.subscribe(name);
                return null;
            }
        });
    }
}
