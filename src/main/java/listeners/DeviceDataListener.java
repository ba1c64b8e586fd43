package listeners;

import com.seldetra.smarthome.smarthome.models.device;

import org.json.JSONObject;

/** Told of a pushed device event: the device, the event, its type and the message priority. */
public interface DeviceDataListener {
    void postEvent(device d, JSONObject event, String type, int flag);
}
