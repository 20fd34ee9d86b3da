/*
 * Static helpers that turn on sender identity sharing in BroadcastOptions and send a broadcast
 * that carries an options bundle.
 */
package unnamed;

import android.app.BroadcastOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class BroadcastCompat {
    public static BroadcastOptions withShareIdentity(BroadcastOptions options) {
        return options.setShareIdentityEnabled(true);
    }

    public static void sendBroadcastWithOptions(Context context, Intent intent, Bundle options) {
        // The null receiver permission means receivers need no permission to get this intent.
        context.sendBroadcast(intent, null, options);
    }
}
