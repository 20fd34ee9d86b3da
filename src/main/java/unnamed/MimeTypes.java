package unnamed;

/** Text helpers in Kotlin's style, and the media type of a Content-Type value. */
public final class MimeTypes {
    private MimeTypes() {
    }

    /** Whether text is empty or only whitespace. */
    public static boolean isBlank(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) {
                return false;
            }
        }
        return true;
    }

    public static boolean contains(String text, String part) {
        return text.contains(part);
    }

    /** The index of target in text from start on, or -1. */
    public static int indexOf(String text, String target, int start, boolean ignoreCase) {
        if (!ignoreCase) {
            return text.indexOf(target, start);
        }
        for (int i = Math.max(start, 0); i <= text.length() - target.length(); i++) {
            if (text.regionMatches(true, i, target, 0, target.length())) {
                return i;
            }
        }
        return -1;
    }

    /** The media type of a Content-Type value: the part before any ';', trimmed. */
    public static String mediaType(String contentType) {
        int end = contentType.indexOf(';');
        return (end < 0 ? contentType : contentType.substring(0, end)).trim();
    }
}
