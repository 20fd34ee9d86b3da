package unnamed;

import java.io.IOException;
import java.util.HashMap;

public final class StorageMetricsEncoder implements uw {
    public static final ei STORAGE_METRICS_DESCRIPTOR;
    public static final StorageMetricsEncoder INSTANCE = new StorageMetricsEncoder();

    static {
        HashMap hashMap = ProtoUtil.mapOf(ProtoField.class, new ProtoFieldValue(1));
        // The descriptor named "storageMetrics" carries a ProtoField with value 1.
        STORAGE_METRICS_DESCRIPTOR = new ei("storageMetrics", ProtoUtil.unmodifiable(hashMap));
    }

    @Override
    public final void a(Object obj, Object context) throws IOException {
        ValueHolder holder = (ValueHolder) obj;
        ((vw) context).a(STORAGE_METRICS_DESCRIPTOR, holder.value);
    }
}
