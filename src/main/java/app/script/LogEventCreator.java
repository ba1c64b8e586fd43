/*
 * Reads a LogEvent back from a SafeParcel parcel: the object header gives the end offset, each
 * field header is dispatched on its id to the matching reader, and the event is built from what
 * was found.
 */
package app.script;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Rebuilds a LogEvent from the fields LogEvent.writeToParcel writes, found by their ids. */
public final class LogEventCreator implements Parcelable.Creator<LogEvent> {
    @Override
    public LogEvent createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // These are the values of fields absent from the parcel: strings and extras stay null,
        // numbers 0 and the flag false, as a writer that leaves out null fields expects.
        long timestampMillis = 0;
        long durationMillis = 0;
        boolean flagged = false;
        String name = null;
        String category = null;
        String label = null;
        Bundle extras = null;
        String source = null;
        // The loop stops at the end offset from the object header, not at the parcel's end, so
        // data after this object is left for whoever reads next.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    timestampMillis = SafeParcelReader.readLong(parcel, header);
                    break;
                case 2:
                    durationMillis = SafeParcelReader.readLong(parcel, header);
                    break;
                case 3:
                    flagged = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    name = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    category = SafeParcelReader.createString(parcel, header);
                    break;
                case 6:
                    label = SafeParcelReader.createString(parcel, header);
                    break;
                case 7:
                    extras = SafeParcelReader.createBundle(parcel, header);
                    break;
                case 8:
                    source = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    // Unknown ids are skipped by the size in their header, so a parcel carrying
                    // extra fields still reads.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws unless the position is exactly at the object's end, so a field whose size
        // disagrees with its data is reported rather than ignored.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new LogEvent(timestampMillis, durationMillis, flagged, name, category, label, extras, source);
    }

    @Override
    public LogEvent[] newArray(int size) {
        return new LogEvent[size];
    }
}
