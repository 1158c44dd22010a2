// Stand-in for Google Play services' GoogleCloudMessaging (com.google.android.gms.gcm): the push
// service and its client library are not served by the package registry used for this build. It
// issues registration tokens locally and reads the message type of a delivered intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Registers the app for push messages and tells the type of a received message. A token is made
 * once per install and sender and kept in the app's SharedPreferences, so repeated registrations
 * return the same token.
 */
public class GoogleCloudMessaging {
    private static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String PREFS = "com.google.android.gms.gcm";
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * All the state lives in the app's preferences, so each call may hand out a new client.
     */
    public static GoogleCloudMessaging getInstance(Context context) {
        // A new client on every call, unlike Google Play services, where getInstance returns one
        // shared instance.
        return new GoogleCloudMessaging(context);
    }

    /**
     * Returns the registration token for the given sender ids, making and storing one the first
     * time.
     */
    public String register(String... senderIds) throws IOException {
        StringBuilder key = new StringBuilder("token");
        for (String senderId : senderIds) {
            key.append('|').append(senderId);
        }
        synchronized (GoogleCloudMessaging.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString(key.toString(), null);
            if (token == null) {
                // The token is a random local UUID, so this never fails and never uses the
                // network, unlike GCM, whose register asks Google's servers and can throw
                // IOException.
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(key.toString(), token).commit();
            }
            return token;
        }
    }

    /**
     * The intent's "message_type" extra, or MESSAGE_TYPE_MESSAGE when it has none.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
