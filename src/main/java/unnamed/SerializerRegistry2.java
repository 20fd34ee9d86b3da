/*
 * Builds, once at class load, a shared encoder registry that maps each report type to its encoder,
 * with DEFAULT_ADAPTER as the fallback for other types.
 */
package unnamed;

import java.util.HashMap;

public abstract class SerializerRegistry2 {
    public static final BundleFileStore REGISTRY;

    static {
        HashMap encoders = new HashMap();
        HashMap valueEncoders = new HashMap();
        DefaultEncoder fallback = SerializerRegistry.DEFAULT_ADAPTER;
        // Each class put into encoders is removed from valueEncoders, so a type is never
        // registered in both maps.
        encoders.put(SerializerRegistry2.class, RegistryEncoder.INSTANCE);
        valueEncoders.remove(SerializerRegistry2.class);
        encoders.put(MetricsReport.class, MetricsReportEncoder.INSTANCE);
        valueEncoders.remove(MetricsReport.class);
        encoders.put(TimeRange.class, TimeRangeEncoder.INSTANCE);
        valueEncoders.remove(TimeRange.class);
        encoders.put(SourceMetrics.class, SourceMetricsEncoder.INSTANCE);
        valueEncoders.remove(SourceMetrics.class);
        encoders.put(DroppedEvents.class, DroppedEventsEncoder.INSTANCE);
        valueEncoders.remove(DroppedEvents.class);
        // ValueHolder uses StorageMetricsEncoder and CacheSizeStats uses CacheStatsEncoder. Keep these
        // pairs as they are.
        encoders.put(ValueHolder.class, StorageMetricsEncoder.INSTANCE);
        valueEncoders.remove(ValueHolder.class);
        encoders.put(CacheSizeStats.class, CacheStatsEncoder.INSTANCE);
        valueEncoders.remove(CacheSizeStats.class);
        // Both maps are copied into the registry, so the local maps are not shared with it.
        REGISTRY = new BundleFileStore(new HashMap(encoders), new HashMap(valueEncoders), fallback, 18);
    }
}
