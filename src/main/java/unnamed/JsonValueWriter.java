/*
 * Writes values as JSON through android.util.JsonWriter and acts as the context handed to
 * registered encoders, so they can add named fields or raw values back into the same stream.
 * encodeValue picks a form by type and recurses into arrays, collections and maps. It hands other
 * objects to an object encoder, a value encoder or the fallback, with both encoders looked up by
 * exact class. encodeField writes a name before each value and applies ignoreNullValues, and
 * finish flushes the result.
 */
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

public final class JsonValueWriter implements ObjectEncoderContext, ValueEncoderContext {
    public final JsonWriter writer;
    /**
     * Both encoder maps are keyed by the value's exact runtime class, so an encoder registered for
     * a superclass or interface is not found for a subclass.
     */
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
    public ObjectEncoderContext addObject(FieldDescriptor fieldDescriptor, Object value) throws IOException {
        // Routes through encodeField, so a null value is omitted or written as null according to
        // ignoreNullValues.
        encodeField(value, fieldDescriptor.name);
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
        // Primitive fields have no null case, so the name and value are always written, zero
        // included.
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

    public final JsonValueWriter encodeValue(Object value) throws IOException {
        JsonWriter jsonWriter = writer;
        if (value == null) {
            jsonWriter.nullValue();
            return this;
        }
        // Numbers are checked before any registered encoder, so a Number subclass is always
        // written as a plain number.
        if (value instanceof Number) {
            jsonWriter.value((Number) value);
            return this;
        }
        if (value.getClass().isArray()) {
            if (value instanceof byte[]) {
                // A byte[] becomes one Base64 string rather than an array of numbers. NO_WRAP
                // keeps the string free of line breaks.
                String encoded = Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
                ensureOpen();
                jsonWriter.value(encoded);
            } else {
                jsonWriter.beginArray();
                if (value instanceof int[]) {
                    for (int element : (int[]) value) {
                        jsonWriter.value(element);
                    }
                } else if (value instanceof long[]) {
                    for (long element : (long[]) value) {
                        ensureOpen();
                        jsonWriter.value(element);
                    }
                } else if (value instanceof double[]) {
                    for (double element : (double[]) value) {
                        jsonWriter.value(element);
                    }
                } else if (value instanceof boolean[]) {
                    for (boolean element : (boolean[]) value) {
                        jsonWriter.value(element);
                    }
                } else if (value instanceof Number[]) {
                    // Each element recurses through encodeValue, so a null element becomes JSON
                    // null and nested arrays or maps nest in the output.
                    for (Object number : (Number[]) value) {
                        encodeValue(number);
                    }
                } else {
                    for (Object element : (Object[]) value) {
                        encodeValue(element);
                    }
                }
                jsonWriter.endArray();
            }
        } else if (value instanceof Collection) {
            jsonWriter.beginArray();
            Iterator it = ((Collection) value).iterator();
            while (it.hasNext()) {
                encodeValue(it.next());
            }
            jsonWriter.endArray();
        } else if (value instanceof Map) {
            jsonWriter.beginObject();
            // Entries appear in the map's own iteration order. Each key must be a String; e.g. an
            // Integer key makes the cast fail, which surfaces as an EncodingException naming the
            // key and its class.
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) value).entrySet()) {
                Object key = entry.getKey();
                try {
                    encodeField(entry.getValue(), (String) key);
                } catch (ClassCastException e) {
                    throw new EncodingException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", key, key.getClass()), e);
                }
            }
            jsonWriter.endObject();
        } else {
            // An object encoder's output is wrapped in braces here, so the encoder itself writes
            // only names and values.
            ObjectEncoder objectEncoder = (ObjectEncoder) objectEncoders.get(value.getClass());
            if (objectEncoder != null) {
                jsonWriter.beginObject();
                objectEncoder.encode(value, this);
                jsonWriter.endObject();
            } else {
                // A value encoder writes a bare value with no braces, such as a string through
                // writeString.
                ValueEncoder valueEncoder = (ValueEncoder) valueEncoders.get(value.getClass());
                if (valueEncoder != null) {
                    valueEncoder.encode(value, this);
                } else if (value instanceof Enum) {
                    String name = ((Enum) value).name();
                    ensureOpen();
                    jsonWriter.value(name);
                } else {
                    // Anything left, such as an object of an unregistered class, goes to
                    // fallbackEncoder inside braces.
                    jsonWriter.beginObject();
                    fallbackEncoder.encode(value, this);
                    jsonWriter.endObject();
                }
            }
        }
        return this;
    }

    public final JsonValueWriter encodeField(Object value, String name) throws IOException {
        // With ignoreNullValues false a null becomes "name": null; with it true a null value
        // writes nothing, not even the name.
        if (!ignoreNullValues) {
            ensureOpen();
            writer.name(name);
            if (value == null) {
                writer.nullValue();
            } else {
                encodeValue(value);
            }
        } else if (value != null) {
            ensureOpen();
            writer.name(name);
            encodeValue(value);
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
