package unnamed;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Range playback's link to its owner for one token. Kind 0 reads bytes: it calls Dart's
 * "rangeRead {token, offset, length}" on the main thread and waits up to 15 s for the byte[]
 * reply. Kind 1 is the preview player's release hook: the owner forgets the range and the
 * released player.
 */
public final class RangeStatusCallback implements LongSupplier {
    public final VideoSelector owner;
    public final String token;
    public final int kind;
    private CountDownLatch pending;
    private boolean cancelled;

    public RangeStatusCallback(VideoSelector owner, String token, int kind) {
        this.owner = owner;
        this.token = token;
        this.kind = kind;
    }

    public final byte[] read(long offset, int length) throws IOException {
        CountDownLatch latch = new CountDownLatch(1);
        Object[] reply = new Object[1];
        synchronized (this) {
            if (cancelled) {
                throw new IOException("Range source closed");
            }
            pending = latch;
        }
        Map<String, Object> args = new HashMap<>();
        args.put("token", token);
        args.put("offset", offset);
        args.put("length", length);
        ResultCallback answer = new ResultCallback() {
            @Override
            public void success(Object result) {
                reply[0] = result;
                latch.countDown();
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                latch.countDown();
            }

            @Override
            public void notImplemented() {
                latch.countDown();
            }
        };
        owner.activity.runOnUiThread(() -> owner.channel.invokeMethod("rangeRead", args, answer));
        try {
            if (!latch.await(15, TimeUnit.SECONDS)) {
                throw new IOException("Range read timed out");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Range read interrupted");
        }
        synchronized (this) {
            pending = null;
            if (cancelled) {
                throw new IOException("Range source closed");
            }
        }
        if (!(reply[0] instanceof byte[])) {
            throw new IOException("Range bytes unavailable");
        }
        return (byte[]) reply[0];
    }

    /** Ends a waiting read at once; later reads fail. */
    public final synchronized void cancel() {
        cancelled = true;
        if (pending != null) {
            pending.countDown();
        }
    }

    @Override
    public Object invoke() {
        if (Checks.areEqual(owner.rangeToken, token)) {
            owner.rangeToken = null;
        }
        VideoPreviewPlayer player = owner.player;
        if (player != null && player.isReleased) {
            owner.player = null;
        }
        return null;
    }
}
