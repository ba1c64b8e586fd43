/*
 * Rebuilds a WakeLockEvent from a safe-parcel encoded Parcel. createFromParcel reads the object
 * header to learn where the object ends. It then walks the field records one by one, handing each
 * record to the typed reader that matches its id, and passes the collected values to the
 * WakeLockEvent constructor. newArray supplies typed arrays when Parcelable arrays are
 * unmarshalled.
 */
package app.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.stats.WakeLockEvent;

import java.util.ArrayList;

public final class WakeLockEventCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Returns the absolute parcel position where this object's data ends. The loop below stops
        // there.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Each local starts at its type's default. A field id that never appears in the parcel
        // reaches the constructor as 0, 0.0f, false or null.
        long long2 = 0;
        int int5 = 0;
        long long8 = 0;
        long long16 = 0;
        String string17 = null;
        ArrayList<String> list6 = null;
        String string13 = null;
        String string12 = null;
        String string10 = null;
        String string4 = null;
        int int14 = 0;
        int int11 = 0;
        int int1 = 0;
        float float15 = 0.0f;
        boolean flag18 = false;
        // Each pass consumes one field: its header int, then the value. The reader uses the length
        // encoded in the header to find the value's extent.
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The low 16 bits of the header hold the field id.
            switch (0xffff & header) {
                case 1:
                    int1 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    long2 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 4:
                    string4 = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    int5 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 6:
                    list6 = SafeParcelReader.createStringList(parcel, header);
                    break;
                case 8:
                    long8 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 10:
                    string10 = SafeParcelReader.createString(parcel, header);
                    break;
                case 11:
                    int11 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 12:
                    string12 = SafeParcelReader.createString(parcel, header);
                    break;
                case 13:
                    string13 = SafeParcelReader.createString(parcel, header);
                    break;
                case 14:
                    int14 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 15:
                    float15 = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 16:
                    long16 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 17:
                    string17 = SafeParcelReader.createString(parcel, header);
                    break;
                case 18:
                    flag18 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                // Ids with no case here, such as 3, 7 or 9, are skipped by their encoded length.
                // Extra fields therefore don't derail the rest of the decoding.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws a parse exception unless the reads stopped exactly at the end position taken from
        // the header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments follow the constructor's order, not the field ids. For example, id 11 is the
        // second argument, id 4 the third and id 12 the sixth.
        return new WakeLockEvent(long2, int11, string4, int5, list6, string12, long8, int14, string10, string13, float15, long16, string17, flag18);
    }

    @Override
    public final Object[] newArray(int size) {
        // Elements start as null and are filled by the caller.
        return new WakeLockEvent[size];
    }
}
