package unnamed;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingRegistrar;

import java.util.concurrent.Executor;

/**
 * kind picks what l builds: 0 builds a MessagingComponent, and any other value delegates to
 * FirebaseMessagingRegistrar. qualifier is used by both.
 */
public final class FirebaseComponentFactory implements j9 {
    public final int kind;
    public final o00 qualifier;

    public FirebaseComponentFactory(o00 qualifier, int kind) {
        this.kind = kind;
        this.qualifier = qualifier;
    }

    @Override
    public final Object l(fd container) {
        int kind = this.kind;
        o00 qualifier = this.qualifier;
        switch (kind) {
            case 0:
                // The Executor handed in is the one registered under qualifier, not a default one.
                return new MessagingComponent((Context) container.a(Context.class), ((AppInfo) container.a(AppInfo.class)).getAppId(),
                        container.c(o00.a(PushHandler.class)), container.d(MessagingDependency.class), (Executor) container.f(qualifier));
            default:
                return FirebaseMessagingRegistrar.a(qualifier, container);
        }
    }
}
