package unnamed;

import java.io.IOException;

/**
 * The connection MessengerIpcClient queues requests on. Play services' messaging service is not
 * part of this build, so each request fails as it does on a device without Play services.
 */
public final class MessageQueue {
    public final MessengerIpcClient client;

    public MessageQueue(MessengerIpcClient client) {
        this.client = client;
    }

    /** Takes the request; false would mean this connection is closed. */
    public boolean offer(MessengerRequest request) {
        request.completion.fail(new IOException("SERVICE_NOT_AVAILABLE"));
        return true;
    }
}
