/*
 * Passes the data of each message received by this messaging service to
 * RandoPushHandler.PUSH, swallowing any exception.
 */
package dev.rando.prototype.rando_student_app;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import unnamed.RandoPushHandler;

public final class RandoMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        try {
            RandoPushHandler.PUSH.onPushMessage(this, message.getData());
        } catch (Exception ignored) {
        }
    }
}
