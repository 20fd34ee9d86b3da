package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/** The sign-in result the sign-in service sends back; its fields are not read here. */
public final class SignInResult extends ParcelableBase {
    public static final Parcelable.Creator<SignInResult> CREATOR = new ParcelCreator(3);

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelWriter.finishHeader(out, ParcelWriter.beginHeader(out, 20293));
    }
}
