package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/** A file lock that keeps the app's processes from writing the installation state at once. */
public final class CrossProcessLock {
    public final RandomAccessFile file;
    public final FileLock lock;

    public CrossProcessLock(RandomAccessFile file, FileLock lock) {
        this.file = file;
        this.lock = lock;
    }

    /** Waits for the lock; null when the lock file cannot be used. */
    public static CrossProcessLock acquire(Context context) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(new File(context.getFilesDir(), "generatefid.lock"), "rw");
            return new CrossProcessLock(file, file.getChannel().lock());
        } catch (IOException | Error e) {
            Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e);
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }

    public void release() {
        try {
            lock.release();
            file.close();
        } catch (IOException e) {
            Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e);
        }
    }
}
