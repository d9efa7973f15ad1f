package com.vallenor.library.notifications

import android.app.Application
import android.util.Log
import com.vallenor.library.LibApplication
import com.vallenor.library.util.Utils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FCMessagesListenerService : FirebaseMessagingService() {
    companion object {
        private val TAG = FCMessagesListenerService::class.java.simpleName
        private const val DEBUG = false
    }

    interface IncomingMessagesHandler {
        /**
         * Handle an incoming firebase message
         *
         * The message is a key/value string map
         *
         * @param data Message map
         * @return Return true if the request has been handled and can be dropped
         */
        fun onMessageReceived(data: Map<String, String?>): Boolean
    }

    /**
     * Incoming message received
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        /**
         * Make sure it is not a Topic message
         */
        val from: String? = remoteMessage.from
        val data = remoteMessage.data

        // Messages whose sender starts with "/topics/" are accepted and ignored; no handler sees
        // them.
        if (from != null && from.startsWith("/topics/")) {
            // message received from some topic.
        } else {

            val app = application as LibApplication

            val handlers = app.getFirebaseIncomingMessagesHandler();
            val len = handlers.size;
            // Handlers are asked in list order and the first to return true consumes the message,
            // so registration order decides priority.
            for(i in 0..(len-1)){
                if(handlers[i].onMessageReceived(data))
                    return;
            }
            // Reached when the list is empty or every handler returned false; the payload is
            // logged instead of being dropped silently.
            Log.w(TAG, "onMessageReceived() Unrecognized incoming message type!!")
            Utils.dumpMap(TAG, "onMessageReceived() data ", data)
        }
    }

    /**
     * Called when the FCM token is updated; the new token is passed on to FCMSession.
     */
    override fun onNewToken(refreshedToken: String) {
        super.onNewToken(refreshedToken)

        // The refreshed token is forwarded after the superclass call so the session can register
        // this device with it.
        FCMSession.onRegisterComplete(this, refreshedToken)
    }
}
