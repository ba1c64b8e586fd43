/*
 * Shows one fan coil unit tab of a device and sends register writes to it. The device is looked up
 * in the user's device store by the id and child index passed in the arguments, and refreshChiller
 * reloads it from that store on every call. Two result contracts are registered, one for
 * DialogModeTemp and one for DialogModeHC, and the value picked in each dialog becomes a
 * sendCommand call. sendCommand keeps one blocking progress dialog up while a Base64 JSON command
 * is sent. On the answer it either stores the returned chiller state and redraws, or shows a
 * warning.
 */
package com.seldetra.smarthome.smarthome.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.navigation.fragment.NavHostFragment;

import com.seldetra.smarthome.smarthome.MainActivity;
import com.seldetra.smarthome.smarthome.MainApplication;
import com.seldetra.smarthome.smarthome.R;
import com.seldetra.smarthome.smarthome.dialogs.DialogModeHC;
import com.seldetra.smarthome.smarthome.dialogs.DialogModeTemp;
import com.seldetra.smarthome.smarthome.dialogs.DialogWarning;
import com.seldetra.smarthome.smarthome.models.SMV;
import com.seldetra.smarthome.smarthome.models.alarmpro.alarmpro;
import com.seldetra.smarthome.smarthome.models.alarmpro.chillerstate;
import com.seldetra.smarthome.smarthome.models.alarmpro.fcu;
import com.seldetra.smarthome.smarthome.models.commands.ApiExecuteStatus;
import com.seldetra.smarthome.smarthome.models.device;

import listeners.DeviceDataListener;
import com.android.volley.VolleyError;
import com.android.volley.NoConnectionError;
import app.net.UserApi;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Added in onViewCreated as a device update listener and as an active entry of the main activity,
 * and removed from both in onDestroyView.
 */
public class fcuTabFragment extends Fragment implements MainApplication.DeviceUpdateListener, DeviceDataListener {


    public static final int defaultWhat = 0;
    /**
     * Any message, whatever its what value, first redraws the owner from the store and then closes
     * its progress dialog, so the dialog stays up until the new state is drawn.
     */
    public class RefreshHandler extends Handler {
        public fcuTabFragment owner;
        public RefreshHandler(fcuTabFragment mOwner) {
            owner = mOwner;
        }
        @Override
        public void handleMessage(Message msg) {
            owner.refreshChiller();
            dismissProgress(owner);
        }
    }
    /**
     * Closes the owner's progress dialog on any message, without redrawing.
     */
    public class DismissHandler extends Handler {
        public fcuTabFragment owner;
        public DismissHandler(fcuTabFragment mOwner) {
            owner = mOwner;

        }
        @Override
        public void handleMessage(Message msg) {
            dismissProgress(owner);
        }
    }

    /**
     * At most one dialog is held here: sendCommand closes any earlier one before storing its own.
     */
    public ProgressDialog progressDialog;
    /**
     * Nulls the field after dismissing. The success and error paths may each call this more than
     * once per answer; the first call closes the dialog and later calls do nothing.
     */
    public static void dismissProgress(fcuTabFragment owner){
        if(owner.progressDialog!=null) {
            owner.progressDialog.dismiss();
            owner.progressDialog=null;
        }
    }

    /**
     * deviceId and childIndex come from the arguments in onViewCreated. device is reloaded by
     * deviceId on each refresh, so it can become null there.
     */
    public int deviceId,childIndex;
    public device device;



