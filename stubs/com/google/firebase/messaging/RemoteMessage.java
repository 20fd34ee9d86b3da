/*
 * Stand-in for Firebase Messaging's RemoteMessage: a message delivered by Cloud Messaging, its data
 * pairs. Cloud Messaging is not rebuilt; the host hands the data in.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    public final HashMap<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    /** The message's data. */
    public HashMap<String, String> getData() {
        return data;
    }
}
