package unnamed;

/**
 * Schema for a message-set message. Only unknown fields are hashed, compared and sized here; the
 * extension-based operations throw.
 */
public final class MessageSetFieldSchema implements ProtoSchema {

    public final UnknownFieldConverter unknownFieldConverter;

    public final ExtensionHandler extensionHandler;

    public final ProtoMessageBase defaultInstance;

    public MessageSetFieldSchema(UnknownFieldConverter unknownFieldConverter, ExtensionHandler extensionHandler, ProtoMessageBase defaultInstance) {
        this.unknownFieldConverter = unknownFieldConverter;
        // getClass() acts as a null check, so a null handler throws NullPointerException before it
        // is stored.
        extensionHandler.getClass();
        this.extensionHandler = extensionHandler;
        this.defaultInstance = defaultInstance;
    }

    @Override
    public final int computeHashCode(GeneratedMessage generatedMessage) {
        this.unknownFieldConverter.getClass();
        return generatedMessage.unknownFields.hashCode();
    }

    @Override
    public final boolean equalsUnknownFields(GeneratedMessage generatedMessage, GeneratedMessage generatedMessage2) {
        this.unknownFieldConverter.getClass();
        if (!generatedMessage.unknownFields.equals(generatedMessage2.unknownFields)) {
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
    public final void mergeFields(Object obj, Object obj2) {
        SchemaHelpers.mergeUnknownFields(this.unknownFieldConverter, obj, obj2);
    }

    @Override
    public final void makeImmutable(Object obj) {
        this.unknownFieldConverter.getClass();
        UnknownFieldSet unknownFields = ((GeneratedMessage) obj).unknownFields;
        // The unknown fields are frozen before the unsupported call, so the flag is already
        // cleared when this throws. None of the methods ending in throw null ever return normally.
        if (unknownFields.isMutable) {
            unknownFields.isMutable = false;
        }
        this.extensionHandler.getClass();
        ProtoUtil.throwUnsupported(obj);
        throw null;
    }

    @Override
    public final void writeTo(Object obj, BinaryChannel binaryChannel) {
        this.extensionHandler.getClass();
        ProtoUtil.throwUnsupported(obj);
        throw null;
    }

    @Override
    public final void mergeFromStream(Object obj, CodedReader codedReader, ExtensionLookup extensionLookup) {
        this.unknownFieldConverter.getClass();
        UnknownFieldConverter.getMutableUnknownFields(obj);
        this.extensionHandler.getClass();
        obj.getClass();
        // Always ends in ClassCastException, after the mutable unknown fields have been fetched.
        throw new ClassCastException();
    }

    @Override
    public final int computeSerializedSize(GeneratedMessage generatedMessage) {
        this.unknownFieldConverter.getClass();
        UnknownFieldSet unknownFields = generatedMessage.unknownFields;
        // -1 means the size is not computed yet. The first result is cached in
        // memoizedSerializedSize and returned on later calls.
        int i = unknownFields.memoizedSerializedSize;
        if (i != -1) {
            return i;
        }
        int i2 = 0;
        for (int i3 = 0; i3 < unknownFields.count; i3++) {
            // The tag keeps the field number above three wire-type bits, e.g. tag 82 >>> 3 gives
            // field 10.
            int fieldNumber = unknownFields.tags[i3] >>> 3;
            ByteStringValue byteStringValue = (ByteStringValue) unknownFields.values[i3];
            // each field counts two tags of field 1, a tag of field 2, its field number and its bytes as field 3
            int tagSize1 = CodedWriter.computeTagSize(1) * 2;
            int tagSize2 = CodedWriter.computeTagSize(2);
            int itemSize = CodedWriter.computeUInt32SizeNoTag(fieldNumber) + tagSize2 + tagSize1;
            // Example: field 10 with a 5-byte value and one-byte tags gives 2 + 1 + 1 + (1 tag + 1
            // length + 5 bytes) = 11 bytes.
            i2 += CodedWriter.computeBytesSize(3, byteStringValue) + itemSize;
        }
        unknownFields.memoizedSerializedSize = i2;
        return i2;
    }

    @Override
    public final boolean isInitialized(Object obj) {
        this.extensionHandler.getClass();
        ProtoUtil.throwUnsupported(obj);
        throw null;
    }
}
