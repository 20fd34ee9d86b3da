/*
 * A value is held as a field number plus a boxed Object, so one kind at a time is set, and each
 * setter replaces both. encode writes that single field in wire format, with the wire type chosen
 * by field number. parse reads tags until its sub-reader ends, and a later field replaces an
 * earlier one. The getters cast value without looking at field, so callers check getValueCase
 * first.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * One value in the preferences file: one of boolean (field 1), float (2), integer (3), long (4),
 * string (5), string set (6), double (7) or bytes (8).
 */
public final class PreferenceValue {
    /** The field that holds the value, or 0 when none does. */
    public int field;
    public Object value;

    public static MessageBuilder newBuilder() {
        return new MessageBuilder(new PreferenceValue());
    }

    /**
     * This is the only place field and value change, which keeps the two paired.
     */
    private static void set(PreferenceValue message, int field, Object value) {
        message.field = field;
        message.value = value;
    }

    public static void setBoolean(PreferenceValue message, boolean value) {
        set(message, 1, value);
    }

    public static void setFloat(PreferenceValue message, float value) {
        set(message, 2, value);
    }

    public static void setInteger(PreferenceValue message, int value) {
        set(message, 3, value);
    }

    public static void setLong(PreferenceValue message, long value) {
        set(message, 4, value);
    }

    public static void setString(PreferenceValue message, String value) {
        set(message, 5, value);
    }

    public static void setStringSet(PreferenceValue message, StringSet value) {
        set(message, 6, value);
    }

    public static void setDouble(PreferenceValue message, double value) {
        set(message, 7, value);
    }

    public static void setBytes(PreferenceValue message, ByteStringValue value) {
        set(message, 8, value);
    }

    /** The value case, stored as ordinal + 1: the field number, or 9 when no value is set. */
    public int getValueCase() {
        return field == 0 ? 9 : field;
    }

    public boolean getBoolean() {
        // Unboxing throws NullPointerException when no value is set, and ClassCastException when
        // another kind is set. The other getters behave the same way.
        return (Boolean) value;
    }

    public float getFloat() {
        return (Float) value;
    }

    public int getInteger() {
        return (Integer) value;
    }

    public long getLong() {
        return (Long) value;
    }

    public String getString() {
        return (String) value;
    }

    public StringSet getStringSet() {
        return (StringSet) value;
    }

    public double getDouble() {
        return (Double) value;
    }

    public ByteStringValue getBytes() {
        return (ByteStringValue) value;
    }

    byte[] encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        switch (field) {
            case 1:
            case 3:
            case 4:
                // Booleans, ints and longs share varint wire type 0. A boolean is written as 1 or
                // 0, and an int is sign-extended to long by longValue.
                OutputStreamEncoder.tag(out, field, 0);
                OutputStreamEncoder.varint(out, field == 1 ? ((Boolean) value ? 1 : 0) : ((Number) value).longValue());
                break;
            case 2:
                // A float is written with wire type 5 as the four bytes of its raw bits. A double
                // below uses wire type 1 and eight bytes.
                OutputStreamEncoder.tag(out, 2, 5);
                OutputStreamEncoder.fixed(out, Float.floatToIntBits((Float) value), 4);
                break;
            case 7:
                OutputStreamEncoder.tag(out, 7, 1);
                OutputStreamEncoder.fixed(out, Double.doubleToLongBits((Double) value), 8);
                break;
            case 5:
                OutputStreamEncoder.stringField(out, 5, (String) value);
                break;
            case 6:
                OutputStreamEncoder.bytesField(out, 6, ((StringSet) value).encode());
                break;
            case 8:
                OutputStreamEncoder.bytesField(out, 8, ((ByteStringValue) value).bytes);
                break;
            // With no value set (field 0), nothing is written, so the value encodes as empty
            // bytes. Parsing those bytes gives back a value with field 0.
            default:
                break;
        }
        return out.toByteArray();
    }

    static PreferenceValue parse(PreferenceMap.Reader in) throws ReadException {
        PreferenceValue message = new PreferenceValue();
        while (in.more()) {
            int tag = (int) in.varint();
            switch (tag) {
                // Whole tags are matched, field and wire type together, so a known field with an
                // unexpected wire type goes to skip instead of being misread.
                case 1 << 3:
                    set(message, 1, in.varint() != 0);
                    break;
                case 2 << 3 | 5:
                    set(message, 2, Float.intBitsToFloat((int) in.fixed(4)));
                    break;
                case 3 << 3:
                    set(message, 3, (int) in.varint());
                    break;
                case 4 << 3:
                    set(message, 4, in.varint());
                    break;
                case 5 << 3 | 2:
                    set(message, 5, in.string());
                    break;
                case 6 << 3 | 2:
                    set(message, 6, StringSet.parse(in.sub()));
                    break;
                case 7 << 3 | 1:
                    set(message, 7, Double.longBitsToDouble(in.fixed(8)));
                    break;
                case 8 << 3 | 2:
                    set(message, 8, new ByteStringValue(in.bytes()));
                    break;
                default:
                    in.skip(tag);
            }
        }
        return message;
    }
}
