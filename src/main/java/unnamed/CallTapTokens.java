package unnamed;

/** The token under which a stored call tap is handed out, and the check that a tap is the stored one. */
public final class CallTapTokens {
    private CallTapTokens() {
    }

    public static String encode(long expiresAt, String id, String action) {
        return expiresAt + ":" + id + ":" + action;
    }

    public static boolean matches(String storedId, String storedAction, String id, String action) {
        return storedId.equals(id) && storedAction.equals(action);
    }
}
