package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/** The sign-in response delivered to SignInCallbacks; its fields are not read here. */
public final class ResultPayload extends ParcelableBase {
    public static final Parcelable.Creator<ResultPayload> CREATOR = new ParcelCreator(4);

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelWriter.finishHeader(out, ParcelWriter.beginHeader(out, 20293));
    }
}
