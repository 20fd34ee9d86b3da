/*
 * Sets up installation state for one app: it opens a named data store on the app's context and
 * works out a sender id from the app's options. A sender id set in the options is used as given.
 * Otherwise the id is taken from the app id, and the result may be null.
 */
package unnamed;

import android.content.Context;

public final class InstallationConfig {

    public static final DataRequest publicScheme =
            new DataRequest("|S||P|");

    public static final DataRequest idScheme =
            new DataRequest("|S|id");

    public final DataStoreHolder store;

    public final String senderId;

    public static final String[] senderTypes = {"*", "FCM", "GCM", ""};

    public InstallationConfig(AppInfo app) {

        app.ensureActive();

        Context appContext = app.context;

        this.store =
                new DataStoreHolder(appContext, "com.google.android.gms.appid");

        String resolvedSenderId;

        app.ensureActive();

        AppOptions options = app.options;

        String configuredSenderId =
                options.gcmSenderId;

        if (configuredSenderId != null) {

            resolvedSenderId = configuredSenderId;

        } else {

            app.ensureActive();

            String googleAppId = options.appId;

            // Only "1:" and "2:" app ids carry a sender id; any other id is used as it is.
            if (!googleAppId.startsWith("1:") && !googleAppId.startsWith("2:")) {

                resolvedSenderId = googleAppId;

            } else {

                // Only an id with exactly four parts gives a sender id. For example,
                // "1:555:android:x" splits into four parts and gives "555", while "1:555" has two
                // parts and gives null.
                String[] components =
                        googleAppId.split(":");

                if (components.length != 4) {

                    resolvedSenderId = null;

                } else {

                    String candidateSenderId =
                            components[1];

                    // An empty second part, as in "1::a:b", gives null rather than an empty sender
                    // id.
                    if (!candidateSenderId.isEmpty()) {

                        resolvedSenderId = candidateSenderId;

                    } else {

                        resolvedSenderId = null;

                    }

                }

            }

        }

        this.senderId = resolvedSenderId;

    }

}
