/*
 * Parses canned server replies with the app's model classes, with no network or screen involved.
 * It checks that a device-list reply becomes a user whose devices get a type number from their
 * register block. It checks that booleans sent as numbers, quoted digits or quoted words read
 * correctly, and that timestamps come through unchanged as seconds. It also checks that a failed
 * command reply without an ack still yields a usable ack string.
 */
package com.seldetra.smarthome.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldetra.smarthome.smarthome.models.commands.ApiExecuteStatus;
import com.seldetra.smarthome.smarthome.models.user;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    @Test
    public void deviceListReplyParsesIntoTypedDevices() {
        // Booleans arrive in mixed forms: up as 1, statelocation as "0", r0_power as 1 and
        // r5_silent_mode as "true".
        String reply = "{\"state\":\"ok\",\"token\":\"t1\",\"balance\":12.5,\"devices\":["
                + "{\"id\":1,\"name\":\"Gate\",\"serialnumber\":\"SN1\",\"status\":1,\"regstatus\":{\"up\":1,"
                + "\"dv\":{\"dn\":\"Gate\",\"statelocation\":\"0\"},\"st\":{\"dtime\":1700,\"gpio1\":true},"
                + "\"io\":{\"o1\":{\"name\":\"Door\",\"on\":\"Open\",\"off\":\"Closed\"}}}},"
                + "{\"id\":2,\"name\":\"Chiller\",\"serialnumber\":\"SN2\",\"status\":1,\"regstatus\":{"
                + "\"chiller\":{\"r0_power\":1,\"r5_silent_mode\":\"true\",\"r1_mode\":2},\"last_event\":1800}}]}";
        user u = user.fromJSON(reply);
        assertEquals("ok", u.state);
        assertEquals(12.5f, u.balance, 0f);
        // The device with st and io blocks is typed 101, and the device with a chiller block is
        // typed 103.
        assertEquals(101, u.getDeviceById(1).getType());
        assertEquals(103, u.getDeviceById(2).getType());
        assertTrue(u.getDeviceById(1).regstatus.up);
        assertFalse(u.getDeviceById(1).regstatus.dv.statelocation);
        assertTrue(u.getDeviceById(2).regstatus.chiller.r0_power);
        assertTrue(u.getDeviceById(2).regstatus.chiller.r5_silent_mode);
        // For the chiller the last update comes from last_event, not from any dtime field.
        assertEquals(1800L, u.getDeviceById(2).getLastUpdateUnixStamp());
    }

    @Test
    public void currentUnixTimestampsAreReadToTheSecond() {
        // Both devices carry the same seconds value, one in dtime and one in last_event, and each
        // must come back as exactly that long.
        String reply = "{\"state\":\"ok\",\"devices\":["
                + "{\"id\":1,\"regstatus\":{\"st\":{\"dtime\":1765990123}}},"
                + "{\"id\":2,\"regstatus\":{\"chiller\":{\"r1_mode\":2},\"last_event\":1765990123}}]}";
        user u = user.fromJSON(reply);
        assertEquals(1765990123L, u.getDeviceById(1).getLastUpdateUnixStamp());
        assertEquals(1765990123L, u.getDeviceById(2).getLastUpdateUnixStamp());
    }

    @Test
    public void commandErrorReplyWithoutAckIsNotAcknowledged() {
        ApiExecuteStatus status = ApiExecuteStatus.fromJSON("{\"state\":\"fail\",\"reason\":\"offline\"}");
        assertFalse(status.execStateOk);
        // Even without an ack field, the parsed ack is a non-empty string starting with a brace
        // rather than null.
        assertTrue(status.ack.startsWith("{"));
    }
}
