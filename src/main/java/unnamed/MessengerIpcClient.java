/*
 * Process-wide client that queues MessengerRequest objects on a MessageQueue and replaces the
 * queue whenever the current one refuses a request. getInstance builds the single instance with a
 * one-thread scheduled executor. enqueue is synchronized, so swapping the queue and offering
 * requests do not interleave.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class MessengerIpcClient
{
    public static MessengerIpcClient instance;

    public final Object tag;

    public final Object executor;

    public int nextRequestId;

    public MessengerIpcClient(Context context, ScheduledExecutorService executor)
    {
        connection = new MessageQueue(this);
        nextRequestId = 1;
        this.executor = executor;
        tag = context.getApplicationContext();
    }

    public static synchronized MessengerIpcClient getInstance(Context context)
    {
        if (instance == null)
        {
            // unconfigurableScheduledExecutorService keeps callers from casting the executor back
            // and changing its pool settings.
            instance = new MessengerIpcClient(context, Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1, new DaemonThreadFactory("MessengerIpcClient"))));
        }
        return instance;
    }

    public String getTag()
    {
        // Returns null when tag holds a Context, which is the case after the first constructor.
        return tag instanceof String ? (String)tag : null;
    }

    public int getNextRequestId()
    {
        // Reads the counter without incrementing it.
        return nextRequestId;
    }

    public synchronized PendingTask enqueue(MessengerRequest request)
    {
        if (Log.isLoggable("MessengerIpcClient", Log.DEBUG))
        {
            Log.d("MessengerIpcClient", "Queueing ".concat(request.toString()));
        }
        // A refused offer swaps in a fresh queue; the result of offering to that new queue is not
        // checked.
        if (!((MessageQueue)connection).offer(request))
        {
            MessageQueue queue = new MessageQueue(this);
            connection = queue;
            queue.offer(request);
        }
        return request.completion.task;
    }

    public MessengerIpcClient(String tag, int nextRequestId, Binding executor)
    {
        // This constructor leaves connection null.
        this.tag = tag;
        this.nextRequestId = nextRequestId;
        this.executor = executor;
    }

    public Object connection;
}
