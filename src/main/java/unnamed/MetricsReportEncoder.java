/*
 * Encodes a MetricsReport by writing its four fields in order, as named objects tagged 1 to 4,
 * into an ObjectEncoderContext; the shared INSTANCE does this.
 */
package unnamed;

import java.io.IOException;

public final class MetricsReportEncoder implements ObjectEncoder {
    public static final MetricsReportEncoder INSTANCE = new MetricsReportEncoder();
    public static final FieldDescriptor WINDOW = FieldDescriptor.withTag("window", 1);
    public static final FieldDescriptor SOURCE_METRICS = FieldDescriptor.withTag("logSourceMetrics", 2);
    public static final FieldDescriptor GLOBAL_METRICS = FieldDescriptor.withTag("globalMetrics", 3);
    public static final FieldDescriptor APP_NAMESPACE = FieldDescriptor.withTag("appNamespace", 4);

    @Override
    public void encode(Object value, Object context) throws IOException {
        // The value must be a MetricsReport and the context an ObjectEncoderContext; anything else
        // fails with ClassCastException.
        MetricsReport report = (MetricsReport) value;
        ((ObjectEncoderContext) context).addObject(WINDOW, report.window)
                .addObject(SOURCE_METRICS, report.sourceMetrics)
                .addObject(GLOBAL_METRICS, report.globalMetrics)
                .addObject(APP_NAMESPACE, report.appNamespace);
    }
}
