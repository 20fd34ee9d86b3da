package unnamed;

import java.io.File;
import java.util.List;

/**
 * Deletes the bundle directories an exam-asset cancel (kind 0), release (kind 1) or close
 * (kind 2) took from the cache, off the main thread.
 */
public final class AssetTask implements Runnable {
    public final ExamAssetsSession session;
    public final List<File> files;
    public final int kind;

    public AssetTask(ExamAssetsSession session, List<File> files, int kind) {
        this.session = session;
        this.files = files;
        this.kind = kind;
    }

    @Override
    public void run() {
        session.cache.deleteFiles(files);
    }
}
