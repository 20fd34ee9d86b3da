package unnamed;

/**
 * Escapes bytes for protobuf text format.
 */
public final class ByteEscapes {
    private ByteEscapes() {
    }

    /**
     * Printable ASCII stays, the C escapes are used for control characters, quotes and backslash,
     * and any other byte becomes a three-digit octal escape.
     */
    public static String escape(ByteStringValue value) {
        StringBuilder out = new StringBuilder(value.size());
        for (byte b : value.bytes) {
            switch (b) {
                case 0x07: out.append("\\a"); break;
                case '\b': out.append("\\b"); break;
                case '\f': out.append("\\f"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                case 0x0b: out.append("\\v"); break;
                case '\\': out.append("\\\\"); break;
                case '\'': out.append("\\'"); break;
                case '"': out.append("\\\""); break;
                default:
                    if (b >= 0x20 && b < 0x7f) {
                        out.append((char) b);
                    } else {
                        out.append('\\');
                        out.append((char) ('0' + ((b >>> 6) & 3)));
                        out.append((char) ('0' + ((b >>> 3) & 7)));
                        out.append((char) ('0' + (b & 7)));
                    }
            }
        }
        return out.toString();
    }
}
