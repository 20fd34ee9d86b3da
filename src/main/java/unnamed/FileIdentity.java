package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/** File and stream helpers of the chat-media code. */
public final class FileIdentity {
    private FileIdentity() {
    }

    /** Fails with NullPointerException when the value is null. */
    public static void requireNonNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    /**
     * What tells one stored file from another, or from itself after a change: its canonical path,
     * size and modification time (the same parts the playback cache key is made of).
     */
    public static Map<String, Object> of(File file) throws IOException {
        Map<String, Object> identity = new HashMap<>();
        identity.put("path", file.getCanonicalPath());
        identity.put("bytes", file.length());
        identity.put("modifiedAt", file.lastModified());
        return identity;
    }

    /** Copies in to out until the end of in; returns the number of bytes copied. */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0L;
        int read;
        while ((read = in.read(buffer)) >= 0) {
            out.write(buffer, 0, read);
            total += read;
        }
        return total;
    }

    /** A one-element context's get: the element when it has key, else null. */
    public static ContextElement getElement(ContextElement element, ContextKey key) {
        return element.getKey() == key ? element : null;
    }

    /** A one-element context's minusKey: the empty context when the element has key, else the element. */
    public static CoroutineContext removeKey(ContextElement element, ContextKey key) {
        return element.getKey() == key ? EmptyCoroutineContext.INSTANCE : element;
    }

    /**
     * Emits every value of channel to collector (a flow's emitAll); with consume set, the channel
     * is cancelled once all were emitted. SuspendContinuation3 re-enters with nulls on resume.
     */
    public static Object resumeBlock(Object collector, Object channel, boolean consume, Continuation continuation) {
        SuspendContinuation3 frame = continuation instanceof SuspendContinuation3 ? (SuspendContinuation3) continuation
                : new SuspendContinuation3(continuation);
        if (collector != null) {
            frame.target = (SuspendTarget) collector;
            frame.channel = (SuspendChannel) channel;
            frame.finished = consume;
            frame.source = frame.channel.iterator();
        }
        frame.label &= Integer.MAX_VALUE;
        while (frame.source.hasNext()) {
            frame.label = 1;
            if (frame.target.emit(frame.source.next(), frame) == ContinuationBase.SUSPENDED) {
                return ContinuationBase.SUSPENDED;
            }
        }
        if (frame.finished) {
            frame.channel.cancel(null);
        }
        return kotlin.Unit.INSTANCE;
    }
}
