/*
 * Handles incoming Firebase messages about device events. A notification payload is shown at once
 * as a system notification that opens MainActivity. For a data payload with stored credentials but
 * no session, the service only starts a login and drops the message. Otherwise it fetches the
 * device from getdevice and stores the reply on the cached user's device. loadEvents then counts
 * events per serial in stat_ preference files, merges the pushed device into the cache and
 * forwards it to MainActivity's listeners. In the background, loadEvents also posts a summary
 * notification.
 */
package com.seldetra.smarthome.smarthome.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.seldetra.smarthome.smarthome.MainActivity;
import com.seldetra.smarthome.smarthome.MainApplication;
import com.seldetra.smarthome.smarthome.R;
import com.seldetra.smarthome.smarthome.models.alarmpro.alarmpro;
import com.seldetra.smarthome.smarthome.models.commands.ApiGetDevice;
import com.seldetra.smarthome.smarthome.models.device;

import com.android.volley.VolleyError;

import api.ApiClient;
import api.DelegatingErrorCallback;
import api.DeviceCallback;

import app.net.UserApi;

import listeners.DeviceDataListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.firebase.messaging.RemoteMessage;

public class WiseHomeFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Application-wide preferences, set in onCreate; loadEvents reads the lock-screen visibility
     * switch from them.
     */
    public SharedPreferences prefs;
    /**
     * Posts the background summary notification; the direct notification in onMessageReceived goes
     * through NotificationManager instead.
     */
    public NotificationManagerCompat notifier;


    public static final int initialFlag = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        Context context = getApplicationContext();
        notifier = NotificationManagerCompat.from(context);

        // Relies on MainApplication.instance already existing; Android creates the Application
        // before any service.
        prefs = MainApplication.instance.preferences;
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // A message can carry both a notification and data, in which case both blocks below run.
        if (remoteMessage.getNotification() != null) {
            String messageBody = remoteMessage.getNotification().getBody();
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // FLAG_ONE_SHOT makes the pending intent usable only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Channels exist only from Android O on, as in loadEvents. Below that, channelId stays null.
            String channelId = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelId = "channel_wisehome_events";
                NotificationChannel channel = new NotificationChannel(channelId, "WiseHome device events", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("Event Notification from smart devices");
                channel.enableVibration(true);
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            }
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            notificationBuilder.setContentTitle("Firebase Cloud Messaging");
            notificationBuilder.setContentText(messageBody);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed id 0 makes each new notification payload replace the previous one instead
            // of stacking; summaries use a different id.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }

        // Data payloads drive the device update path; any value read below is null if the sender
        // left its key out.
        if (remoteMessage.getData().size() > 0) {
            boolean loggedIn = MainApplication.instance.session.isLoggedIn( );


            // getPriority gives the delivered priority, where RemoteMessage.PRIORITY_HIGH is 1;
            // the background summary is posted only for that value.
            int flag = remoteMessage.getPriority();
            String sn = remoteMessage.getData().get("sn");
            String id = remoteMessage.getData().get("id");
            String device = remoteMessage.getData().get("device");
            String event = remoteMessage.getData().get("event");
            String type = remoteMessage.getData().get("type");

            // Only this case returns early: the message is dropped, and a login is started only
            // when a network is up. A logged-out session without stored credentials goes on to the
            // request below.
            if (!MainApplication.instance.session.isLoggedIn() && !MainApplication.instance.session.getUsername().isEmpty() && !MainApplication.instance.session.getPassword().isEmpty()) {
                // not logged in, but credentials are stored
                boolean isConnected = false;
                ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                // getActiveNetworkInfo returns null when there is no active network, which counts
                // as not connected.
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

                if(isConnected)MainApplication.instance.login();
                return;
            }

            // device holds the device JSON text that loadEvents parses, so without it there is
            // nothing to process.
            if (device == null) {
                // device data is null
                return;
            }

            UserApi.SuccessCallback onSuccess = new UserApi.SuccessCallback( ) {
                @Override
                public void onSuccess(Object result) {
                    // Assumes DeviceCallback hands over an ApiGetDevice; its device field is null
                    // when the reply had no device.
                    ApiGetDevice apiResponse = (ApiGetDevice) result;

                    if (apiResponse.device != null) {
                        // Copies the fresh state onto the first cached device with the same id;
                        // with no match the list stays unchanged.
                        for (device d : MainApplication.instance.apiClient.currentUser.devices) {
                            if (d.id == apiResponse.id) {
                                d.regstatus = apiResponse.device;
                                String.valueOf(apiResponse.id);
                                break;
                            }
                        }
                    }
                    // Runs even when the reply had no device, passing null as devInfo; the device
                    // itself always comes from the message's JSON.
                    loadEvents(id, device, apiResponse.device, flag, sn, event, type);
                }
            };

            // A failed request is dropped with no count, no notification and no listener call.
            UserApi.ErrorCallback onError = new UserApi.ErrorCallback( ) {
                @Override
                public void onError(VolleyError error) {
                }
            };

            ApiClient apiClient = MainApplication.instance.apiClient;

            // Uses the stored token when the session store holds a non-empty one; otherwise the
            // token already on currentUser is sent.
            if(apiClient.sessionStore.isLoggedIn()){
                String token = apiClient.sessionStore.getToken();
                if(token!=null && !token.isEmpty())apiClient.currentUser.token = token;
            }

            HashMap<String, String> data = new HashMap<String, String>();
            data.put("user_token", apiClient.currentUser.token);
            data.put("device_id", id);

            // The request is asynchronous, so loadEvents runs later from the success callback,
            // after onMessageReceived has returned.
            apiClient.sendRequest("v1/user/api/getdevice", data,  new DeviceCallback(apiClient, onSuccess), new DelegatingErrorCallback(apiClient, onError));
        }
    }

    /**
     * Expects data_id to be a decimal integer, since Integer.valueOf throws on anything else. type
     * must be non-null, and data_device must be device JSON with a name key. Only the background
     * branch builds a summary, and it needs the name to go on.
     */
    private void loadEvents(String data_id, String  data_device, alarmpro devInfo, int flag, String sn, String _event, String type) {
        // One fixed id, so each summary replaces the last one rather than adding a new
        // notification.
        int notificationId = 888;

        if (MainApplication.instance.inForeground) {

            // ACTIVITY ACTIVO
            MainActivity mainActivity = MainApplication.instance.mainActivity;

            // Without MainActivity or its listener list, the event is dropped before any counting
            // or merging.
            if (mainActivity == null) return;
            if (mainActivity.activeActivities == null) return;


            // One preferences file per serial: serial AB12 gives stat_AB12, and a null serial
            // gives stat_null. The background branch later scans for files with this prefix.
            SharedPreferences stat = getSharedPreferences("stat_" + sn, Context.MODE_PRIVATE);

            // config_change events still update the device and the listeners but are not counted;
            // type must be present or equals throws.
            if (!type.equals("config_change")) {
                // SUMAR UN EVENTO A LOS PREF
                String name = null;

                // On a parse failure name stays null, and putString with null removes the name
                // key, so a later summary shows an empty name for this serial.
                try {
                    JSONObject json = new JSONObject(data_device);
                    name = json.getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int value = stat.getInt("count", 0);
                value++;

                SharedPreferences.Editor edit = stat.edit();
                edit.putInt("count", value);
                edit.putString("name", name);
                edit.putString("sn", sn);
                // commit writes synchronously, so a background summary that follows sees this
                // count.
                edit.commit();
            }

            // The pushed JSON supplies the device; regstatus comes from the getdevice reply and
            // may be null.
            device d = device.fromJSON(data_device);
            d.regstatus = devInfo;

            if (MainApplication.instance.apiClient != null) {
                if (MainApplication.instance.apiClient.currentUser != null) {
                    if (MainApplication.instance.apiClient.currentUser.devices != null) {
                        device old = MainApplication.instance.apiClient.currentUser.getDeviceById(Integer.valueOf(data_id));

                        long oldStamp = old.getLastUpdateUnixStamp();
                        String.valueOf(oldStamp);
                        String.valueOf(d.getLastUpdateUnixStamp());
                        // A pushed device replaces the cached one when its stamp is equal or
                        // newer. When it is older, only a stamp of 0 copies deviceStatus onto the
                        // cached entry. For example, cached 500 and pushed 480 leave the cache
                        // unchanged, while pushed 0 keeps the cached device but takes the new
                        // status.
                        if ( d.getLastUpdateUnixStamp() >= oldStamp) {
                            MainApplication.instance.apiClient.currentUser.setDeviceById(d,Integer.valueOf(data_id));
                        } else {
                            if (d.getLastUpdateUnixStamp() == 0) {
                                MainApplication.instance.apiClient.currentUser.getDeviceById(Integer.valueOf(data_id)).deviceStatus = d.deviceStatus;
                            }
                        }

                    }
                }
            }

            for (final DeviceDataListener key : MainApplication.instance.mainActivity.activeActivities) {
                if (key == null) continue;
                JSONObject event2 = null;

                try {
                    // The event JSON is parsed again for each listener; a missing or malformed
                    // event passes null.
                    event2 = new JSONObject(_event);
                } catch (Exception ignored) {
                }

                // postEvent receives the merged device, the parsed event, the type and the
                // priority value.
                key.postEvent(d, event2, type, flag);
            }
        } else {
            // Same per-serial file as in the foreground branch, so counts from both branches add
            // up.
            SharedPreferences stat = getSharedPreferences("stat_" + sn, Context.MODE_PRIVATE);

            String deviceName = null;
            // Only JSONException is caught here. If the name cannot be read, deviceName stays null
            // and the whole branch is skipped, including counting, merging and listener calls.
            try {
                JSONObject json = new JSONObject(data_device);
                deviceName = json.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (deviceName != null) {

                // ACTUALIZAR STAT
                int value = stat.getInt("count", 0);
                value++;

                SharedPreferences.Editor edit = stat.edit();
                edit.putInt("count", value);
                edit.putString("name", deviceName);
                edit.putString("sn", sn);
                edit.commit();

                ArrayList<String> deviceFiles = new ArrayList<String>();
                ArrayList<String> deviceNames = new ArrayList<String>();
                int countEvents = 0;
                int countDevices = 0;

                // Shared preferences are stored as name.xml files under the app's shared_prefs
                // directory, so listing it finds every stat_ file written so far.
                File f = new File(getApplicationInfo().dataDir + "/shared_prefs");
                if (f.exists() && f.isDirectory()) {
                    for (String file: f.list()) {
                        if (file.startsWith("stat_"))    {
                            // Cuts the file name at its first dot, so stat_AB12.xml gives
                            // stat_AB12, the name getSharedPreferences expects.
                            String statId = file.substring(0, file.indexOf(".")).replace(".xml", "").replace(".bak", "");
                            deviceFiles.add(statId);
                        }
                    }
                }


                String notifySubTitle = "";
                int addMore = 2;
                // Sums counts across every serial and lists each serial that has a positive count;
                // a zero count adds nothing.
                for (String statId: deviceFiles) {
                    SharedPreferences tmpStat = getSharedPreferences(statId, Context.MODE_PRIVATE);
                    value = tmpStat.getInt("count", 0);

                    if (value > 0) {
                        countDevices++;
                        countEvents += value;
                        deviceNames.add(tmpStat.getString("name", "")+" - "+String.valueOf(value)+" events");

                        // only the first two device names go into the subtitle
                        if (addMore > 0) {
                            notifySubTitle += (!notifySubTitle.isEmpty() ?" ," : "" )+tmpStat.getString("name", "")  ;
                            addMore--;
                        }
                    }
                }


                // Counts of 3 and 1 give "4 events from 2 devices"; one event from one device
                // drops both plural s.
                String notifyTitle = String.valueOf(countEvents) +
                        " event" + (countEvents != 1 ? "s" : "")
                        + " from " + String.valueOf(countDevices)+ " device"+(countDevices != 1 ? "s" : "");

                // 2 - addMore is how many names reached the subtitle, and the rest are summed up.
                // Five devices with events give "from A ,B +3 more".
                int countNotAdd = countDevices - (2 - addMore);

                String notifyBottomText = "from " + notifySubTitle + (countNotAdd > 0 ? " +"+String.valueOf(countNotAdd)+" more": "");


                // Only high-priority messages post the summary; counts are still saved for the
                // others.
                if (flag == 1)  {
                    boolean lockScreen=false;
                    // Defaults to false, so the summary is private on the lock screen unless the
                    // user switched this on.
                    if (prefs.getBoolean("pref_switch_notification_visibility",false)) {
                        lockScreen = true;
                    }

                    String myChannelId = null;
                    String description = "Event Notification from smart devices";

                    // Creating an existing channel again only updates its name and description.
                    // The lock-screen visibility set here takes effect only if this code creates
                    // the channel first; onMessageReceived creates the same id without it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        myChannelId = "channel_wisehome_events";
                        int importance = NotificationManager.IMPORTANCE_DEFAULT;
                        NotificationChannel mChannel = new NotificationChannel(myChannelId, "WiseHome device events", importance);
                        mChannel.setDescription(description);
                        mChannel.enableVibration(true);
                        mChannel.setLockscreenVisibility(lockScreen?Notification.VISIBILITY_PUBLIC : Notification.VISIBILITY_PRIVATE);

                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.createNotificationChannel(mChannel);
                    }

                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle( );
                    inboxStyle.setBigContentTitle(notifyTitle);
                    inboxStyle.setSummaryText("new events");

                    // The for loop has no braces, so it governs only the if statement that
                    // follows.
                    for(String s: deviceNames)

                    if (s != null) {
                        inboxStyle.addLine(s);
                    }

                    Intent resultIntent = new Intent(this, MainActivity.class);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

                    stackBuilder.addParentStack(MainActivity.class);
                    stackBuilder.addNextIntent(resultIntent);
                    // FLAG_UPDATE_CURRENT reuses a matching pending intent and refreshes its
                    // extras.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), myChannelId);
                    mBuilder.setStyle(inboxStyle);
                    mBuilder.setContentTitle(notifyTitle);
                    mBuilder.setContentText(notifyBottomText);
                    mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                    mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                            R.drawable.circle_background_pf_lock_screen));
                    mBuilder.setContentIntent(resultPendingIntent);
                    mBuilder.setDefaults(Notification.DEFAULT_ALL);
                    mBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                    // deviceNames.size() equals countDevices, the number of serials that have
                    // events.
                    mBuilder.setSubText(Integer.toString(deviceNames.size()));
                    mBuilder.setCategory(NotificationCompat.CATEGORY_EVENT);
                    mBuilder.setPriority(3);
                    mBuilder.setVisibility(lockScreen ? Notification.VISIBILITY_PUBLIC : Notification.VISIBILITY_PRIVATE);

                    Notification info = mBuilder.build();

                    notifier.notify(notificationId, info);
                }

                // Same merge rule as in the foreground branch.
                device d = device.fromJSON(data_device);
                d.regstatus = devInfo;

                if (MainApplication.instance.apiClient != null) {
                    if (MainApplication.instance.apiClient.currentUser != null) {
                        if (MainApplication.instance.apiClient.currentUser.devices != null) {
                            device old = MainApplication.instance.apiClient.currentUser.getDeviceById(Integer.valueOf(data_id));

                            long oldStamp = old.getLastUpdateUnixStamp();
                            String.valueOf(oldStamp);
                            String.valueOf(d.getLastUpdateUnixStamp());
                            if (d.getLastUpdateUnixStamp() >= oldStamp) {
                                MainApplication.instance.apiClient.currentUser.setDeviceById(d, Integer.valueOf(data_id));
                            } else {
                                if (d.getLastUpdateUnixStamp() == 0) {
                                    MainApplication.instance.apiClient.currentUser.getDeviceById(Integer.valueOf(data_id)).deviceStatus = d.deviceStatus;
                                }
                            }

                        }
                    }
                }

                // Listeners still get the event in the background when MainActivity and its
                // listener list exist; the summary has been posted by then.
                if (MainApplication.instance.mainActivity == null) return;
                if (MainApplication.instance.mainActivity.activeActivities == null) return;

                for (final DeviceDataListener key : MainApplication.instance.mainActivity.activeActivities) {

                    if (key != null) {
                        JSONObject event2 = null;

                        try {
                            event2 = new JSONObject(_event);
                        } catch (Exception ignored) {
                        }

                        key.postEvent(d, event2, type, flag);
                    }
                }
            }
        }
    }

    /**
     * A refreshed token is not sent anywhere from this service.
     */
    @Override
    public void onNewToken(String token) {
    }
}
