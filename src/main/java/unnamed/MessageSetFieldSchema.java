/*
 * Schema for a message whose contents live entirely in its unknown field set, so hashing,
 * equality, merging and size all work on unknownFields. The size follows the message-set item
 * layout and is memoized on the set. Calls that involve extensions hand the message to
 * ProtoUtil.throwUnsupported: makeImmutable does so after freezing the unknown fields, and writeTo
 * and isInitialized do so directly. mergeFromStream ends by throwing ClassCastException.
 */
package unnamed;

public final class MessageSetFieldSchema implements ProtoSchema {

    public final UnknownFieldConverter unknownFieldConverter;

    public final ExtensionHandler extensionHandler;

    public final ProtoMessageBase defaultInstance;

    public MessageSetFieldSchema(UnknownFieldConverter unknownFieldConverter, ExtensionHandler extensionHandler, ProtoMessageBase defaultInstance) {
        this.unknownFieldConverter = unknownFieldConverter;
        // getClass makes a null extension handler fail here with NullPointerException.
        extensionHandler.getClass();
        this.extensionHandler = extensionHandler;
        this.defaultInstance = defaultInstance;
    }

    @Override
    public final int computeHashCode(GeneratedMessage message) {
        this.unknownFieldConverter.getClass();
        // Only unknown fields enter the hash, matching equalsUnknownFields, so messages that
        // compare equal hash alike.
        return message.unknownFields.hashCode();
    }

    @Override
    public final boolean equalsUnknownFields(GeneratedMessage message, GeneratedMessage other) {
        this.unknownFieldConverter.getClass();
        if (!message.unknownFields.equals(other.unknownFields)) {
            return false;
        }
        return true;
    }

    @Override
    public final GeneratedMessage newInstance() {
        ProtoMessageBase message = this.defaultInstance;
        if (message instanceof GeneratedMessage) {
            return ((GeneratedMessage) message).newInstance();
        }
        return ((MessageFactory) ((GeneratedMessage) message).invokeOperation(5)).newInstance();
    }

    @Override
    public final void mergeFields(Object message, Object other) {
        SchemaHelpers.mergeUnknownFields(this.unknownFieldConverter, message, other);
    }

    @Override
    public final void makeImmutable(Object message) {
        this.unknownFieldConverter.getClass();
        UnknownFieldSet unknownFields = ((GeneratedMessage) message).unknownFields;
        if (unknownFields.isMutable) {
            unknownFields.isMutable = false;
        }
        this.extensionHandler.getClass();
        ProtoUtil.throwUnsupported(message);
        // Reached only if throwUnsupported returns, and then raises NullPointerException.
        throw null;
    }

    @Override
    public final void writeTo(Object message, BinaryChannel writer) {
        this.extensionHandler.getClass();
        ProtoUtil.throwUnsupported(message);
        throw null;
    }

    @Override
    public final void mergeFromStream(Object message, CodedReader reader, ExtensionLookup extensions) {
        this.unknownFieldConverter.getClass();
        UnknownFieldConverter.getMutableUnknownFields(message);
        this.extensionHandler.getClass();
        message.getClass();
        throw new ClassCastException();
    }

    @Override
    public final int computeSerializedSize(GeneratedMessage message) {
        this.unknownFieldConverter.getClass();
        UnknownFieldSet unknownFields = message.unknownFields;
        int memoized = unknownFields.memoizedSerializedSize;
        // -1 marks a size not yet computed; any other value is returned without walking the fields
        // again.
        if (memoized != -1) {
            return memoized;
        }
        int size = 0;
        for (int index = 0; index < unknownFields.count; index++) {
            // The low three bits of a tag hold the wire type, so shifting them off leaves the
            // field number; for example, tag 802 gives 100.
            int fieldNumber = unknownFields.tags[index] >>> 3;
            ByteStringValue byteStringValue = (ByteStringValue) unknownFields.values[index];
            // each field counts two tags of field 1, a tag of field 2, its field number and its bytes as field 3
            int tagSize1 = CodedWriter.computeTagSize(1) * 2;
            int tagSize2 = CodedWriter.computeTagSize(2);
            int itemSize = CodedWriter.computeUInt32SizeNoTag(fieldNumber) + tagSize2 + tagSize1;
            size += CodedWriter.computeBytesSize(3, byteStringValue) + itemSize;
        }
        unknownFields.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public final boolean isInitialized(Object message) {
        this.extensionHandler.getClass();
        ProtoUtil.throwUnsupported(message);
        throw null;
    }
}
