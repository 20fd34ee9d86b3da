package unnamed;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One staged exam-asset download. entries maps each asset path to its sealed file; the fields
 * other than the constructor's are guarded by the cache's lock.
 */
public final class PreparedBundle {
    public final long generation;
    public final String bundleId;
    public final String requestId;
    public final ExamPolicy policy;
    public final List assetPaths;
    public final File directory;
    public final LinkedHashMap entries = new LinkedHashMap();
    public long totalBytes;
    public boolean complete;
    /** The pinned exam end time, set by the first readAsset. */
    public Long pinnedEndsAt;
    public Long monotonicDeadline;

    public PreparedBundle(long generation, String bundleId, String requestId, ExamPolicy policy, List assetPaths, File directory) {
        this.generation = generation;
        this.bundleId = bundleId;
        this.requestId = requestId;
        this.policy = policy;
        this.assetPaths = assetPaths;
        this.directory = directory;
    }
}
