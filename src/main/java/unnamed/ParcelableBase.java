package unnamed;

import android.os.Parcelable;

/** Base of the Play services parcelables, which write their fields with ParcelWriter. */
public abstract class ParcelableBase implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }
}
