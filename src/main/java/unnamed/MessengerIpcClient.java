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

    public int state;

    public MessengerIpcClient(Context context, ScheduledExecutorService scheduledexecutorservice)
    {
        connection = new MessageQueue(this);
        state = 1;
        executor = scheduledexecutorservice;
        // Holding the application context keeps the singleton from retaining a shorter-lived
        // context.
        tag = context.getApplicationContext();
    }

    /**
     * Synchronized so only one instance is created. Contexts passed to later calls are ignored.
     */
    public static synchronized MessengerIpcClient getInstance(Context context)
    {
        if (instance == null)
        {
            // One worker thread named MessengerIpcClient. The unconfigurable wrapper stops callers
            // from changing the pool.
            instance = new MessengerIpcClient(context, Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1, new DaemonThreadFactory("MessengerIpcClient"))));
        }
        return instance;
    }

    public String getTag()
    {
        return tag instanceof String ? (String)tag : null;
    }

    public int getState()
    {
        return state;
    }

    public synchronized PendingTask enqueue(MessengerRequest messengerrequest)
    {
        if (Log.isLoggable("MessengerIpcClient", Log.DEBUG))
        {
            Log.d("MessengerIpcClient", "Queueing ".concat(messengerrequest.toString()));
        }
        // When the current queue refuses the request, a fresh queue replaces it and takes the
        // request. Both steps run under this object's lock.
        if (!((MessageQueue)connection).offer(messengerrequest))
        {
            MessageQueue messagequeue = new MessageQueue(this);
            connection = messagequeue;
            messagequeue.offer(messengerrequest);
        }
        return messengerrequest.completion.task;
    }

    public MessengerIpcClient(String tag, int state, Binding executor)
    {
        this.tag = tag;
        this.state = state;
        this.executor = executor;
    }

    public Object connection;
}
