/*
 * Passes the a() value of each e10 message received by this messaging service to
 * RandoPushHandler.INSTANCE_6, swallowing any exception.
 */
package dev.rando.prototype.rando_student_app;

import com.google.firebase.messaging.FirebaseMessagingService;

import unnamed.RandoPushHandler;
import unnamed.e10;

public final class RandoMessagingService extends FirebaseMessagingService {

    @Override
    public void c(final e10 message) {
        try {
            RandoPushHandler.INSTANCE_6.onPushMessage(this, message.a());
        } catch (Exception ignored) {
        }
    }
}
