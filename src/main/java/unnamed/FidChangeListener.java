package unnamed;

import com.google.firebase.messaging.FirebaseMessaging;

/** Resyncs Firebase Messaging when the installation id changes. */
public final class FidChangeListener {
    public final FirebaseMessaging messaging;

    public FidChangeListener(FirebaseMessaging messaging) {
        this.messaging = messaging;
    }
}
