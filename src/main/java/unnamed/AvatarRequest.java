package unnamed;

import java.io.InputStream;

/**
 * One open avatar pick. cancelled and stream are shared with the thread that reads the image, so a
 * cancel can close the stream under it; result is cleared once it has been answered.
 */
public final class AvatarRequest {
    public final String id;
    public final int generation;
    public ResultCallback result;
    public volatile boolean cancelled;
    public volatile InputStream stream;
    public volatile Object activeTask;

    public AvatarRequest(String id, int generation, ResultCallback result) {
        this.id = id;
        this.generation = generation;
        this.result = result;
    }
}
