/*
 * Base for factories that build a QuestionHost from a context, an int id and an argument object.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.net.URISyntaxException;

public abstract class ActionFactory {
    public ActionFactory() {
        ValueCodec defaults = ValueCodec.INSTANCE;
    }

    public abstract QuestionHost create(Context context, int id, Object args) throws IOException, URISyntaxException;
}