    /**
     * Result contracts must be registered before the fragment is created, so both dialogs are
     * hooked up in the constructor rather than at launch time.
     */
    public fcuTabFragment() {
        new RefreshHandler(this);
        new DismissHandler(this);

        // The input array is read as current, minimum and maximum temperature, in that order, so
        // it needs at least three entries.
        registerForActivityResult(new ActivityResultContract<Integer[], Integer>() {
            @Override
            public Intent createIntent(final Context context, final Integer[] input) {
                Intent intent=new Intent(getContext(), DialogModeTemp.class);
                intent.putExtra("current_temp",input[0]);
                intent.putExtra("min_temp",input[1]);
                intent.putExtra("max_temp",input[2]);

                return intent;
            }

            @Override
            public Integer parseResult(final int resultCode, final Intent intent) {
                // A cancelled dialog yields null, which the callback ignores. An OK result without
                // the extra yields -1.
                if(resultCode== Activity.RESULT_OK){
                    return intent.getIntExtra("result",-1);
                } else {
                    return null;
                }
            }
        }, new ActivityResultCallback<Integer>() {
            @Override
            public void onActivityResult(final Integer result) {
                // The chosen value goes in the low 8 bits of register 2 and a derived value in the
                // bits above, e.g. 22 with r1_mode 2 gives 24, 24<<8=6144, sent as 6166. For any
                // other r1_mode than 2 or 3 nothing is sent.
                if(result!= null) {
                    if(device.regstatus.chiller.r1_mode.intValue()==2) {
                        Integer cdt = result+2;
                        Integer ddt = result+(cdt<<8);
                        sendCommand(2,ddt,-1);

                    }
                    if(device.regstatus.chiller.r1_mode.intValue()==3) {
                        // With r1_mode 3 the upper part is the value minus 10: 22 gives 12,
                        // 12<<8=3072, sent as 3094.
                        Integer cdt = result-10;
                        Integer ddt = result+(cdt<<8);
                        sendCommand(2,ddt,-1);
                    }
                }
            }
        });
        registerForActivityResult(new ActivityResultContract<Integer, Integer>() {
            @Override
            public Intent createIntent(final Context context, final Integer input) {
                // The current mode is the only extra, and the mode picked comes back in result and
                // is written unchanged to register 1.
                Intent intent=new Intent(getContext(), DialogModeHC.class);
                intent.putExtra("current_mode",input);
                return intent;
            }

            @Override
            public Integer parseResult(final int resultCode, final Intent intent) {
                if(resultCode== Activity.RESULT_OK){
                    return intent.getIntExtra("result",-1);
                } else {
                    return null;
                }
            }
        }, new ActivityResultCallback<Integer>() {
            @Override
            public void onActivityResult(final Integer result) {
                if(result!= null) {

                    sendCommand(1,result,-1);
                }
            }
        });



    }

    /**
     * Writes val to register reg, with bit -1 from every caller here. The body is JSON such as
     * {"register":1, "value":3, "bit":-1}, UTF-8 encoded and Base64 without line breaks, sent
     * together with the device id.
     */
    public void sendCommand(int reg,int val,int bit){
        // A dialog left from an earlier command is closed first, so only the newest command shows
        // one.
        ProgressDialog progressDialog=this.progressDialog;
        if(progressDialog!=null){
            progressDialog.dismiss();
            this.progressDialog=null;
        }
        ProgressDialog pdialog = new ProgressDialog(getActivity(), R.style.NoTitleDialog);
        // Not cancelable: it closes on the answer, on an error or when the view is destroyed.
        pdialog.setCancelable(false);
        pdialog.setIndeterminate(true);
        pdialog.setMessage("Executing....");
        pdialog.show();
        progressDialog=pdialog;
        this.progressDialog=progressDialog;
        String base64action = String.format(
                "{\"register\":%s, \"value\":%s, \"bit\":%s}",
                String.valueOf(reg),
                String.valueOf(val),
                String.valueOf(bit)
        );
        base64action = Base64.encodeToString(base64action.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

        // Stores the send time in whole seconds, e.g. 12345 ms becomes 12.
        device.regstatus.last_event=System.currentTimeMillis()/1000L;
        // The callbacks run later, so they reach the fragment through self when closing the
        // dialog.
        final fcuTabFragment self=this;
        MainApplication.instance.apiClient.executeCommand(base64action, String.valueOf(device.id), new UserApi.SuccessCallback<ApiExecuteStatus>() {
            @Override
            public void onSuccess(final ApiExecuteStatus data) {
                ApiExecuteStatus status = (ApiExecuteStatus)data;
                dismissProgress(self);
                String reason=status.reason;
                // An ack holding CMD:ACK carries the new state. One that instead starts with { is
                // shown as an execution error.
                if(status.ack.contains("CMD:ACK")){
                    try {
                            // the device state is sent base64 encoded between square brackets
                            String state=status.ack.substring(status.ack.indexOf("[")+1,status.ack.indexOf("]"));
                            String decoded=null;
                            try{decoded=new String(Base64.decode(state,Base64.NO_WRAP));
                            }catch (Exception e) {e.printStackTrace();}
                            // Any exception in this block, from a missing closing bracket, bad
                            // Base64 or bad JSON, is caught below and leaves the shown state as it
                            // was.
                            JSONObject json = new JSONObject(decoded);
                        if(json.has("status")){
                            // A true status shows the error warning, yet a chiller object in the
                            // same answer is still applied below.
                            if(json.getBoolean("status")){

                                Intent intentdialog=new Intent(getContext(), DialogWarning.class);
                                intentdialog.putExtra("key",getContext().getString(R.string.dialog_device_exec_error));
                                dismissProgress(self);
                                startActivity(intentdialog);
                            }
                        }
                        // The "chiller" key gates the update and is the object read. If it is
                        // missing, the shown state is left as it is.
                        // Otherwise the store is updated before the redraw.
                        if(json.has("chiller")){
                            chillerstate chiller = chillerstate.fromJSON(json.getJSONObject("chiller"));
                            device.regstatus.chiller=chiller;
                            // refreshChiller reloads the device from this store by id, so without
                            // this write the redraw would show the old state.
                            MainApplication.instance.apiClient.currentUser.setDeviceById(device,device.id);
                            refreshChiller();
                        }
                    }catch (Exception ignored){}
                }else if(status.ack.startsWith("{")){
                    // The screen may be gone by the time the answer comes: then there is nothing to show.
                    if(getContext()==null) return;
                    Intent intentdialog=new Intent(getContext(), DialogWarning.class);
                    intentdialog.putExtra("key",getContext().getString(R.string.dialog_device_exec_error));
                    dismissProgress(self);
                    startActivity(intentdialog);}

            }
        }, new UserApi.ErrorCallback(){

                    // On any request error the device is reloaded through the application first.
                    // Then, if still attached, a warning tells a missing connection apart from any
                    // other error.
                    @Override
                    public void onError(final VolleyError error) {
                        dismissProgress(self);
                        MainApplication.instance.refreshDevice(device.id);

                            dismissProgress(self);
                            if(getContext()==null) return;
                            Intent intentdialog=new Intent(getContext(), DialogWarning.class);

                            if(error instanceof NoConnectionError){
                                intentdialog.putExtra("key",getContext().getString(R.string.dialog_no_internet));
                            }else{
                                intentdialog.putExtra("key",getContext().getString(R.string.dialog_global_error));
                            }

                            startActivity(intentdialog);

                    }



                });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // look up or create the activity scoped SMV view model
        device chillerDevice = new ViewModelProvider(requireActivity()).get(SMV.class).getChiller().getValue();


        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");

        }
    }


