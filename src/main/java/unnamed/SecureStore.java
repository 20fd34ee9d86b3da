package unnamed;

import android.util.AtomicFile;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONArray;

/**
 * The records of the scoped sync store. Each slot key maps to one file named by the SHA-256 of
 * [slot, origin, device]; it holds a version byte 1, a 12-byte IV and the AES-GCM ciphertext of
 * the value, with keyAlias + ":" + name as associated data. A record's revision is the SHA-256 of
 * its file. Callers hold AppUtils.vaultLock.
 */
public final class SecureStore {
    /** Makes the store's directory before a write. */
    public StoreTask directoryMaker;
    /** Associated-data prefix. */
    public String keyAlias;
    /** Boolean create -> SecretKey. */
    public DataUpdate keyLoader;
    /** File name -> checked AtomicFile. */
    public StoreTask fileOpener;

    public SyncRecord read(SyncSlotKey key) throws Exception {
        String name = fileName(key);
        AtomicFile file = (AtomicFile) fileOpener.invoke(name);
        byte[] stored;
        try {
            stored = file.readFully();
        } catch (FileNotFoundException e) {
            return new SyncRecord(null, null);
        }
        // 4 MiB of value at most, plus the version byte, IV and 16-byte tag.
        if (stored.length < 29 || stored.length > 4194333 || stored[0] != 1) {
            throw new IllegalStateException("Check failed.");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, (SecretKey) keyLoader.invoke(Boolean.FALSE), new GCMParameterSpec(128, stored, 1, 12));
        cipher.updateAAD((keyAlias + ":" + name).getBytes(StandardCharsets.UTF_8));
        byte[] plain = cipher.doFinal(stored, 13, stored.length - 13);
        return new SyncRecord(new String(plain, StandardCharsets.UTF_8), OfflineBundleStore.sha256Hex(stored));
    }

    /**
     * Stores value if the slot's revision is still expected (null for an empty slot) and answers
     * {revision}, the new revision; otherwise throws SyncConflictException.
     */
    public LinkedHashMap write(SyncSlotKey key, String expected, String value) throws Exception {
        if (!java.util.Objects.equals(read(key).revision, expected)) {
            throw new SyncConflictException();
        }
        byte[] plain = value.getBytes(StandardCharsets.UTF_8);
        if (plain.length > 4194304) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        String name = fileName(key);
        directoryMaker.invoke(null);
        AtomicFile file = (AtomicFile) fileOpener.invoke(name);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) keyLoader.invoke(Boolean.TRUE));
        cipher.updateAAD((keyAlias + ":" + name).getBytes(StandardCharsets.UTF_8));
        byte[] iv = cipher.getIV();
        if (iv.length != 12) {
            throw new IllegalStateException("Check failed.");
        }
        byte[] sealed = cipher.doFinal(plain);
        byte[] stored = new byte[13 + sealed.length];
        stored[0] = 1;
        System.arraycopy(iv, 0, stored, 1, 12);
        System.arraycopy(sealed, 0, stored, 13, sealed.length);
        FileOutputStream stream = file.startWrite();
        try {
            stream.write(stored);
            file.finishWrite(stream);
        } catch (Exception e) {
            file.failWrite(stream);
            throw e;
        }
        if (!Arrays.equals(file.readFully(), stored)) {
            throw new IllegalStateException("Check failed.");
        }
        LinkedHashMap result = new LinkedHashMap();
        result.put("revision", OfflineBundleStore.sha256Hex(stored));
        return result;
    }

    private static String fileName(SyncSlotKey key) throws Exception {
        for (String part : new String[]{key.slot, key.origin, key.device}) {
            if (part.isEmpty() || part.length() > 512) {
                throw new IllegalArgumentException("Failed requirement.");
            }
        }
        return OfflineBundleStore.sha256Hex(new JSONArray(Arrays.asList(key.slot, key.origin, key.device)).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Re-entered by CoroutineResumer when resumed: gives back the value it was resumed with. */
    public Object fetch(Continuation continuation) {
        CoroutineResumer frame = (CoroutineResumer) continuation;
        frame.label &= Integer.MAX_VALUE;
        return frame.result;
    }
}
