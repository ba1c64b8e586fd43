package app.context;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Writes parcels in the SafeParcel format: every field starts with a header holding its id in the
 * low 16 bits and its size in the high 16 bits (or, for 0xffff, in the next int), so a reader
 * finds fields by id and skips unknown ones.
 */
public final class ParcelWriter {
    private ParcelWriter() {
    }

    /** Starts a block of unknown size under id; returns where its data starts, for finishHeader. */
    public static int beginHeader(Parcel parcel, int id) {
        parcel.writeInt(0xffff0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Writes back the size of the block that beginHeader started at headerStart. */
    public static void finishHeader(Parcel parcel, int headerStart) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(headerStart - 4);
        parcel.writeInt(end - headerStart);
        parcel.setDataPosition(end);
    }

    public static void writeFieldHeader(Parcel parcel, int id, int size) {
        if (size >= 0xffff) {
            parcel.writeInt(0xffff0000 | id);
            parcel.writeInt(size);
        } else {
            parcel.writeInt(size << 16 | id);
        }
    }

    /** A null value is written as an empty field when writeNull is set, else left out. */
    public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeFieldHeader(parcel, id, 0);
            }
            return;
        }
        int start = beginHeader(parcel, id);
        parcel.writeString(value);
        finishHeader(parcel, start);
    }

    public static void writeBundle(Parcel parcel, int id, Bundle value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                writeFieldHeader(parcel, id, 0);
            }
            return;
        }
        int start = beginHeader(parcel, id);
        parcel.writeBundle(value);
        finishHeader(parcel, start);
    }
}
