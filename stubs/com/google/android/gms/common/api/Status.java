/*
 * Stand-in for Play services' Status (com.google.android.gms.common.api.Status): a call's status
 * code, message and connection result.
 */
package com.google.android.gms.common.api;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ConnectionResult;
import unnamed.ParcelCreator;
import unnamed.ParcelWriter;
import unnamed.ParcelableBase;

public final class Status extends ParcelableBase {
    public static final Parcelable.Creator<Status> CREATOR = new ParcelCreator(2);

    /** The status code; 0 is success. */
    public final int statusCode;
    public final String message;
    /** The connection result behind the status, if any. */
    public final ConnectionResult connectionResult;

    public Status(int statusCode, String message, ConnectionResult connectionResult) {
        this.statusCode = statusCode;
        this.message = message;
        this.connectionResult = connectionResult;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int start = ParcelWriter.beginHeader(out, 20293);
        ParcelWriter.writeFieldHeader(out, 1, 4);
        out.writeInt(statusCode);
        ParcelWriter.writeString(out, 2, message);
        if (connectionResult != null) {
            ParcelWriter.writeFieldHeader(out, 3, 4);
            out.writeInt(connectionResult.errorCode);
        }
        ParcelWriter.finishHeader(out, start);
    }
}
