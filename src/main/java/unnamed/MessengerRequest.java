package unnamed;

import android.os.Bundle;

/** One request to Play services' messaging service: its id, what code, data and completion. */
public final class MessengerRequest {
    public final int id;
    public final int what;
    public final Bundle data;
    /** 0 when a reply is expected, 1 when none is. */
    public final int kind;
    public final TokenSink completion = new TokenSink();

    public MessengerRequest(int id, int what, Bundle data, int kind) {
        this.id = id;
        this.what = what;
        this.data = data;
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "Request { what=" + what + " id=" + id + " oneWay=" + (kind == 1) + "}";
    }
}
