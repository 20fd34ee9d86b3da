/*
 * Encodes a SourceMetrics as field 1, the source name, and field 2, the dropped-event list.
 */
package unnamed;

import java.io.IOException;

public final class SourceMetricsEncoder implements ObjectEncoder {
    public static final SourceMetricsEncoder INSTANCE = new SourceMetricsEncoder();
    public static final FieldDescriptor LOG_SOURCE = FieldDescriptor.withTag("logSource", 1);
    public static final FieldDescriptor DROPPED = FieldDescriptor.withTag("logEventDropped", 2);

    @Override
    public void encode(Object value, Object context) throws IOException {
        // Anything other than a SourceMetrics fails this cast, and context must be an
        // ObjectEncoderContext.
        SourceMetrics metrics = (SourceMetrics) value;
        ((ObjectEncoderContext) context).addObject(LOG_SOURCE, metrics.logSource).addObject(DROPPED, metrics.droppedEvents);
    }
}