    /**
     * Closes a dialog still waiting for an answer and undoes both registrations from
     * onViewCreated, but the removal only happens while the main activity is set.
     */
    @Override
    public void onDestroyView() {

        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        final MainActivity main = MainApplication.instance.mainActivity;
        if(main!=null) {
            main.activeActivities.remove(this);
            MainApplication.instance.deviceUpdateListeners.remove(this);
        }

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rview = inflater.inflate(R.layout.fcu, container, false);




        return(rview);
    }



    /**
     * Needs a parent fragment with a navigation controller and a current destination that has a
     * label.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("label",NavHostFragment.findNavController(getParentFragment()).getCurrentDestination().getLabel().toString());
    }

    /**
     * Needs DEVICE_ID_PARAMETER and DEVICE_ID_PARAMETER_CHILD in the arguments, and a stored
     * device whose regstatus.tc has an entry at childIndex. Unlike refreshChiller, there is no
     * guard here for a missing device.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        deviceId = getArguments().getInt("DEVICE_ID_PARAMETER");
        childIndex= getArguments().getInt("DEVICE_ID_PARAMETER_CHILD");
        device = MainApplication.instance.apiClient.currentUser.getDeviceById(deviceId);
        fcu rv = device.regstatus.tc.get(childIndex).data;


        // The first draw comes before the listener registration, so the view is filled even if no
        // update ever arrives.
        this.refreshChiller();

        MainApplication.instance.deviceUpdateListeners.add(this);
        MainApplication.instance.mainActivity.activeActivities.add(this);

    }

    /**
     * Reloads the device from the store on every call rather than using the field, and returns
     * without drawing when the device, the context or regstatus is missing. Command answers,
     * update events and RefreshHandler all end here.
     */
    public final void refreshChiller() {
        device=MainApplication.instance.apiClient.currentUser.getDeviceById(deviceId);
        if(device==null)return;
        if(getContext()==null) return;


        alarmpro alarmpro=device.regstatus;
        if(alarmpro==null) {
            return;
        }
        chillerstate chi = alarmpro.chiller;


    }

    /**
     * The title comes from the device name. onViewCreated runs before this callback, so device is
     * already loaded.
     */
    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {

            String label = savedInstanceState.getString("label");

            MainApplication.instance.mainActivity.getSupportActionBar().setTitle(device.getDeviceName());
        }


    }

    /**
     * Any device event, whatever its type or flag, only asks the application to reload that
     * device.
     */
    @Override
    public void postEvent(final device device, final JSONObject event, final String type, final int flag) {
        MainApplication.instance.refreshDevice(device.id);
    }

    /**
     * The passed regstatus and id are not read: the redraw reloads this fragment's own device from
     * the store.
     */
    @Override
    public void onStateUpdated(final alarmpro regstatus, final int deviceId) {
        refreshChiller();
    }
}
