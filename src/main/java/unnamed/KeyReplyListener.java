/*
 * Turns the framework's reply to a key event into a handled flag for the callback. A null or empty
 * reply counts as unhandled; otherwise the first byte decides, with non-zero meaning handled.
 */
package unnamed;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class KeyReplyListener implements BinaryReplyCallback {

    public final KeyEventCallback callback;

    public KeyReplyListener(KeyEventCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onReply(ByteBuffer byteBuffer) {
        boolean handled;
        if (byteBuffer == null) {
            Log.w("KeyEmbedderResponder", "A null reply was received when sending a key event to the framework.");
            handled = false;
        } else {
            ((Buffer) byteBuffer).rewind();
            handled = false;
            // The rewind above makes get() read byte 0 whatever position the buffer was left at;
            // an empty buffer is checked by capacity and never read.
            if (byteBuffer.capacity() != 0) {
                handled = byteBuffer.get() != 0;
            }
        }
        this.callback.onKeyHandled(handled);
    }
}
