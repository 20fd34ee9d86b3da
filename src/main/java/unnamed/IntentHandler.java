package unnamed;

import android.content.Intent;

/** An intent handed to the messaging service, and the sink completed when it is handled. */
public final class IntentHandler {
    public final Intent intent;
    public final TokenSink completion = new TokenSink();

    public IntentHandler(Intent intent) {
        this.intent = intent;
    }
}
