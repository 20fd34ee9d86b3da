package unnamed;

import android.content.Context;
import android.media.AudioManager;

/** Looks up a system service of its owner when invoked; kind 7 is the AudioManager. */
public final class ServiceLookup implements LongSupplier {
    public final int kind;
    public final Context owner;

    public ServiceLookup(int kind, Context owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 7:
                return owner.getSystemService(AudioManager.class);
            default:
                throw new IllegalStateException("Unknown service " + kind);
        }
    }
}
