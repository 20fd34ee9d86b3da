package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * One value in the preferences file: one of boolean (field 1), float (2), integer (3), long (4),
 * string (5), string set (6), double (7) or bytes (8).
 */
public final class zy {
    /** The field that holds the value, or 0 when none does. */
    public int field;
    public Object value;

    public static on D() {
        return new on(new zy());
    }

    private static void set(zy message, int field, Object value) {
        message.field = field;
        message.value = value;
    }

    public static void q(zy message, boolean value) {
        set(message, 1, value);
    }

    public static void r(zy message, float value) {
        set(message, 2, value);
    }

    public static void s(zy message, int value) {
        set(message, 3, value);
    }

    public static void l(zy message, long value) {
        set(message, 4, value);
    }

    public static void m(zy message, String value) {
        set(message, 5, value);
    }

    public static void n(zy message, wy value) {
        set(message, 6, value);
    }

    public static void o(zy message, double value) {
        set(message, 7, value);
    }

    public static void p(zy message, ByteStringValue value) {
        set(message, 8, value);
    }

    /** The value case, stored as ordinal + 1: the field number, or 9 when no value is set. */
    public int C() {
        return field == 0 ? 9 : field;
    }

    public boolean t() {
        return (Boolean) value;
    }

    public float x() {
        return (Float) value;
    }

    public int y() {
        return (Integer) value;
    }

    public long z() {
        return (Long) value;
    }

    public String A() {
        return (String) value;
    }

    public wy B() {
        return (wy) value;
    }

    public double w() {
        return (Double) value;
    }

    public ByteStringValue u() {
        return (ByteStringValue) value;
    }

    byte[] encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        switch (field) {
            case 1:
            case 3:
            case 4:
                m8.tag(out, field, 0);
                m8.varint(out, field == 1 ? ((Boolean) value ? 1 : 0) : ((Number) value).longValue());
                break;
            case 2:
                m8.tag(out, 2, 5);
                m8.fixed(out, Float.floatToIntBits((Float) value), 4);
                break;
            case 7:
                m8.tag(out, 7, 1);
                m8.fixed(out, Double.doubleToLongBits((Double) value), 8);
                break;
            case 5:
                m8.stringField(out, 5, (String) value);
                break;
            case 6:
                m8.bytesField(out, 6, ((wy) value).encode());
                break;
            case 8:
                m8.bytesField(out, 8, ((ByteStringValue) value).bytes);
                break;
            default:
                break;
        }
        return out.toByteArray();
    }

    static zy parse(uy.Reader in) throws ReadException {
        zy message = new zy();
        while (in.more()) {
            int tag = (int) in.varint();
            switch (tag) {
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
                    set(message, 6, wy.parse(in.sub()));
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
