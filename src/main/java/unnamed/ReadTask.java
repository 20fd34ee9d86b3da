package unnamed;

import java.io.EOFException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reads length bytes at offset of an open video for Dart's "read", off the main thread, without
 * moving the stream's position; the bytes are answered on the main thread (DispatchRunnable2
 * kind 4) if the stream is still open under its token.
 */
public final class ReadTask implements Runnable {
    public final VideoSelector owner;
    public final String token;
    public final StreamHandle handle;
    public final int length;
    public final long offset;
    public final ResultCallback result;

    public ReadTask(VideoSelector owner, String token, StreamHandle handle, int length, long offset, ResultCallback result) {
        this.owner = owner;
        this.token = token;
        this.handle = handle;
        this.length = length;
        this.offset = offset;
        this.result = result;
    }

    @Override
    public void run() {
        try {
            ByteBuffer buffer = ByteBuffer.allocate(length);
            FileChannel channel = handle.stream.getChannel();
            long position = offset;
            while (buffer.hasRemaining()) {
                int read = channel.read(buffer, position);
                if (read < 0) {
                    throw new EOFException();
                }
                position += read;
            }
            owner.activity.runOnUiThread(new DispatchRunnable2(owner, token, handle, result, buffer, 4));
        } catch (Exception e) {
            owner.activity.runOnUiThread(new ErrorReply(result, 1));
        }
    }
}
