/*
 * Builds each handout reader view as a HandoutWebView from the view id, its creation arguments and
 * the shared messenger.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Map;

/** Makes the handout reader views ("rando/handout_reader"). */
public final class HandoutViewFactory extends ActionFactory {
    public final BinaryMessenger messenger;

    public HandoutViewFactory(BinaryMessenger messenger) {
        this.messenger = messenger;
    }

    @Override
    public QuestionHost create(Context context, int id, Object args) throws IOException, URISyntaxException {
        // args is cast to a map without a check, so an argument that is not a map throws
        // ClassCastException.
        return new HandoutWebView(context, id, (Map<String, ?>) args, messenger);
    }
}
