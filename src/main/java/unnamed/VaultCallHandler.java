package unnamed;

import dev.rando.prototype.rando_student_app.MainActivity;

/**
 * Call handler of a StorageSession vault channel. "read" answers the stored string or null,
 * "write" {value} stores a string of 1 to 4096 UTF-8 bytes and answers null. The work runs on the
 * shared vault executor and is answered on the main thread, unless the vault closed meanwhile.
 */
public final class VaultCallHandler implements ChannelCallHandler {
    public final StorageSession session;
    public final String errorCode;

    public VaultCallHandler(StorageSession session, boolean appAuth, MainActivity activity) {
        this.session = session;
        this.errorCode = appAuth ? "APP_AUTH_VAULT_UNAVAILABLE" : "SESSION_VAULT_UNAVAILABLE";
    }

    @Override
    public void onMethodCall(MethodCall call, ResultCallback result) {
        boolean read = call.method.equals("read");
        if (!read && !call.method.equals("write")) {
            result.notImplemented();
            return;
        }
        Object value = read ? null : call.argument("value");
        StorageSession.ioExecutor.execute(() -> {
            Object answer = null;
            Exception failure = null;
            try {
                if (session.closed) {
                    throw new IllegalStateException("Check failed.");
                }
                if (read) {
                    answer = session.read();
                } else {
                    if (!(value instanceof String)) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    session.write((String) value);
                }
            } catch (Exception e) {
                failure = e;
            }
            Object reply = answer;
            boolean failed = failure != null;
            session.mainThreadHandler.post(() -> {
                if (session.closed) {
                    return;
                }
                if (failed) {
                    result.error(errorCode, "Secure storage unavailable", null);
                } else {
                    result.success(reply);
                }
            });
        });
    }
}
