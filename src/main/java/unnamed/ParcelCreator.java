/*
 * Decodes a parcel written in the id-and-size field format into one result object, with kind
 * choosing the type. createFromParcel first reads every field into a ten-slot array indexed by
 * field id and then builds the object from fixed slots. Field order in the parcel therefore does
 * not matter, and a missing field reads as zero or null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

/**
 * Reads back what ParcelWriter wrote, for the type its kind names: 1 ConnectionResult, 2 Status,
 * 3 SignInResult, 4 ResultPayload, 5 AuthPayload, 6 GoogleSignInAccount, 9 ParcelableInfo, 13 IntentParcelable, 14
 * SafetyParams, 15 NotificationState. Fields it does not know are skipped.
 */
public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        Object[] v = new Object[10];
        int header = in.readInt();
        // When the header's top 16 bits are 0xFFFF, the next int holds the size; otherwise the top
        // half is the size itself, and end bounds the field loop.
        int size = header >>> 16 == 0xFFFF ? in.readInt() : header >>> 16;
        int end = in.dataPosition() + size;
        while (in.dataPosition() < end) {
            int field = in.readInt();
            int id = field & 0xFFFF;
            boolean sized = field >>> 16 == 0xFFFF;
            int fieldSize = sized ? in.readInt() : field >>> 16;
            int start = in.dataPosition();
            // Strings are the only fields written with a following size; ints take 4 bytes, longs 8.
            // Kind 13's one sized field is an Intent.
            Object value = sized ? (kind == 13 ? android.content.Intent.CREATOR.createFromParcel(in) : in.readString())
                    : fieldSize == 8 ? (Object) in.readLong() : (Object) in.readInt();
            // Ids of 10 or more are read and skipped but not kept.
            if (id < v.length) {
                v[id] = value;
            }
            // Jumping to start plus fieldSize keeps the loop aligned even if a read used a
            // different number of bytes than the field declared.
            in.setDataPosition(start + fieldSize);
        }
        // This leaves the parcel just past the object, ready for whatever is read next.
        in.setDataPosition(end);
        switch (kind) {
            case 1:
                return new ConnectionResult(intOrZero(v[1]));
            case 2:
                return new Status(intOrZero(v[1]), (String) v[2], v[3] == null ? null : new ConnectionResult(intOrZero(v[3])));
            case 3:
                return new SignInResult();
            case 4:
                return new ResultPayload();
            case 5:
                return new AuthPayload();
            case 6:
                return new GoogleSignInAccount();
            case 15:
                // The fifth int becomes a boolean that is true when it is nonzero.
                return new NotificationState(intOrZero(v[1]), (String) v[2], longOrZero(v[3]), intOrZero(v[4]), intOrZero(v[5]) != 0);
            case 13:
                return new IntentParcelable((android.content.Intent) v[1]);
            case 9:
                return new ParcelableInfo(intOrZero(v[1]), intOrZero(v[2]), intOrZero(v[3]), longOrZero(v[4]), longOrZero(v[5]), (String) v[6], (String) v[7], intOrZero(v[8]), intOrZero(v[9]));
            default:
                // Any kind not listed above, 14 among them, builds SafetyParams; slots 2 and 3
                // become booleans that are true when nonzero.
                return new SafetyParams(intOrZero(v[1]), intOrZero(v[2]) != 0, intOrZero(v[3]) != 0, intOrZero(v[4]), intOrZero(v[5]));
        }
    }

    static int intOrZero(Object value) {
        return value == null ? 0 : (Integer) value;
    }

    static long longOrZero(Object value) {
        return value == null ? 0L : (Long) value;
    }

    @Override
    public Object[] newArray(int size) {
        return new Object[size];
    }
}
