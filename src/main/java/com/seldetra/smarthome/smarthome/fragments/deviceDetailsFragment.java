/*
 * Shows one device's two inputs and two outputs and lets the user set both outputs in one command.
 * updateDeviceViews reloads the device by deviceId from the current user and redraws the labels,
 * colours, switches and connection icon. It runs when the view is created, on onStateUpdated, and
 * through refreshHandler on postEvent. The apply listener sends the switch states, shows a
 * progress dialog, and then either reports an error or waits for an acknowledgement that
 * refreshHandler or dismissHandler closes. progressDialog and pendingMessage are shared by the
 * handlers and the lifecycle methods, and outlive the view because the instance is retained.
 */
package com.seldetra.smarthome.smarthome.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.seldetra.smarthome.smarthome.MainApplication;
import com.seldetra.smarthome.smarthome.R;
import com.seldetra.smarthome.smarthome.dialogs.DialogWarning;
import com.seldetra.smarthome.smarthome.models.alarmpro.alarmpro;
import com.seldetra.smarthome.smarthome.models.commands.ApiExecuteStatus;
import com.seldetra.smarthome.smarthome.models.device;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import listeners.DeviceDataListener;

import app.net.UserApi;

import org.json.JSONObject;

/**
 * Receives device changes by two routes: onStateUpdated as a MainApplication.DeviceUpdateListener,
 * and postEvent as a DeviceDataListener. It adds itself to deviceUpdateListeners and to the main
 * activity's activeActivities in onViewCreated, and removes itself in onDestroyView.
 */
public class deviceDetailsFragment extends Fragment implements MainApplication.DeviceUpdateListener, DeviceDataListener {

    public static final int DEFAULT_SELECTION = 0;
    /**
     * Set while a dialog is showing. onDestroyView dismisses the dialog but leaves the field set,
     * and onViewCreated then treats it as a marker to show the dialog again.
     */
    public ProgressDialog progressDialog;
    public ImageView stateImage;
    public device device;
    public String sendEventText;
    public TextView input1Text;
    public TextView input1State;
    public TextView input2Text;
    public TextView input2State;
    public TextView output1Text;
    public TextView output1State;
    public TextView output2Text;
    public TextView output2State;
    public TextView serialText;

    /**
     * Colour ints are resolved from resources in onViewCreated, before the first
     * updateDeviceViews, which paints with them; until then they are 0.
     */
    public int onStateColor;
    public int offStateColor;
    public int noInfoColor;

    /**
     * Message of the latest showProgress call. Dismissing never clears it, so onViewCreated can
     * replay it when a dialog was still pending as the old view went away.
     */
    public String pendingMessage = null;

    /**
     * Both handlers are bound to the looper of the thread that constructs the fragment, so their
     * messages run there and not on the thread that posted them.
     */
    public final DetailsRefreshHandler refreshHandler = new DetailsRefreshHandler(this);
    public final DetailsDismissHandler dismissHandler = new DetailsDismissHandler(this);

    /**
     * Runs on postEvent. It redraws from the latest device data and closes any progress dialog,
     * which can end the "Waiting for Command Acknowledge" wait before dismissHandler's ten-second
     * timeout.
     */
    public class DetailsRefreshHandler extends Handler {
        public deviceDetailsFragment fragment;
        public DetailsRefreshHandler(deviceDetailsFragment fragment) {
            this.fragment = fragment;
        }
        @Override
        public void handleMessage(Message msg) {
            fragment.updateDeviceViews();
            if (fragment.progressDialog != null) {
                if (fragment.progressDialog != null) {
                    fragment.progressDialog.dismiss();
                    fragment.progressDialog = null;
                }
            }
        }
    }

    /**
     * Fallback for the acknowledgement wait. Fired 10000 ms after a command is accepted, it closes
     * whatever dialog is showing at that moment, without redrawing.
     */
    public class DetailsDismissHandler extends Handler {
        public deviceDetailsFragment fragment;
        public DetailsDismissHandler(deviceDetailsFragment fragment) {
            this.fragment = fragment;
        }
        @Override
        public void handleMessage(Message msg) {
            if (fragment.progressDialog != null) {
                if (fragment.progressDialog != null) {
                    fragment.progressDialog.dismiss();
                    fragment.progressDialog = null;
                }
            }
        }
    }
    public Switch output1Switch;
    public Switch output2Switch;
    public Button applyButton;

