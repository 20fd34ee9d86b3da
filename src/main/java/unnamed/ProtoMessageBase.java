/*
 * Base for serializable messages: it holds a cached hash field and leaves schema-based size
 * computation and writing to a CodedWriter to subclasses.
 */
package unnamed;

import java.io.IOException;

public abstract class ProtoMessageBase {
    protected int memoizedHashCode;

    public abstract int getSerializedSize(ProtoSchema protoSchema);

    public abstract void writeTo(CodedWriter codedWriter) throws IOException;
}
