/*
 * Holds five immutable notification values and writes them to a Parcel as a framed block of
 * numbered fields; CREATOR, made by ParcelCreator(15), is the creator the platform uses for this
 * type.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class NotificationState extends ParcelableBase {
    public static final Parcelable.Creator<NotificationState> CREATOR = new ParcelCreator(15);
    public final int versionCode;
    public final String name;
    public final long timestampMillis;
    public final int count;
    public final boolean enabled;

    public NotificationState(int versionCode, String name, long timestampMillis, int count, boolean enabled) {
        this.versionCode = versionCode;
        this.name = name;
        this.timestampMillis = timestampMillis;
        this.count = count;
        this.enabled = enabled;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // Fields are numbered 1 to 5 in declaration order. Each fixed-width value gets a header
        // whose last argument matches its byte width, 4 for int and 8 for long, and the boolean is
        // written as the int 1 or 0.
        int start = ParcelWriter.beginHeader(out, 20293);
        ParcelWriter.writeFieldHeader(out, 1, 4);
        out.writeInt(this.versionCode);
        ParcelWriter.writeString(out, 2, this.name);
        ParcelWriter.writeFieldHeader(out, 3, 8);
        out.writeLong(this.timestampMillis);
        ParcelWriter.writeFieldHeader(out, 4, 4);
        out.writeInt(this.count);
        ParcelWriter.writeFieldHeader(out, 5, 4);
        out.writeInt(this.enabled ? 1 : 0);
        // finishHeader closes the block using the start position that beginHeader returned.
        ParcelWriter.finishHeader(out, start);
    }
}