    /**
     * Sends both output switch positions as one command for device.id.
     */
    public View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showProgress("Executing....");
            // Positions are captured at tap time so both failure paths can put the switches back
            // to them after the request returns.
            final boolean output1State = output1Switch.isChecked();
            final boolean output2State = output2Switch.isChecked();
            // Two characters, first output then second, with "1" for on; for example, output 1 on
            // and output 2 off give "10".
            String state = (output1Switch.isChecked() ? "1" : "0") + (output2Switch.isChecked() ? "1" : "0");
            MainApplication.instance.apiClient.executeCommand(state
                    , String.valueOf(device.id)
                    , new UserApi.SuccessCallback() {
                @Override
                public void onSuccess(Object response) {
                    ApiExecuteStatus apiExecuteStatus = (ApiExecuteStatus) response;
                    String error = apiExecuteStatus.reason;
                    // An ack starting with "{" is handled as a rejected command. Any other ack
                    // means the command was accepted and an acknowledgement is awaited.
                    if (apiExecuteStatus.ack.startsWith("{")) {
                        output1Switch.setChecked(output1State);
                        output2Switch.setChecked(output2State);
                        // The screen may be gone by the time the answer comes: then there is nothing to show.
                        if (getContext() == null) return;
                        Intent i = new Intent(getContext(), DialogWarning.class);
                        i.putExtra("key", getContext().getString(R.string.dialog_device_exec_error));
                        // The progress dialog is closed before the warning activity starts, so
                        // only the warning remains on screen.
                        dismissProgress(deviceDetailsFragment.this);
                        startActivity(i);
                    } else {
                        // Replaces the "Executing...." dialog. The new one stays until
                        // refreshHandler, on a device event, or dismissHandler, after 10000 ms,
                        // closes it.
                        showProgress("Waiting for Command Acknowledge");
                        dismissHandler.sendEmptyMessageDelayed(0, 10000);
                    }
                }
            }, new UserApi.ErrorCallback() {
                @Override
                public void onError(VolleyError apiError) {
                    output1Switch.setChecked(output1State);
                    output2Switch.setChecked(output2State);
                    // Asks MainApplication for a fresh copy of this device before the warning is
                    // shown.
                    MainApplication.instance.refreshDevice(device.id);
                    dismissProgress(deviceDetailsFragment.this);
                    // The switches and dialog are reset above this check, so they are restored
                    // even when the fragment has lost its context.
                    if (getContext() == null) return;
                    Intent i = new Intent(getContext(), DialogWarning.class);
                    // NoConnectionError gets the no-internet text; every other Volley error gets
                    // the generic error text.
                    if (apiError instanceof NoConnectionError) {
                        i.putExtra("key", getContext().getString(R.string.dialog_no_internet));
                    } else {
                        i.putExtra("key", getContext().getString(R.string.dialog_global_error));
                    }
                    startActivity(i);
                }
            });
        }
    };

    /**
     * Any earlier dialog is dismissed first, so at most one is showing. The dialog is not
     * cancelable, so it closes only through dismissProgress, the two handlers or onDestroyView.
     * getActivity() must be non-null when this runs.
     */
    public final void showProgress(String message) {
        pendingMessage = message;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(getActivity(), R.style.NoTitleDialog);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Static and takes the fragment explicitly; it does nothing when no dialog is set.
     */
    public static void dismissProgress(deviceDetailsFragment fragment) {
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
            fragment.progressDialog = null;
        }
    }

    public int deviceId;

    /**
     * Returns without touching the views when the device is not in the current user's list or the
     * fragment has no context, so the screen keeps its previous content.
     */
    public final void updateDeviceViews() {
        device = MainApplication.instance.apiClient.currentUser.getDeviceById(deviceId);
        if (device == null) {
            return;
        }

        if (getContext() == null) {
            return;
        }
        // The title changes only while the navigation host is on deviceTabFragment, so a redraw
        // that arrives on another destination leaves that screen's title as it is.
        if (NavHostFragment.findNavController(getParentFragment()).getCurrentDestination() != null && NavHostFragment.findNavController(getParentFragment()).getCurrentDestination().getId() == R.id.deviceTabFragment)
            MainApplication.instance.mainActivity.getSupportActionBar().setTitle(device.getDeviceName());
        // Preferences are per device, named after the serial number. Every redraw resets the
        // stored "count" to 0.
        SharedPreferences pref = getContext().getSharedPreferences("stat_"+device.serialNumber, Context.MODE_PRIVATE);
        int count = pref.getInt("count",0);
        pref.edit().putInt("count", 0).apply();

        // deviceStatus 1 shows the connected icon; any other value, including 0, shows the
        // disconnected one.
        if(device.deviceStatus == 1){
            stateImage.setImageResource(R.drawable.ic_wifi_on_dark_gray);
        }else {
            stateImage.setImageResource(R.drawable.ic_wifi_off_gray);
        }

        input1Text.setText(device.regstatus.io.i1.name);
        input2Text.setText(device.regstatus.io.i2.name);
        output1Text.setText(device.regstatus.io.o1.name);
        output2Text.setText(device.regstatus.io.o2.name);

        serialText.setText(device.getSerialNumber());

        // Inputs map to gpio1 and gpio2. True shows the input's "on" text with onStateColor; false
        // shows its "off" text with offStateColor.
        if (device.regstatus.st.gpio1) {
            input1State.setText(device.regstatus.io.i1.on);
            input1State.setBackgroundColor(onStateColor);
        } else {
            input1State.setText(device.regstatus.io.i1.off);
            input1State.setBackgroundColor(offStateColor);
        }

        if (device.regstatus.st.gpio2) {
            input2State.setText(device.regstatus.io.i2.on);
            input2State.setBackgroundColor(onStateColor);
        } else {
            input2State.setText(device.regstatus.io.i2.off);
            input2State.setBackgroundColor(offStateColor);
        }

        // A trigger-mode output shows the send-event text for both switch positions. mode must be
        // non-null here, because equals is called on it.
        if (device.regstatus.io.o1.mode.equals("trigger")) {
            output1Switch.setText(device.regstatus.io.o1.name);
            output1Switch.setTextOn(sendEventText);
            output1Switch.setTextOff(sendEventText);
        } else {
            output1Switch.setText(device.regstatus.io.o1.name);
            output1Switch.setTextOn(device.regstatus.io.o1.on);
            output1Switch.setTextOff(device.regstatus.io.o1.off);
        }
        // The switches follow gpio3 and gpio4, which overwrites any position the user set but has
        // not applied yet.
        output1Switch.setChecked(device.regstatus.st.gpio3);

        if (device.regstatus.io.o2.mode.equals("trigger")) {
            output2Switch.setText(device.regstatus.io.o2.name);
            output2Switch.setTextOn(sendEventText);
            output2Switch.setTextOff(sendEventText);
        } else {
            output2Switch.setText(device.regstatus.io.o2.name);
            output2Switch.setTextOn(device.regstatus.io.o2.on);
            output2Switch.setTextOff(device.regstatus.io.o2.off);
        }
        output2Switch.setChecked(device.regstatus.st.gpio4);

        // gpio3 true is checked first, so a trigger output reported on still shows its "on" text.
        // A trigger output that is off shows the send-event text in noInfoColor instead of its
        // "off" text.
        if (device.regstatus.st.gpio3) {
            this.output1State.setText(device.regstatus.io.o1.on);
            output1State.setBackgroundColor(onStateColor);
        } else if (device.regstatus.io.o1.mode.equals("trigger")) {
            output1State.setText(sendEventText);
            output1State.setBackgroundColor(noInfoColor);
        } else {
            output1State.setText(device.regstatus.io.o1.off);
            output1State.setBackgroundColor(offStateColor);
        }

        if (device.regstatus.st.gpio4) {
            this.output2State.setText(device.regstatus.io.o2.on);
            output2State.setBackgroundColor(onStateColor);
        } else if (device.regstatus.io.o2.mode.equals("trigger")) {
            output2State.setText(sendEventText);
            output2State.setBackgroundColor(noInfoColor);
        } else {
            output2State.setText(device.regstatus.io.o2.off);
            output2State.setBackgroundColor(offStateColor);
        }

    }

    public DetailsInteractionListener listener;

    public deviceDetailsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement DetailsInteractionListener; otherwise attaching fails
        // with a RuntimeException.
        if (context instanceof DetailsInteractionListener) {
            listener = (DetailsInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its dialog fields and handlers, across configuration changes;
        // only the view is rebuilt.
        setRetainInstance(true);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_device_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Arguments must be present and carry DEVICE_ID_PARAMETER. Without a bundle this throws,
        // and a missing key yields 0.
        deviceId = getArguments().getInt("DEVICE_ID_PARAMETER");
        device = MainApplication.instance.apiClient.currentUser.getDeviceById(deviceId);
        CardView cardView = (CardView) view.findViewById(R.id.cardView);
        input1Text = view.findViewById(R.id.input1text);
        input1State = view.findViewById(R.id.input1state);

        input2Text = view.findViewById(R.id.input2text);
        input2State = view.findViewById(R.id.input2state);

        output1Text = view.findViewById(R.id.output1text);
        output1State = view.findViewById(R.id.output1state);

        output2Text = view.findViewById(R.id.output2text);
        output2State = view.findViewById(R.id.output2state);

        serialText = view.findViewById(R.id.txtSN);
        stateImage = view.findViewById(R.id.imageDeviceState);


        output1Switch = view.findViewById(R.id.switch1);
        output2Switch = view.findViewById(R.id.switch2);
        applyButton = view.findViewById(R.id.buttonApply);

        // Resolved before updateDeviceViews because the redraw paints with these colours and this
        // text.
        noInfoColor = ContextCompat.getColor(getContext(), R.color.device_io_no_info);
        onStateColor = ContextCompat.getColor(getContext(), R.color.device_io_on_state);
        offStateColor = ContextCompat.getColor(getContext(), R.color.device_io_off_state);
        sendEventText = getContext().getResources().getString(R.string.list_item_device_sendevent);
        updateDeviceViews();
        applyButton.setOnClickListener(applyClickListener);
        // Registered after the first redraw; onDestroyView removes both entries.
        MainApplication.instance.deviceUpdateListeners.add(this);
        MainApplication.instance.mainActivity.activeActivities.add(this);
        // Because the instance is retained, a dialog that was pending when the old view was
        // destroyed is shown again, with its saved message, on the new view.
        if (progressDialog != null)
            if (pendingMessage != null) {
                showProgress(pendingMessage);
            }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            String label = savedInstanceState.getString("label");
            // On restore, the title comes from the device name, not from the saved label.
            MainApplication.instance.mainActivity.getSupportActionBar().setTitle(device.getDeviceName());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current navigation destination's label under "label". This needs a parent
        // fragment whose NavController has a current destination.
        outState.putString("label", NavHostFragment.findNavController(getParentFragment()).getCurrentDestination().getLabel().toString());
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed but the field is kept, which lets onViewCreated show it again.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Both lists are left untouched when mainActivity is already null.
        if (MainApplication.instance.mainActivity != null) {
            MainApplication.instance.mainActivity.activeActivities.remove(this);
            MainApplication.instance.deviceUpdateListeners.remove(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public interface DetailsInteractionListener {
    }

    /**
     * Only posts a message, so the redraw and the dialog close run on refreshHandler's looper, not
     * on the caller's thread.
     */
    @Override
    public void postEvent(device device, JSONObject message, String type, int timeZone) {
        // refresh UI on foreground
        refreshHandler.sendEmptyMessage(1);
    }

    /**
     * Redraws directly on the calling thread, unlike postEvent.
     */
    @Override
    public void onStateUpdated(alarmpro regstatus, int deviceId) {
        updateDeviceViews();
    }
}
