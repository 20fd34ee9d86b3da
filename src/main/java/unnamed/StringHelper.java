package unnamed;

public abstract class StringHelper extends Longs {
    /**
     * Replaces every case-sensitive occurrence of target. When there is no match, text itself is
     * returned.
     */
    public static String replaceAll(String text, String target, String replacement) {
        int index = MimeTypes.indexOf(text, target, 0, false);
        if (index < 0) {
            return text;
        }
        int length = target.length();
        // an empty target still has to advance the search
        int step = 1;
        if (length >= 1) {
            step = length;
        }
        int sourceLength = text.length();
        int replacementLength = replacement.length();
        // The capacity is only an initial size and the builder grows as needed. It is negative
        // only on int overflow, which throws OutOfMemoryError.
        int capacity = (sourceLength - length) + replacementLength;
        if (capacity >= 0) {
            StringBuilder sb = new StringBuilder(capacity);
            int start = 0;
            do {
                sb.append(text, start, index);
                sb.append(replacement);
                start = index + length;
                // Stopping at the end of the string ends the loop when an empty target matches at
                // text.length().
                if (index >= text.length()) {
                    break;
                }
                index = MimeTypes.indexOf(text, target, index + step, false);
            } while (index > 0);
            sb.append(text, start, text.length());
            return sb.toString();
        }
        throw new OutOfMemoryError();
    }

    public static boolean startsWith(String text, String prefix) {
        text.getClass();
        return text.startsWith(prefix);
    }
}
