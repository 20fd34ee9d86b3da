/*
 * Stateless encoder, used through INSTANCE, that writes a TimeRange as two long fields named
 * startMs and endMs; their descriptors are built once in the static initializer.
 */
package unnamed;

import java.io.IOException;
import java.util.HashMap;

public final class TimeRangeEncoder implements ObjectEncoder {
    public static final TimeRangeEncoder INSTANCE = new TimeRangeEncoder();
    public static final FieldDescriptor startMsField;
    public static final FieldDescriptor endMsField;

    static {
        // The tag annotations attach field numbers 1 and 2 to startMs and endMs. Changing them
        // changes how already-encoded data is read.
        HashMap startMsProperties = ProtoUtil.mapOf(TagAnnotation.class, new TagAnnotationImpl(1));
        startMsField = new FieldDescriptor("startMs", ProtoUtil.unmodifiable(startMsProperties));
        HashMap endMsProperties = ProtoUtil.mapOf(TagAnnotation.class, new TagAnnotationImpl(2));
        endMsField = new FieldDescriptor("endMs", ProtoUtil.unmodifiable(endMsProperties));
    }

    @Override
    public final void encode(Object value, Object context) throws IOException {
        TimeRange timeRange = (TimeRange) value;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        // With JsonValueWriter as context, start 1000 and end 2000 become
        // "startMs":1000,"endMs":2000, and both are written even when zero; the caller supplies
        // the enclosing braces.
        objectEncoderContext.addLong(startMsField, timeRange.start);
        objectEncoderContext.addLong(endMsField, timeRange.end);
    }
}
