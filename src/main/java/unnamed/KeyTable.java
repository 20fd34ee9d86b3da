package unnamed;

/** ART profile format versions ("001\0" ... "015\0") by the API levels that read them. */
public final class KeyTable {
    public static final byte[] KEYS_API_24_25 = {'0', '0', '1', 0};
    public static final byte[] KEYS_API_26 = {'0', '0', '5', 0};
    public static final byte[] KEYS_API_27 = {'0', '0', '9', 0};
    public static final byte[] KEYS_API_28_30 = {'0', '1', '0', 0};
    public static final byte[] KEYS_API_31_34 = {'0', '1', '5', 0};

    private KeyTable() {
    }
}
