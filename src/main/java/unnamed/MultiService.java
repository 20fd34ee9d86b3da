/*
 * Multi-purpose callback whose behaviour is picked by the kind passed to the constructor. It acts
 * as a code provider, as a component factory that resolves executors and other services from a
 * Container, and as an EGL release monitor. It also holds static helpers that build a message and
 * throw. They are declared void but never return normally.
 */
package unnamed;

import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

import org.webrtc.EglThread;

public final class MultiService implements CodeProvider, ComponentFactory, EglThread.ReleaseMonitor, ComponentHook {
    public final int kind;

    public MultiService(int kind) {
        this.kind = kind;
    }

    public static void throwClassCastException() {
        throw new ClassCastException();
    }

    public static void throwConcatenated(Object first, Object second) {
        throw new IllegalArgumentException("" + first + second);
    }

    public static void throwIoException(Object value, String prefix) throws IOException {
        throw new IOException(new StringBuilder(prefix).append(value).toString());
    }

    public static void throwRuntimeException(String message) {
        throw new RuntimeException(message);
    }

    /**
     * Message is prefix, index, then suffix: prefix "index ", index 3 and suffix " is invalid"
     * give "index 3 is invalid".
     */
    public static void throwWithIndex(String prefix, int index, Object suffix) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(index).append(suffix).toString());
    }

    /**
     * Message joins prefix, index, middle, size and suffix in that order: "Index ", 5, " out of
     * bounds for size ", 3 and "" give "Index 5 out of bounds for size 3".
     */
    public static void throwIndexOutOfBounds(String prefix, int index, Object middle, int size, Object suffix) {
        throw new IndexOutOfBoundsException(
                new StringBuilder(prefix).append(index).append(middle).append(size).append(suffix).toString());
    }

    public static void throwIllegalArgument(Object value, String prefix) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(value).toString());
    }

    public static void throwIllegalArgumentMessage(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalStateWithValue(Object value, String prefix) {
        throw new IllegalStateException(new StringBuilder(prefix).append(value).toString());
    }

    public static void throwNullPointer(String message) {
        throw new NullPointerException(message);
    }

    public static void throwIllegalStateWithText(Object value, String prefix) {
        throw new IllegalStateException(new StringBuilder(prefix).append(value).toString().toString());
    }

    public static void throwIllegalState(Object value, String prefix) {
        throw new IllegalStateException(new StringBuilder(prefix).append(value).toString());
    }

    @Override
    public final Object getCode(PendingTask task) {
        int code;
        switch (this.kind) {
            // Kind 9 reports 403 and every other kind reports -1, both boxed as Integer.
            case 9:
                code = 403;
                break;
            default:
                code = -1;
                break;
        }
        return Integer.valueOf(code);
    }

    @Override
    public final Object provide(Container lookup) {
        // Kind picks what to build: 2 gives a VersionPublisher, 4 to 6 give one of the registrar's
        // shared scheduled executors, and 7 gives the main-thread executor. Any other kind is
        // passed to the installations registrar.
        switch (this.kind) {
            case 2:
                // Collects every LibraryVersion component registered in the container.
                Set versions = lookup.getSet(ComponentKey.of(LibraryVersion.class));
                BinaryChannel binaryChannel = BinaryChannel.INSTANCE;
                // The BinaryChannel singleton is created lazily. The second null check inside the
                // class lock stops two threads that both saw null from each storing a new
                // instance.
                if (binaryChannel == null) {
                    synchronized (BinaryChannel.class) {
                        binaryChannel = BinaryChannel.INSTANCE;
                        if (binaryChannel == null) {
                            binaryChannel = new BinaryChannel(0);
                            BinaryChannel.INSTANCE = binaryChannel;
                        }
                    }
                }
                return new VersionPublisher(versions, binaryChannel);
            case 4:
                return (ScheduledExecutorService) ExecutorsRegistrar.BG_EXECUTOR.get();
            case 5:
                return (ScheduledExecutorService) ExecutorsRegistrar.LITE_EXECUTOR.get();
            case 6:
                return (ScheduledExecutorService) ExecutorsRegistrar.BLOCKING_EXECUTOR.get();
            case 7:
                LazyRef executorRef = ExecutorsRegistrar.BG_EXECUTOR;
                return MainThreadExecutor.INSTANCE;
            default:
                return FirebaseInstallationsRegistrar.a(lookup);
        }
    }

    @Override // org.webrtc.EglThread.ReleaseMonitor
    public final boolean onRelease(EglThread eglThread) {
        return EglThread.b(eglThread);
    }
}
