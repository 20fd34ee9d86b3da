/*
 * Passes the a() value of each e10 message received by this messaging service to
 * RandoPushHandler.typeSix, swallowing any exception.
 */
package dev.rando.prototype.rando_student_app;

import com.google.firebase.messaging.FirebaseMessagingService;

import unnamed.RandoPushHandler;
import unnamed.e10;

public final class RandoMessagingService extends FirebaseMessagingService {

    @Override
    public void c(final e10 message) {
        try {
            RandoPushHandler.typeSix.handleMessagePush(this, message.a());
        } catch (Exception ignored) {
        }
    }
}
