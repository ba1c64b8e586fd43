/*
 * Checks that parcelable log and wake lock events survive a round trip: each is written to a
 * Parcel, the position is rewound and the event is read back through its creator.
 */
package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import app.script.LogEvent;

import com.google.android.gms.common.stats.WakeLockEvent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParcelPartsTest {
    @Test
    public void logEventReadsBackWhatItWrites() {
        Bundle extras = new Bundle();
        extras.putString("k", "v");
        Parcel parcel = Parcel.obtain();
        // The null label checks that a null string field comes back as null rather than as empty
        // text.
        new LogEvent(1000L, 20L, true, "open", "door", null, extras, "app").writeToParcel(parcel, 0);
        // The position must be reset to 0 before reading. Otherwise the creator would start
        // reading at the end of the written data.
        parcel.setDataPosition(0);
        LogEvent read = LogEvent.CREATOR.createFromParcel(parcel);
        assertEquals(1000L, read.timestampMillis);
        assertEquals(20L, read.durationMillis);
        assertEquals(true, read.flagged);
        assertEquals("open", read.name);
        assertEquals("door", read.category);
        assertNull(read.label);
        assertEquals("v", read.extras.getString("k"));
        assertEquals("app", read.source);
    }

    @Test
    public void wakeLockEventCreatorReadsAWrittenEvent() {
        WakeLockEvent event = new WakeLockEvent(1000L, 7, "lock", 1, Arrays.asList("pkg"), "second", 50L, 2,
                "host", "code", 0.5f, 300L, "tag", true);
        Parcel parcel = Parcel.obtain();
        event.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The creator returns a plain object, hence the cast. Matching toString output compares
        // all printed fields of both events in one assertion.
        WakeLockEvent read = (WakeLockEvent) new WakeLockEventCreator().createFromParcel(parcel);
        assertEquals(1000L, read.getTimeMillis());
        assertEquals(event.toString(), read.toString());
    }
}
