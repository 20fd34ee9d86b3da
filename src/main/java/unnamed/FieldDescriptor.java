package unnamed;

import java.util.Collections;
import java.util.Map;

/**
 * A field's name and its properties, keyed by annotation type (such as its TagAnnotation).
 */
public final class FieldDescriptor {
    public final String name;
    public final Map properties;

    public FieldDescriptor(String name, Map properties) {
        this.name = name;
        this.properties = properties;
    }

    public static FieldDescriptor of(String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    /** A field carrying protobuf field number tag. */
    public static FieldDescriptor withTag(String name, int tag) {
        return new FieldDescriptor(name, Collections.singletonMap(TagAnnotation.class, new TagAnnotationImpl(tag)));
    }
}
