/*
 * Turns Date values into UTC timestamp strings and hands them to the encoding context as strings.
 */
package unnamed;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes a Date as a UTC timestamp string, such as "2024-01-31T12:00:00.000Z".
 */
public final class DateEncoder implements ValueEncoder {
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    public DateEncoder() {
        // The pattern writes a literal Z, which is only true if the format runs in UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void encode(Object value, Object context) throws IOException {
        String text;
        // SimpleDateFormat is not thread-safe, so the one shared instance is locked per call.
        synchronized (format) {
            text = format.format((Date) value);
        }
        ((ValueEncoderContext) context).writeString(text);
    }
}
