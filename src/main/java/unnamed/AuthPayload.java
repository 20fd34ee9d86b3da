package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/** The account answer the sign-in service sends back; its fields are not read here. */
public final class AuthPayload extends ParcelableBase {
    public static final Parcelable.Creator<AuthPayload> CREATOR = new ParcelCreator(5);

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelWriter.finishHeader(out, ParcelWriter.beginHeader(out, 20293));
    }
}
