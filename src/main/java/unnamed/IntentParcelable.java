package unnamed;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class IntentParcelable extends SafeParcelable {

    public static final Parcelable.Creator<IntentParcelable> CREATOR = new ParcelableCreator(13);
    public final Intent intent;

    public IntentParcelable(Intent intent) {
        this.intent = intent;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Field 1 must be written between the begin and finish calls for the object header.
        int beginObjectHeader = FileIdentity.beginObjectHeader(parcel, 20293);
        FileIdentity.writeParcelable(parcel, 1, this.intent, i);
        FileIdentity.finishObjectHeader(parcel, beginObjectHeader);
    }
}
