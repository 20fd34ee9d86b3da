/*
 * Keeps one encrypted string per vault in an AtomicFile under the no-backup directory and serves
 * it over a method channel whose handler is set at construction. write encrypts with AES-GCM under
 * an Android Keystore key and stores a version byte, the 12-byte IV and the ciphertext with its
 * tag. read checks sizes and layout before decrypting. Both hold the shared AppUtils.vaultLock and
 * feed the same associated data, which ties each file to its package and file name.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.AtomicFile;

import dev.rando.prototype.rando_student_app.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class StorageSession {
    /**
     * Static, so one single-thread executor is shared by every session.
     */
    public static final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    public final String keyAlias;
    public final byte[] associatedData;
    public final AtomicFile fileAccessor;
    public final MethodChannel channel;
    public final Handler mainThreadHandler;
    public volatile boolean closed;

    public StorageSession(MainActivity mainActivity, BinaryMessenger binaryMessenger, boolean appAuth) {
        // The appAuth flag selects separate alias, file and channel names, so the two vaults share
        // no key and no file.
        this.keyAlias = appAuth ? "rando.app.auth.aes.v1" : "rando.session.aes.v1";
        String fileName = appAuth ? "app-auth-device" : "account-session";
        this.fileAccessor = new AtomicFile(new File(mainActivity.getNoBackupFilesDir(), fileName.concat(".v1")));
        StringBuilder sb = new StringBuilder();
        sb.append(mainActivity.getPackageName());
        sb.append(":");
        sb.append(fileName);
        sb.append(":v1");
        // The associated data is package:fileName:v1, so a file moved to the other vault or to
        // another package fails the GCM tag check.
        this.associatedData = sb.toString().getBytes(ByteUtils.UTF_8);
        this.channel = new MethodChannel(binaryMessenger, appAuth ? "rando/app_auth_vault" : "rando/session_vault");
        this.mainThreadHandler = new Handler(Looper.getMainLooper());
        // The call handler is attached last, after every field it may reach is set.
        this.channel.setMethodCallHandler(new VaultCallHandler(this, appAuth, mainActivity));
    }

    /**
     * Only writes may create the key. A read with no key fails through Assertions.fail instead of minting
     * a key that could never open the existing file.
     */
    public final SecretKey getOrCreateKey(boolean create) throws IOException, InvalidAlgorithmParameterException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
            CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // AndroidKeyStore must be loaded, with a null parameter, before any lookup.
        keyStore.load(null);
        String alias = this.keyAlias;
        Key key = keyStore.getKey(alias, null);
        // A missing alias, or one that holds a non-secret key, falls through.
        if (key instanceof SecretKey) {
            return (SecretKey) key;
        }
        if (create) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            // Randomized encryption forbids caller-chosen IVs,
            // so write takes the IV the cipher generates.
            keyGenerator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setKeySize(256).setBlockModes(new String[]{"GCM"}).setEncryptionPaddings(new String[]{"NoPadding"}).setRandomizedEncryptionRequired(true).build());
            return keyGenerator.generateKey();
        }
        Assertions.fail("Check failed.");
        return null;
    }

    public final String read() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        synchronized (AppUtils.vaultLock) {
            // The base file, AtomicFile's .bak backup and its .new temp file are each capped at
            // 8192 bytes before anything is read.
            for (File file : (List<File>) CollectionUtils.listOf(new File[]{this.fileAccessor.getBaseFile(), new File(this.fileAccessor.getBaseFile().getPath() + ".bak"), new File(this.fileAccessor.getBaseFile().getPath() + ".new")})) {
                if (file.length() > 8192) {
                    throw new IllegalStateException("Check failed.");
                }
            }
            byte[] stored;
            try {
                stored = this.fileAccessor.readFully();
            } catch (FileNotFoundException e) {
                // A missing file yields null only when neither the base file nor its backup
                // exists; otherwise the error propagates.
                if (this.fileAccessor.getBaseFile().exists() || new File(this.fileAccessor.getBaseFile().getPath() + ".bak").exists()) {
                    throw e;
                }
                return null;
            }
            int length = stored.length;
            // Layout: version byte, 12-byte IV, ciphertext with tag
            if (30 > length || length >= 8193 || stored[0] != 1) {
                throw new IllegalStateException("Check failed.");
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Decrypts with a 128-bit tag, using bytes 1 to 12 as the IV.
            cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(false), new GCMParameterSpec(128, ByteArrays.copyOfRange(stored, 1, 13)));
            // The associated data must match what write fed in, or doFinal throws on the failed
            // tag check.
            cipher.updateAAD(this.associatedData);
            byte[] plaintext = cipher.doFinal(ByteArrays.copyOfRange(stored, 13, stored.length));
            int plaintextLength = plaintext.length;
            // Plaintext must be 1 to 4096 bytes, the same range write enforces.
            if (1 > plaintextLength || plaintextLength >= 4097) {
                throw new IllegalStateException("Check failed.");
            }
            return new String(plaintext, ByteUtils.UTF_8);
        }
    }

    public final void write(String value) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        synchronized (AppUtils.vaultLock) {
            // The limit counts UTF-8 bytes, not characters: 4096 ASCII characters pass, while 2049
            // two-byte characters make 4098 bytes and fail.
            byte[] bytes = value.getBytes(ByteUtils.UTF_8);
            int length = bytes.length;
            if (1 > length || length >= 4097) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is passed, so the keystore generates a fresh one for each
            // write.
            cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey(true));
            cipher.updateAAD(this.associatedData);
            // read uses fixed offsets, so the IV must be exactly 12 bytes.
            if (cipher.getIV().length != 12) {
                throw new IllegalStateException("Check failed.");
            }
            // The leading 1 is the version byte that read checks. An n-byte plaintext gives a file
            // of n plus 29 bytes, at most 4125.
            byte[] header = ByteArrays.concat(new byte[]{1}, cipher.getIV());
            byte[] ciphertext = cipher.doFinal(bytes);
            byte[] payload = ByteArrays.concat(header, ciphertext);
            // startWrite sits outside the try, so a failure to open the stream skips failWrite.
            // After that point, failWrite discards a partial write and finishWrite commits it.
            FileOutputStream stream = this.fileAccessor.startWrite();
            try {
                stream.write(payload);
                this.fileAccessor.finishWrite(stream);
            } catch (Exception e) {
                this.fileAccessor.failWrite(stream);
                throw e;
            }
            // The committed file is read back and compared, so a file that does not match the
            // payload byte for byte throws even after finishWrite succeeded.
            if (!Arrays.equals(this.fileAccessor.readFully(), payload)) {
                throw new IllegalStateException("Check failed.");
            }
        }
    }
}
