/*
 * Parcelable holding three ints named major, minor and patch, a start and end time, a title, a
 * label, a priority and a count. writeToParcel tags each value with a field number inside one
 * header block, and CREATOR rebuilds instances.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableInfo extends ParcelableBase {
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
        // The position returned here must be passed to finishHeader after the last field has been
        // written.
        int start = ParcelWriter.beginHeader(parcel, 20293);
        // Each fixed-size field gets a header with its number and byte size, 4 for an int and 8
        // for a long, followed by the value itself.
        ParcelWriter.writeFieldHeader(parcel, 1, 4);
        parcel.writeInt(this.major);
        ParcelWriter.writeFieldHeader(parcel, 2, 4);
        parcel.writeInt(this.minor);
        ParcelWriter.writeFieldHeader(parcel, 3, 4);
        parcel.writeInt(this.patch);
        ParcelWriter.writeFieldHeader(parcel, 4, 8);
        parcel.writeLong(this.startTime);
        ParcelWriter.writeFieldHeader(parcel, 5, 8);
        parcel.writeLong(this.endTime);
        // Strings pass their field number to writeString instead of a separate writeFieldHeader
        // call.
        ParcelWriter.writeString(parcel, 6, this.title);
        ParcelWriter.writeString(parcel, 7, this.label);
        // Field numbers run 1 to 9 in this order and identify each value in the parcel, so
        // existing numbers must stay as they are when fields are added.
        ParcelWriter.writeFieldHeader(parcel, 8, 4);
        parcel.writeInt(this.priority);
        ParcelWriter.writeFieldHeader(parcel, 9, 4);
        parcel.writeInt(this.count);
        ParcelWriter.finishHeader(parcel, start);
    }
}
