/*
 * Builds messaging components on request from a dependency Container.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingRegistrar;

import java.util.concurrent.Executor;

/**
 * kind picks what provide builds: 0 builds a MessagingComponent, and any other value delegates to
 * FirebaseMessagingRegistrar. qualifier is used by both.
 */
public final class FirebaseComponentFactory implements ComponentFactory {
    public final int kind;
    public final ComponentKey qualifier;

    public FirebaseComponentFactory(ComponentKey qualifier, int kind) {
        this.kind = kind;
        this.qualifier = qualifier;
    }

    @Override
    public final Object provide(Container container) {
        int kind = this.kind;
        ComponentKey qualifier = this.qualifier;
        switch (kind) {
            case 0:
                // Takes from the container the Context, the AppInfo's app id, the set registered
                // under RandoPushHandler's key, a provider for VersionPublisher and the Executor
                // bound to qualifier.
                return new MessagingComponent((Context) container.get(Context.class), ((AppInfo) container.get(AppInfo.class)).getAppId(),
                        container.getSet(ComponentKey.of(RandoPushHandler.class)), container.getProvider(VersionPublisher.class), (Executor) container.getInstance(qualifier));
            default:
                // Any kind other than 0 hands both the qualifier and the container to the
                // registrar.
                return FirebaseMessagingRegistrar.a(qualifier, container);
        }
    }
}
