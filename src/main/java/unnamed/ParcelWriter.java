package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes Play services' parcel format: each field (and the object around them) starts with an int
 * holding its id in the low 16 bits and its byte size in the high 16 bits; 0xFFFF there means the
 * size follows as the next int.
 */
public final class ParcelWriter {
    /** Starts a block of the given id whose size is set later; returns where its data starts. */
    public static int beginHeader(Parcel out, int id) {
        out.writeInt(0xFFFF0000 | id);
        out.writeInt(0);
        return out.dataPosition();
    }

    public static void writeFieldHeader(Parcel out, int id, int size) {
        out.writeInt((size << 16) | id);
    }

    /** Fills in the size of the block begun at start. */
    public static void finishHeader(Parcel out, int start) {
        int end = out.dataPosition();
        out.setDataPosition(start - 4);
        out.writeInt(end - start);
        out.setDataPosition(end);
    }

    /** A null value is left out. */
    public static void writeParcelable(Parcel out, int id, Parcelable value, int flags) {
        if (value != null) {
            int start = beginHeader(out, id);
            value.writeToParcel(out, flags);
            finishHeader(out, start);
        }
    }

    /** A null value is left out. */
    public static void writeString(Parcel out, int id, String value) {
        if (value != null) {
            int start = beginHeader(out, id);
            out.writeString(value);
            finishHeader(out, start);
        }
    }
}
