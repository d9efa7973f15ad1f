package com.google.firebase.messaging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Messaging's RemoteMessage, which no registry serves: a message's sender and its key/value
 * data, as com.vallenor.library.notifications.FCMessagesListenerService reads them.
 */
public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    /**
     * The real class is built from a Bundle, not from a sender and a map.
     */
    public RemoteMessage(@Nullable String from, @NonNull Map<String, String> data) {
        this.from = from;
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    @Nullable
    public String getFrom() {
        return from;
    }

    @NonNull
    public Map<String, String> getData() {
        return data;
    }
}
