/*
 * Callback that handles a ByteBuffer and can answer through the given BinaryReplyCallback.
 */
package unnamed;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

public interface ByteBufferHandler {
	public void onBuffer( ByteBuffer buffer, BinaryReplyCallback reply ) throws IOException, URISyntaxException;
}
