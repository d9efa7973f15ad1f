package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;

/**
 * Stand-in for Firebase Messaging's FirebaseMessagingService, which no registry serves: the service base that
 * com.vallenor.library.notifications.FCMessagesListenerService extends. Push is not rebuilt; nothing delivers
 * messages or tokens, and the two callbacks do nothing until a subclass overrides them.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
    }

    public void onNewToken(@NonNull String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null here; the real service returns a binder.
        return null;
    }
}
