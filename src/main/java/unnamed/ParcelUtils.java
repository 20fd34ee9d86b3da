package unnamed;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/** Reading helpers of the Play services binder calls. */
public final class ParcelUtils {
    /** A parcelable preceded by an int that is 0 for null. */
    public static Object readParcelable(Parcel in, Parcelable.Creator creator) {
        return in.readInt() == 0 ? null : creator.createFromParcel(in);
    }

    /** Fails when the call's data holds more than was read. */
    public static void validateEnd(Parcel in) {
        int left = in.dataAvail();
        if (left > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + left);
        }
    }
}
