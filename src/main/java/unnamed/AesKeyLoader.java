/*
 * Packages two behaviours behind one function object, chosen by the kind field set at
 * construction. Kind 0 passes the argument as a Throwable to the receiver's onCancelled and
 * returns Unit. Every other kind treats the argument as a create flag and returns an AES key from
 * the Android keystore under a fixed alias, generating one only when asked and when the alias is
 * unused.
 */
package unnamed;

import kotlin.Unit;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public final class AesKeyLoader extends FunctionReferenceBase implements DataUpdate {
    public final int kind;

    public AesKeyLoader(int arity, Object receiver, Class owner, String name, String signature, int flags, int extraFlags, int kind) {
        super(arity, receiver, owner, name, signature, flags, extraFlags);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        try {
            // Only 0 is matched explicitly; every other kind value takes the keystore path.
            switch (kind) {
                case 0: {
                    ((AbstractJob) this.receiver).onCancelled((Throwable) value);
                    return Unit.INSTANCE;
                }
                default: {
                    // value must be a non-null Boolean, or this line throws.
                    boolean create = (Boolean) value;
                    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                    SecretKey key = null;
                    // A KeyStore must be loaded, here with no parameter, before getKey or
                    // containsAlias may be called on it.
                    keyStore.load(null);
                    Key existing = keyStore.getKey("rando.scoped-sync.aes.v1", null);
                    // An entry under the alias that is not a SecretKey is never replaced: it falls
                    // through to the failure branch even when create is true.
                    if (existing instanceof SecretKey) {
                        key = (SecretKey) existing;
                    } else if (create && !keyStore.containsAlias("rando.scoped-sync.aes.v1")) {
                        // 3 = encrypt | decrypt
                        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                        keyGenerator.init(new KeyGenParameterSpec.Builder("rando.scoped-sync.aes.v1", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                                .setKeySize(256).setBlockModes("GCM").setEncryptionPaddings("NoPadding")
                                .setRandomizedEncryptionRequired(true).build());
                        key = keyGenerator.generateKey();
                        key.getClass();
                    } else {
                        Assertions.fail("Check failed.");
                    }
                    return key;
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes this cast a no-op, so the original checked exception propagates
        // without wrapping.
        throw (T) thrown;
    }

}
