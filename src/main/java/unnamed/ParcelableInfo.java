package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableInfo extends ParcelBase {
    public static final Parcelable.Creator<ParcelableInfo> CREATOR = new ParcelCreator(9);
    public final int count;
    public final long endTime;
    public final String label;
    public final int major;
    public final int minor;
    public final int patch;
    public final int priority;
    public final long startTime;
    public final String title;

    public ParcelableInfo(int major, int minor, int patch, long startTime, long endTime, String title, String label, int priority, int count) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.startTime = startTime;
        this.endTime = endTime;
        this.title = title;
        this.label = label;
        this.priority = priority;
        this.count = count;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The position returned here must be passed to writeFooter after the last field has been
        // written.
        int beginObjectHeader = FileIdentity.writeHeader(parcel, 20293);
        // Each primitive field gets a tag with its id and byte size: 4 for an int, 8 for a long.
        // Ids 1 to 9 must stay in step with the CREATOR's reading side.
        FileIdentity.writeTag(parcel, 1, 4);
        parcel.writeInt(this.major);
        FileIdentity.writeTag(parcel, 2, 4);
        parcel.writeInt(this.minor);
        FileIdentity.writeTag(parcel, 3, 4);
        parcel.writeInt(this.patch);
        FileIdentity.writeTag(parcel, 4, 8);
        parcel.writeLong(this.startTime);
        FileIdentity.writeTag(parcel, 5, 8);
        parcel.writeLong(this.endTime);
        // Strings carry their own id through writeString and have no size tag here.
        FileIdentity.writeString(parcel, 6, this.title);
        FileIdentity.writeString(parcel, 7, this.label);
        FileIdentity.writeTag(parcel, 8, 4);
        parcel.writeInt(this.priority);
        FileIdentity.writeTag(parcel, 9, 4);
        parcel.writeInt(this.count);
        FileIdentity.writeFooter(parcel, beginObjectHeader);
    }
}
