package unnamed;

import java.lang.annotation.Annotation;

/**
 * A TagAnnotation value made in code, for a FieldDescriptor's properties.
 */
public final class TagAnnotationImpl implements TagAnnotation {
    private final int tag;

    public TagAnnotationImpl(int tag) {
        this.tag = tag;
    }

    @Override
    public int tag() {
        return tag;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return TagAnnotation.class;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TagAnnotation && ((TagAnnotation) obj).tag() == tag;
    }

    @Override
    public int hashCode() {
        // Annotation hash: 127 times the member name's hash, xor the value's hash.
        return (127 * "tag".hashCode()) ^ tag;
    }
}
