package unnamed;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Serializes values to JSON through android.util.JsonWriter. Encoders are looked up by the exact
 * runtime class, so a subclass does not pick up an encoder registered for its parent. The open
 * flag is final and set here; ensureOpen fails only when it is false.
 */
public final class JsonValueWriter implements ObjectEncoderContext, ValueEncoderContext {
    public final JsonWriter writer;
    public final Map objectEncoders;
    public final Map valueEncoders;
    public final ObjectEncoder fallbackEncoder;
    public final boolean ignoreNullValues;
    public final boolean open;

    public JsonValueWriter(BufferedWriter outputWriter, HashMap objectEncoders, HashMap valueEncoders, DefaultEncoder fallbackEncoder, boolean ignoreNullValues) {
        this.open = true;
        this.writer = new JsonWriter(outputWriter);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }

    @Override
    public ObjectEncoderContext addObject(FieldDescriptor fieldDescriptor, Object obj) throws IOException {
        // Goes through encodeField so a null object follows the ignoreNullValues rule like any
        // other field.
        encodeField(obj, fieldDescriptor.name);
        return this;
    }

    @Override
    public ValueEncoderContext writeString(String value) throws IOException {
        ensureOpen();
        writer.value(value);
        return this;
    }

    @Override
    public ValueEncoderContext writeBoolean(boolean value) throws IOException {
        ensureOpen();
        writer.value(value);
        return this;
    }

    @Override
    public ObjectEncoderContext addInt(FieldDescriptor fieldDescriptor, int value) throws IOException {
        // Primitive fields are always written, name then value, including zero, because
        // ignoreNullValues only applies to objects.
        String name = fieldDescriptor.name;
        ensureOpen();
        writer.name(name);
        ensureOpen();
        writer.value(value);
        return this;
    }

    @Override
    public ObjectEncoderContext addLong(FieldDescriptor fieldDescriptor, long value) throws IOException {
        String name = fieldDescriptor.name;
        ensureOpen();
        writer.name(name);
        ensureOpen();
        writer.value(value);
        return this;
    }

    /**
     * The order of checks matters: null and Number come first, then arrays, collections and maps,
     * and only then the class-based encoders.
     */
    public final JsonValueWriter encodeValue(Object obj) throws IOException {
        JsonWriter jsonWriter = writer;
        if (obj == null) {
            jsonWriter.nullValue();
            return this;
        }
        if (obj instanceof Number) {
            jsonWriter.value((Number) obj);
            return this;
        }
        if (obj.getClass().isArray()) {
            if (obj instanceof byte[]) {
                // A byte[] becomes one Base64 string rather than an array of numbers. NO_WRAP
                // keeps the string free of line breaks.
                String encodeToString = Base64.encodeToString((byte[]) obj, Base64.NO_WRAP);
                ensureOpen();
                jsonWriter.value(encodeToString);
            } else {
                jsonWriter.beginArray();
                if (obj instanceof int[]) {
                    for (int value : (int[]) obj) {
                        jsonWriter.value(value);
                    }
                } else if (obj instanceof long[]) {
                    for (long value : (long[]) obj) {
                        ensureOpen();
                        jsonWriter.value(value);
                    }
                } else if (obj instanceof double[]) {
                    for (double value : (double[]) obj) {
                        jsonWriter.value(value);
                    }
                } else if (obj instanceof boolean[]) {
                    for (boolean value : (boolean[]) obj) {
                        jsonWriter.value(value);
                    }
                } else if (obj instanceof Number[]) {
                    // Boxed elements recurse, so a null element is written as JSON null.
                    for (Object number : (Number[]) obj) {
                        encodeValue(number);
                    }
                } else {
                    // Any other array is treated as Object[], so nested arrays and objects recurse
                    // through encodeValue.
                    for (Object element : (Object[]) obj) {
                        encodeValue(element);
                    }
                }
                jsonWriter.endArray();
            }
        } else if (obj instanceof Collection) {
            jsonWriter.beginArray();
            Iterator it = ((Collection) obj).iterator();
            while (it.hasNext()) {
                encodeValue(it.next());
            }
            jsonWriter.endArray();
        } else if (obj instanceof Map) {
            jsonWriter.beginObject();
            // Map keys must be Strings. A non-String key fails the cast and is reported as an
            // EncodingException naming the key and its class.
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                Object key = entry.getKey();
                try {
                    encodeField(entry.getValue(), (String) key);
                } catch (ClassCastException e) {
                    throw new EncodingException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", key, key.getClass()), e);
                }
            }
            jsonWriter.endObject();
        } else {
            // An object encoder wins over a value encoder for the same class, and both win over
            // the enum name. Anything unmatched is wrapped in an object and handed to the
            // fallback.
            ObjectEncoder objectEncoder = (ObjectEncoder) objectEncoders.get(obj.getClass());
            if (objectEncoder != null) {
                jsonWriter.beginObject();
                objectEncoder.encode(obj, this);
                jsonWriter.endObject();
            } else {
                ValueEncoder valueEncoder = (ValueEncoder) valueEncoders.get(obj.getClass());
                if (valueEncoder != null) {
                    valueEncoder.encode(obj, this);
                } else if (obj instanceof Enum) {
                    String name = ((Enum) obj).name();
                    ensureOpen();
                    jsonWriter.value(name);
                } else {
                    jsonWriter.beginObject();
                    fallbackEncoder.encode(obj, this);
                    jsonWriter.endObject();
                }
            }
        }
        return this;
    }

    /**
     * With ignoreNullValues set, a null field is left out entirely, name included. Otherwise it is
     * written as name: null.
     */
    public final JsonValueWriter encodeField(Object obj, String name) throws IOException {
        if (!ignoreNullValues) {
            ensureOpen();
            writer.name(name);
            if (obj == null) {
                writer.nullValue();
            } else {
                encodeValue(obj);
            }
        } else if (obj != null) {
            ensureOpen();
            writer.name(name);
            encodeValue(obj);
        }
        return this;
    }

    /** Flushes what was written to the underlying writer; call it once the value is encoded. */
    public final void finish() throws IOException {
        ensureOpen();
        writer.flush();
    }

    public final void ensureOpen() {
        if (!open) {
            Assertions.fail("Parent context used since this context was created. Cannot use this context anymore.");
        }
    }
}
