package unnamed;

import android.content.Intent;

/** A message Play services' cloud messaging handed over, as the intent it came in. */
public final class CloudMessage {
    public final Intent intent;

    public CloudMessage(Intent intent) {
        this.intent = intent;
    }
}
