/*
 * Record with final fields describing a logged event: a start time, a duration, a flag, several
 * strings and a Bundle of extras. writeToParcel serialises the fields in a fixed order under
 * numbered field headers inside one enclosing header, and CREATOR supplies the platform with the
 * matching reader.
 */
package app.script;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import app.context.ParcelWriter;
import app.parcel.BaseParcelable;

public final class LogEvent extends BaseParcelable {
    public final long timestampMillis;
    public final long durationMillis;
    public final boolean flagged;
    public final String name;
    public final String category;
    public final String label;
    public final Bundle extras;
    public final String source;

    public LogEvent(long timestampMillis, long durationMillis, boolean flagged, String name, String category, String label, Bundle extras, String source) {
        this.timestampMillis = timestampMillis;
        this.durationMillis = durationMillis;
        this.flagged = flagged;
        this.name = name;
        this.category = category;
        this.label = label;
        this.extras = extras;
        this.source = source;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The returned start position must be passed to finishHeader at the end, so the enclosing
        // header can be completed once every field is written.
        int headerStart = ParcelWriter.beginHeader(parcel, 20293);
        long timestampMillis = this.timestampMillis;
        // Primitive fields carry an explicit header with field id and byte size: 8 for each long
        // and 4 for the boolean, which is written as int 1 or 0.
        ParcelWriter.writeFieldHeader(parcel, 1, 8);
        parcel.writeLong(timestampMillis);
        long durationMillis = this.durationMillis;
        ParcelWriter.writeFieldHeader(parcel, 2, 8);
        parcel.writeLong(durationMillis);
        boolean flagged = this.flagged;
        ParcelWriter.writeFieldHeader(parcel, 3, 4);
        parcel.writeInt(flagged ? 1 : 0);
        ParcelWriter.writeString(parcel, 4, this.name, false);
        ParcelWriter.writeString(parcel, 5, this.category, false);
        ParcelWriter.writeString(parcel, 6, this.label, false);
        ParcelWriter.writeBundle(parcel, 7, this.extras, false);
        ParcelWriter.writeString(parcel, 8, this.source, false);
        ParcelWriter.finishHeader(parcel, headerStart);
    }

    public static final Parcelable.Creator<LogEvent> CREATOR = new LogEventCreator();
}
