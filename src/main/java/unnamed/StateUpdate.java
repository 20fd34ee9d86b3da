package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * Removes a consumed tap from the push state and writes it: kinds 0 and 3 remove the call tap,
 * kinds 1 and 2 the message tap.
 */
public final class StateUpdate implements Runnable {
    public final JSONObject state;
    public final Context context;
    public final int kind;

    public StateUpdate(JSONObject state, Context context, int kind) {
        this.state = state;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        state.remove(kind == 0 || kind == 3 ? "callTap" : "tap");
        try {
            RandoPushHandler.writeState(context, state);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
