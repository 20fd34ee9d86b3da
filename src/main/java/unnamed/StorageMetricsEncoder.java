/*
 * Encodes a ValueHolder by writing its value as the single field described by a descriptor built
 * once when the class loads.
 */
package unnamed;

import java.io.IOException;
import java.util.HashMap;

public final class StorageMetricsEncoder implements ObjectEncoder {
    public static final FieldDescriptor STORAGE_METRICS_DESCRIPTOR;
    public static final StorageMetricsEncoder INSTANCE = new StorageMetricsEncoder();

    static {
        HashMap properties = ProtoUtil.mapOf(TagAnnotation.class, new TagAnnotationImpl(1));
        // The descriptor named "storageMetrics" carries a TagAnnotation with tag 1.
        STORAGE_METRICS_DESCRIPTOR = new FieldDescriptor("storageMetrics", ProtoUtil.unmodifiable(properties));
    }

    @Override
    public final void encode(Object value, Object context) throws IOException {
        // Any value that is not a ValueHolder fails here with ClassCastException.
        ValueHolder holder = (ValueHolder) value;
        ((ObjectEncoderContext) context).addObject(STORAGE_METRICS_DESCRIPTOR, holder.value);
    }
}
