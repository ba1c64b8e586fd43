package app.parcel;

import android.os.Parcelable;

/** Base of the parcelables written in the SafeParcel format; they hold no file descriptors. */
public abstract class BaseParcelable implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
