package unnamed;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Ends a video pick on the main thread once the chosen video is open (TaskRunnable kind 19): the
 * stream is kept under its new token and the pick answered {token, bytes, name, mime}. A pick that
 * was cancelled or replaced meanwhile gets nothing, and its stream is closed.
 */
public final class VideoImportTask implements Runnable {
    public final VideoSelector owner;
    public final String request;
    public final StreamHandle handle;
    public final String token;
    public final FileHolder name;
    public final LongHolder size;

    public VideoImportTask(VideoSelector owner, String request, StreamHandle handle, String token, FileHolder name, LongHolder size) {
        this.owner = owner;
        this.request = request;
        this.handle = handle;
        this.token = token;
        this.name = name;
        this.size = size;
    }

    @Override
    public void run() {
        ResultCallback pending = owner.pickResult;
        if (owner.closed || pending == null || !Checks.areEqual(owner.pickRequest, request) || !owner.streams.isEmpty()) {
            try {
                handle.stream.close();
            } catch (IOException ignored) {
            }
            return;
        }
        owner.pickRequest = null;
        owner.pickResult = null;
        owner.streams.put(token, handle);
        Map<String, Object> picked = new HashMap<>();
        picked.put("token", token);
        picked.put("bytes", size.value);
        picked.put("name", name.value);
        picked.put("mime", "video/mp4");
        pending.success(picked);
    }
}
