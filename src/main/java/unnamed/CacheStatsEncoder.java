/*
 * Writes a CacheSizeStats value as two long fields, currentCacheSizeBytes with tag 1 and
 * maxCacheSizeBytes with tag 2. The field descriptors are built once at class load and shared by
 * the single INSTANCE.
 */
package unnamed;

import java.io.IOException;

public final class CacheStatsEncoder implements ObjectEncoder {
    public static final CacheStatsEncoder INSTANCE = new CacheStatsEncoder();
    public static final FieldDescriptor currentCacheSizeBytesField;
    public static final FieldDescriptor maxCacheSizeBytesField;

    static {
        currentCacheSizeBytesField = new FieldDescriptor("currentCacheSizeBytes", ProtoUtil.unmodifiable(ProtoUtil.mapOf(TagAnnotation.class, new TagAnnotationImpl(1))));
        maxCacheSizeBytesField = new FieldDescriptor("maxCacheSizeBytes", ProtoUtil.unmodifiable(ProtoUtil.mapOf(TagAnnotation.class, new TagAnnotationImpl(2))));
    }

    @Override
    public final void encode(Object value, Object context) throws IOException {
        // Both casts throw ClassCastException if the caller passes a different value or context
        // type.
        CacheSizeStats events = (CacheSizeStats) value;
        ObjectEncoderContext encoder = (ObjectEncoderContext) context;
        encoder.addLong(currentCacheSizeBytesField, events.currentCacheSizeBytes);
        encoder.addLong(maxCacheSizeBytesField, events.maxCacheSizeBytes);
    }
}
