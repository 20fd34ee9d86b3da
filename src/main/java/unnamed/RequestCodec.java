/*
 * Writes a request's service id and calling package into one header-framed parcel block.
 */
package unnamed;

import android.os.Parcel;

/** Writes a GetServiceRequest in Play services' parcel format. */
public final class RequestCodec {
    public static void writeToParcel(GetServiceRequest request, Parcel out, int flags) {
        int start = ParcelWriter.beginHeader(out, 20293);
        ParcelWriter.writeFieldHeader(out, 1, 4);
        out.writeInt(request.serviceId);
        ParcelWriter.writeString(out, 2, request.callingPackage);
        // Closes the block at the start position beginHeader returned.
        ParcelWriter.finishHeader(out, start);
    }
}
