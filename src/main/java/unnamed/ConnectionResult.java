/*
 * Describes a Play services connection outcome as one parcelable error code; RESULT_SUCCESS is a
 * shared instance for code 0, and writeToParcel puts that code in a header-framed block.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/** How connecting to a Play services service went: 0 is success, any other value an error code. */
public final class ConnectionResult extends ParcelableBase {
    /**
     * Rebuilds instances from a parcel; kind 1 of ParcelCreator selects this type.
     */
    public static final Parcelable.Creator<ConnectionResult> CREATOR = new ParcelCreator(1);
    public static final ConnectionResult RESULT_SUCCESS = new ConnectionResult(0);

    public final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int start = ParcelWriter.beginHeader(out, 20293);
        ParcelWriter.writeFieldHeader(out, 1, 4);
        out.writeInt(errorCode);
        // Closes the block opened at start, so it must follow every field write.
        ParcelWriter.finishHeader(out, start);
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
