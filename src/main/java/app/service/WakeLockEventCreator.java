package app.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.stats.WakeLockEvent;

import java.util.ArrayList;

/**
 * Rebuilds a WakeLockEvent from its parcel form, where each field is found by its id rather than
 * by its position.
 */
public final class WakeLockEventCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Fields are read until the parcel position reaches end.
        int end = d3.b_2.m(parcel);
        // A field missing from the parcel keeps its default here: zero, null or false.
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
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The low 16 bits of the header hold the field id.
            switch (0xffff & header) {
                case 1:
                    int1 = d3.b_2.i(parcel, header);
                    break;
                case 2:
                    long2 = d3.b_2.j(parcel, header);
                    break;
                case 4:
                    string4 = d3.b_2.c(parcel, header);
                    break;
                case 5:
                    int5 = d3.b_2.i(parcel, header);
                    break;
                case 6:
                    list6 = d3.b_2.d(parcel, header);
                    break;
                case 8:
                    long8 = d3.b_2.j(parcel, header);
                    break;
                case 10:
                    string10 = d3.b_2.c(parcel, header);
                    break;
                case 11:
                    int11 = d3.b_2.i(parcel, header);
                    break;
                case 12:
                    string12 = d3.b_2.c(parcel, header);
                    break;
                case 13:
                    string13 = d3.b_2.c(parcel, header);
                    break;
                case 14:
                    int14 = d3.b_2.i(parcel, header);
                    break;
                // A float is 4 bytes, the size passed before the direct readFloat.
                case 15:
                    d3.b_2.n(parcel, header, 4);
                    float15 = parcel.readFloat();
                    break;
                case 16:
                    long16 = d3.b_2.j(parcel, header);
                    break;
                case 17:
                    string17 = d3.b_2.c(parcel, header);
                    break;
                case 18:
                    flag18 = d3.b_2.g(parcel, header);
                    break;
                // Ids with no case here go to the default branch rather than ending the read.
                default:
                    d3.b_2.l(parcel, header);
                    break;
            }
        }
        d3.b_2.f(parcel, end);
        // Argument order differs from field id order (id 11 is third, id 4 is fourth), so it must
        // follow the WakeLockEvent constructor, not the ids.
        return new WakeLockEvent(int1, long2, int11, string4, int5, list6, string12, long8, int14, string10, string13, float15, long16, string17, flag18);
    }

    @Override
    public final Object[] newArray(int size) {
        return new WakeLockEvent[size];
    }
}
