/*
 * Backs the "rando/scoped_sync_store" method channel with files under a "scoped-sync-v1" folder in
 * the app's no-backup directory. The constructor resolves that folder and wires a SecureStore with
 * a directory maker, a key alias, a key loader and a file opener. It installs the channel handler
 * only after that. openFile and ensureDirectory check the paths before use and fail when a name,
 * folder or file does not pass.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AtomicFile;

import dev.rando.prototype.rando_student_app.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ScopedSyncStore {
    /**
     * Static, so every instance shares one background thread and submitted tasks run one at a time
     * in order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Context context;
    public final File rootDir;
    public volatile boolean closed;
    public final Handler mainHandler;
    public final MethodChannel channel;
    public final SecureStore secureStore;

    public ScopedSyncStore(MainActivity activity, BinaryMessenger messenger) {
        try {
            this.context = activity.getApplicationContext();
            File canonicalFile = this.context.getNoBackupFilesDir().getCanonicalFile();
            this.rootDir = new File(canonicalFile, "scoped-sync-v1");
            this.channel = new MethodChannel(messenger, "rando/scoped_sync_store");
            this.mainHandler = new Handler(Looper.getMainLooper());
            StoreTask directoryMaker = new StoreTask(19, this);
            String keyAlias = this.context.getPackageName() + ":scoped-sync:v1";
            AesKeyLoader keyLoader = new AesKeyLoader(1, this, ScopedSyncStore.class, "key", "key(Z)Ljavax/crypto/SecretKey;", 0, 0, 1);
            StoreTask fileOpener = new StoreTask(7, this);
            SecureStore secureStore = new SecureStore();
            secureStore.directoryMaker = directoryMaker;
            secureStore.keyAlias = keyAlias;
            secureStore.keyLoader = keyLoader;
            secureStore.fileOpener = fileOpener;
            this.secureStore = secureStore;
            // The handler is set last, so no channel call can reach this object before secureStore
            // is assigned.
            this.channel.setMethodCallHandler(new ChannelDispatcher(20, this));
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public static final AtomicFile openFile(ScopedSyncStore scopedSyncStore, String name) throws IOException {
        if (!FileNameValidator.INSTANCE.isValid(name)) {
            MultiService.throwIllegalArgumentMessage("Failed requirement.");
            return null;
        }
        // Passing false checks the folder without creating it.
        scopedSyncStore.ensureDirectory(false);
        // The main file is checked together with the backup and new-file siblings that
        // android.util.AtomicFile keeps beside it.
        File[] files = new File[3];
        File file = new File(scopedSyncStore.rootDir, name.concat(".v1"));
        files[0] = file;
        StringBuilder backupPath = new StringBuilder();
        backupPath.append(file.getPath());
        backupPath.append(".bak");
        files[1] = new File(backupPath.toString());
        StringBuilder newPath = new StringBuilder();
        newPath.append(file.getPath());
        newPath.append(".new");
        files[2] = new File(newPath.toString());
        for (File candidate : CollectionUtils.asList(files)) {
            // Each path's canonical and absolute forms must match, it must be absent or a regular
            // file, and its length must be at most 4194333 bytes; an absent file has length 0 and
            // passes.
            if (Checks.areEqual(candidate.getCanonicalFile(), candidate.getAbsoluteFile())) {
                if (!candidate.exists() || candidate.isFile()) {
                    if (candidate.length() <= 4194333) continue;
                    Assertions.fail("Check failed.");
                    return null;
                }
                Assertions.fail("Check failed.");
                return null;
            }
            Assertions.fail("Check failed.");
            return null;
        }
        return new AtomicFile(file);
    }

    public final void ensureDirectory(boolean create) throws IOException {
        File dir = this.rootDir;
        // The canonical form must match the absolute one. With create false a missing folder
        // passes, while create true requires the folder to exist already or to be made by mkdirs.
        // An existing non-directory fails either way.
        if (Checks.areEqual(dir.getCanonicalFile(), dir.getAbsoluteFile())) {
            if (!create || dir.isDirectory() || dir.mkdirs()) {
                if (!dir.exists() || dir.isDirectory()) {
                    return;
                }
                Assertions.fail("Check failed.");
                return;
            }
            Assertions.fail("Check failed.");
            return;
        }
        Assertions.fail("Check failed.");
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
