package unnamed;

import java.util.HashMap;
import java.util.Map;

/** A message delivered by Firebase Cloud Messaging (Firebase RemoteMessage): its data pairs. */
public final class e10 {
    public final HashMap<String, String> data;

    public e10(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    /** The message's data. */
    public HashMap<String, String> a() {
        return data;
    }
}
