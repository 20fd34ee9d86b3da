package unnamed;

import android.content.Context;

import java.util.List;

/**
 * Mutable session state. It starts enabled and unlocked, with no handler, token or items.
 */
public final class SessionHolder {
    public final Context context;
    public boolean enabled = true;
    public boolean locked = false;
    public DartEntrypoint handler;
    public String token;
    public List items;

    public SessionHolder(AppContext appContext) {
        this.context = appContext;
    }
}
