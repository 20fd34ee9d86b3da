/*
 * Writes each DroppedEvents as two fields, the count under tag 1 and the reason under tag 3. The
 * context passed in must be an ObjectEncoderContext, whose addLong result is chained into addInt.
 */
package unnamed;

import java.io.IOException;

public final class DroppedEventsEncoder implements ObjectEncoder {
    public static final DroppedEventsEncoder INSTANCE = new DroppedEventsEncoder();
    public static final FieldDescriptor COUNT = FieldDescriptor.withTag("eventsDroppedCount", 1);
    public static final FieldDescriptor REASON = FieldDescriptor.withTag("reason", 3);

    @Override
    public void encode(Object value, Object context) throws IOException {
        DroppedEvents events = (DroppedEvents) value;
        ((ObjectEncoderContext) context).addLong(COUNT, events.eventsDroppedCount).addInt(REASON, events.reason);
    }
}
