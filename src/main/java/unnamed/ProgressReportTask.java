/*
 * Runnable that carries a snapshot of one bundle's download progress and later reports it to the
 * Dart side over the session's MethodChannel. It reads shared session state (the closed flag and
 * the cache's active bundle) only when it runs, not when it is created.
 */
package unnamed;

public final class ProgressReportTask implements Runnable {
    public final ExamAssetsSession owner;
    public final PreparedBundle bundle;
    public final String requestId;
    public final int completed;
    public final int total;
    public final long bytes;

    public ProgressReportTask(final ExamAssetsSession owner, final PreparedBundle bundle, final String requestId, final int completed, final int total, final long bytes) {
        this.owner = owner;
        this.bundle = bundle;
        this.requestId = requestId;
        this.completed = completed;
        this.total = total;
        this.bytes = bytes;
    }

    @Override
    public final void run() {
        // This runs later than construction, so it rechecks the session: nothing is sent once it
        // is disposed or this bundle is no longer the active one.
        final ExamAssetsSession owner = this.owner;
        final PreparedBundle bundle = this.bundle;
        final String requestId = this.requestId;
        final int completed = this.completed;
        final int total = this.total;
        final long bytes = this.bytes;
        if (!owner.closed) {
            if (owner.cache.isActive(bundle)) {
                final MethodChannel channel = owner.channel;
                // The four entries become the argument map, so the receiver looks up the fields by
                // the keys "requestId", "completed", "total" and "bytes".
                final KeyValuePair[] array = new KeyValuePair[4];
                array[0] = new KeyValuePair<String, String>("requestId", requestId);
                array[1] = new KeyValuePair<String, Integer>("completed", completed);
                array[2] = new KeyValuePair<String, Integer>("total", total);
                array[3] = new KeyValuePair<String, Long>("bytes", bytes);
                // Passing null as the result callback sends the call without waiting for any reply
                // or error.
                channel.invokeMethod("progress", MapUtils.mapOf(array), null);
            }
        }
    }
}
