package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.AtomicFile;

import dev.rando.prototype.rando_student_app.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Owner of the "rando/exam_drafts" channel (ChannelDispatcher kind 9): encrypted exam drafts,
 * one AtomicFile per 64-hex slot under noBackupFilesDir/exam-drafts-v1. A file is a version
 * byte 1, a 12-byte IV and the AES-GCM ciphertext, with keyPrefix + slot as associated data. A
 * draft's revision is the SHA-256 of its file, so writes compare and swap on it. Once
 * closed is set, nothing is written or answered.
 */
public final class DraftStorage {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Pattern SLOT_FILE = Pattern.compile("^[a-f0-9]{64}\\.v1$");

    public final MethodChannel channel;
    public final File rootDir;
    public final String keyPrefix;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile boolean closed;

    public DraftStorage(MainActivity activity, BinaryMessenger messenger) {
        this.rootDir = new File(activity.getNoBackupFilesDir(), "exam-drafts-v1");
        this.keyPrefix = activity.getPackageName() + ":exam-drafts:v1:";
        this.channel = new MethodChannel(messenger, "rando/exam_drafts");
        this.channel.setMethodCallHandler(new ChannelDispatcher(9, this));
    }

    /** The AES-256-GCM key "rando.exam-drafts.aes.v1"; only writes may create it. */
    public static SecretKey secretKey(boolean create) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Key key = keyStore.getKey("rando.exam-drafts.aes.v1", null);
        if (key instanceof SecretKey) {
            return (SecretKey) key;
        }
        if (!create) {
            throw new IllegalStateException("Check failed.");
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder("rando.exam-drafts.aes.v1", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setKeySize(256)
                .setBlockModes("GCM").setEncryptionPaddings("NoPadding").setRandomizedEncryptionRequired(true).build());
        return generator.generateKey();
    }

    /** The stored draft as (value, revision), or null when the slot is empty. */
    public static KeyValuePair readEntry(AtomicFile file, byte[] aad) throws Exception {
        byte[] stored;
        try {
            stored = file.readFully();
        } catch (FileNotFoundException e) {
            return null;
        }
        // 131072 plaintext bytes at most, plus the version byte, IV and 16-byte tag.
        if (stored.length < 30 || stored.length > 131101 || stored[0] != 1) {
            throw new IllegalStateException("Check failed.");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey(false), new GCMParameterSpec(128, stored, 1, 12));
        cipher.updateAAD(aad);
        byte[] plain = cipher.doFinal(stored, 13, stored.length - 13);
        return new KeyValuePair(new String(plain, StandardCharsets.UTF_8), OfflineBundleStore.sha256Hex(stored));
    }

    /** The reply to a write: {revision}, the new revision of the slot. */
    public static LinkedHashMap writeResult(byte[] stored) throws Exception {
        LinkedHashMap result = new LinkedHashMap();
        result.put("revision", OfflineBundleStore.sha256Hex(stored));
        return result;
    }

    /**
     * At most 256 drafts and 16 MiB of stored drafts, counting the new file in place of the one it
     * replaces, and 16 MiB of free space beyond it.
     */
    public void ensureCapacity(AtomicFile target, int size) throws DraftStorageException {
        File base = target.getBaseFile();
        int count = base.exists() ? 0 : 1;
        long total = size;
        File[] files = rootDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (SLOT_FILE.matcher(file.getName()).matches() && !file.equals(base)) {
                    count++;
                    total += file.length();
                }
            }
        }
        if (count > 256) {
            throw new DraftStorageException("slots");
        }
        if (total > 16777216L) {
            throw new DraftStorageException("bytes");
        }
        if (rootDir.getUsableSpace() < size + 16777216L) {
            throw new DraftStorageException("disk_space");
        }
    }

}
