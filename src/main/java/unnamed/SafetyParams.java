/*
 * Holds five integer and boolean settings and writes them to a Parcel as a header-framed record.
 * Each field is written as a numbered entry, and a creator is supplied for reading records back.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SafetyParams extends ParcelableBase {

    /**
     * The creator is shared with other types and is picked by the argument passed to
     * ParcelCreator.
     */
    public static final Parcelable.Creator<SafetyParams> CREATOR = new ParcelCreator(14);
    public final boolean flagOne;
    public final boolean flagTwo;
    public final int mode;
    public final int sizeCode;
    public final int version;

    public SafetyParams(int version, boolean flagOne, boolean flagTwo, int sizeCode, int mode) {
        this.version = version;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.sizeCode = sizeCode;
        this.mode = mode;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The position returned by beginHeader must be passed to finishHeader, so the header can
        // be completed after all fields are written.
        int start = ParcelWriter.beginHeader(out, 20293);
        // Each entry header gives the field number, from 1 to 5, and a 4-byte payload, and the
        // matching writeInt follows right after it.
        ParcelWriter.writeFieldHeader(out, 1, 4);
        out.writeInt(this.version);
        ParcelWriter.writeFieldHeader(out, 2, 4);
        // Booleans are stored as the ints 1 and 0, so each fits the same 4-byte field size.
        out.writeInt(this.flagOne ? 1 : 0);
        ParcelWriter.writeFieldHeader(out, 3, 4);
        out.writeInt(this.flagTwo ? 1 : 0);
        ParcelWriter.writeFieldHeader(out, 4, 4);
        out.writeInt(this.sizeCode);
        ParcelWriter.writeFieldHeader(out, 5, 4);
        out.writeInt(this.mode);
        ParcelWriter.finishHeader(out, start);
    }
}
