/*
 * Calls to invoke are dispatched on kind. Kind 6 reads a Number and returns its low byte as hex.
 * Any other kind reads the argument as a Boolean create flag, then looks up or generates the
 * keystore key.
 */
package unnamed;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.Key;
import java.security.KeyStore;
import java.util.Locale;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Two small functions. Kind 5 returns the offline bundle store's AES-256-GCM key
 * "rando.exam-offline.aes.v1" from the Android Keystore, creating it only when invoked with
 * true. Kind 6 formats one byte as two lowercase hex digits.
 */
public final class PlayerFactoryArgs implements DataUpdate {
    public final int kind;
    public final Object target;

    public PlayerFactoryArgs(int kind) {
        this(kind, null);
    }

    public PlayerFactoryArgs(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object invoke(Object arg) {
        if (kind == 6) {
            // The & 0xff turns a negative byte into 0..255, so byte -1 gives "ff" rather than a
            // sign-extended value, and 10 gives "0a".
            return String.format(Locale.ROOT, "%02x", ((Number) arg).byteValue() & 0xff);
        }
        try {
            // Unboxing happens first, so a null or non-Boolean argument throws before the keystore
            // is touched.
            boolean create = (Boolean) arg;
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // An AndroidKeyStore instance must be loaded, with a null parameter, before it can be
            // queried.
            keyStore.load(null);
            Key key = keyStore.getKey("rando.exam-offline.aes.v1", null);
            // The instanceof test also rejects null, so a missing alias falls through to the
            // creation path.
            if (key instanceof SecretKey) {
                return key;
            }
            // A false flag gives an IllegalStateException instead of a new key, so a plain lookup
            // never creates one.
            if (!create) {
                throw new IllegalStateException("Check failed.");
            }
            KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            // The keystore supplies each IV.
            generator.init(new KeyGenParameterSpec.Builder("rando.exam-offline.aes.v1", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setKeySize(256)
                    .setBlockModes("GCM").setEncryptionPaddings("NoPadding").setRandomizedEncryptionRequired(true).build());
            return generator.generateKey();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
