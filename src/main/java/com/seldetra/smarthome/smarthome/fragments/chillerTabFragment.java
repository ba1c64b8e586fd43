/*
 * Shows one chiller's live state and sends control commands to it. onViewCreated binds the views,
 * looks up the device by the id in its arguments and registers the fragment as an update listener.
 * updateViews redraws everything from the device's regstatus.chiller, and onStateUpdated calls it
 * again whenever the application reports new state. The buttons and two picker activities produce
 * register, value and bit triples, which sendCommand encodes and sends through the API client
 * behind a blocking progress dialog. An acknowledged reply can carry a new chiller state that is
 * stored back and drawn. The options menu lists the chiller's fan-coil entries and navigates to
 * the FCU tab.
 */
package com.seldetra.smarthome.smarthome.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.seldetra.smarthome.smarthome.MainApplication;
import com.seldetra.smarthome.smarthome.R;
import com.seldetra.smarthome.smarthome.dialogs.DialogModeHC;
import com.seldetra.smarthome.smarthome.dialogs.DialogModeTemp;
import com.seldetra.smarthome.smarthome.dialogs.DialogWarning;
import com.seldetra.smarthome.smarthome.models.SMV;
import com.seldetra.smarthome.smarthome.models.alarmpro.alarmpro;
import com.seldetra.smarthome.smarthome.models.alarmpro.chillerstate;
import com.seldetra.smarthome.smarthome.models.alarmpro.fcudata;
import com.seldetra.smarthome.smarthome.models.commands.ApiExecuteStatus;
import com.seldetra.smarthome.smarthome.models.device;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import listeners.DeviceDataListener;

import app.net.UserApi;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class chillerTabFragment extends Fragment implements MainApplication.DeviceUpdateListener, DeviceDataListener {
    public static final int REFRESH_WHAT = 0;
    public TextView coolSetpointText;
    public TextView heatSetpointText;
    public TextView modeText;
    public ImageButton powerButton;
    public ImageButton ecoButton;
    public TextView compressorText;
    public TextView fanText;
    public TextView pumpInText;
    public TextView pumpOutText;
    public TextView outdoorTempText;
    public TextView flowText;
    public TextView consumptionText;
    public TextView effectivePowerText;
    public TextView dischargeTempText;
    public TextView airReturnTempText;
    /**
     * At most one dialog is shown at a time: sendCommand dismisses any earlier one before creating
     * its own, and every dismissing path sets the field back to null so later checks skip it.
     */
    public ProgressDialog progressDialog;
    public ImageView heatingIcon;
    public ImageView coolingIcon;
    public ImageView pumpImage;
    /**
     * Cached copy of the device; updateViews replaces it with a fresh lookup by deviceId on every
     * redraw, so click handlers always read the most recently drawn state.
     */
    public device device;
    public int deviceId;
    /**
     * Set in onCreate and cleared in onDestroy; onOptionsItemSelected passes it to
     * NavHostFragment.findNavController.
     */
    public chillerTabFragment activeFragment;

    //dialog
    public ActivityResultLauncher<Integer[]> tempPicker;
    public ActivityResultLauncher<Integer> modePicker;

    public chillerTabFragment() {
        new RefreshHandler(this);
        new DismissHandler(this);

        // Launchers are registered in the constructor because the Activity Result API only accepts
        // registration before the fragment is started; the callbacks run later, after the picker
        // activity returns.
        this.tempPicker = this.registerForActivityResult(new ActivityResultContract<Integer[], Integer>() {
            @Override
            public Intent createIntent(Context context, Integer[] o) {
                // The array is read by position: current setpoint, then minimum, then maximum, as
                // built by the cooling-setpoint button in onViewCreated.
                Integer[] temp = (Integer[]) o;
                Intent intent = new Intent(getContext(), DialogModeTemp.class);
                intent.putExtra("current_temp", temp[0]);
                intent.putExtra("min_temp", temp[1]);
                intent.putExtra("max_temp", temp[2]);
                return intent;
            }

            @Override
            public Integer parseResult(int resultCode, Intent intent) {
                // A resultCode of -1 is Activity.RESULT_OK. Only then is the picked value
                // returned, with -1 if the "result" extra is missing; a cancel yields null, and
                // the callback ignores null.
                return resultCode == -1 ? Integer.valueOf(intent.getIntExtra("result", -1)) : null;
            }
        }, new ActivityResultCallback<Integer>() {
            @Override
            public void onActivityResult(Integer result) {
                Integer o = (Integer) result;
                if (o != null) {
                    // The new setpoint is packed into one register value: the picked value in the
                    // low byte, plus a second value shifted into the high byte. In cooling the
                    // high byte is the pick plus 2, so picking 10 gives 10 + (12 << 8) = 3082.
                    // Other modes send nothing.
                    if (device.regstatus.chiller.r1_mode == 2L) {
                        Integer test = (o + 2);
                        test = o + (test << 8);
                        sendCommand(2, test, -1);
                    }
                    if (device.regstatus.chiller.r1_mode == 3L) {
                        // In heating the high byte is the pick minus 10, so picking 40 gives 40 +
                        // (30 << 8) = 7720, sent to register 2 with bit -1.
                        Integer test = (o - 10);
                        test = o + (test << 8);
                        sendCommand(2, test, -1);
                    }
                }
            }
        });

        this.modePicker = this.registerForActivityResult(new ActivityResultContract<Integer, Integer>() {
            @Override
            public Intent createIntent(Context context, Integer o) {
                // The current mode value is passed so the dialog can show it as preselected.
                Integer data = (Integer) o;
                Intent intent = new Intent(getContext(), DialogModeHC.class);
                intent.putExtra("current_mode", data);
                return intent;
            }

            @Override
            public Integer parseResult(int resultCode, Intent intent) {
                return resultCode == -1 ? Integer.valueOf(intent.getIntExtra("result", -1)) : null;
            }
        }, new ActivityResultCallback<Integer>() {
            @Override
            public void onActivityResult(Integer result) {
                Integer o = (Integer) result;
                // Whatever mode value the dialog returns is written unchanged to register 1.
                if (o != null)
                    sendCommand(1, o, -1);
            }
        });
    }

    /**
     * Static so the network callbacks and the handlers can clear the dialog of a given instance.
     * Nulling the field makes a second call a no-op.
     */
    public static void dismissProgress(chillerTabFragment fragment) {
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
            fragment.progressDialog = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The navigation calls in onOptionsItemSelected rely on this reference being set.
        activeFragment = this;

        // look up or create the activity-scoped SMV view model
        SMV deviceVM = new ViewModelProvider(requireActivity()).get(SMV.class);

        device Chiller = deviceVM.getChiller().getValue();

        setHasOptionsMenu(true);

        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onDestroy() {
        activeFragment = null;
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        // The dialog holds a window tied to the activity, so it is dismissed before the view goes
        // away.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        if (MainApplication.instance.mainActivity != null) {
            // Undoes both registrations made at the end of onViewCreated, so the application stops
            // calling onStateUpdated on a fragment that has no views. This is skipped when
            // mainActivity is null.
            MainApplication.instance.mainActivity.activeActivities.remove(this);
            MainApplication.instance.deviceUpdateListeners.remove(this);
        }

        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The chosen item id is forwarded as the child index and the chiller's own id as the
        // parent. The FCU destination's label is set to the chiller's name before navigating, so
        // its title bar shows it.
        Bundle bundle = new Bundle();
        bundle.putInt("DEVICE_ID_PARAMETER_CHILD", item.getItemId());
        bundle.putInt("DEVICE_ID_PARAMETER", this.deviceId);
        NavHostFragment.findNavController(this.activeFragment).getGraph().findNode(R.id.fcuTabFragment).setLabel(this.device.getDeviceName());
        NavHostFragment.findNavController(this.activeFragment).navigate(R.id.action_chillerTabFragment_to_fcuTabFragment, bundle, null);

        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Integer Id = 0;
        menu.add(0, 0, 0, "item1");
        menu.add(0, 1, 0, "item2");
        menu.add("item3");
        // Each fan-coil entry in regstatus.tc gets its list index as its menu item id, starting at
        // 0. This is the value onOptionsItemSelected forwards as DEVICE_ID_PARAMETER_CHILD.
        for (fcudata item : device.regstatus.tc) {
            menu.add(0, Id, 0, item.data.device_name);
            Id++;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the label of the parent navigation host's current destination in the saved state.
        outState.putString("label", NavHostFragment.findNavController(getParentFragment()).getCurrentDestination().getLabel().toString());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.getString("label");
            // After a restore the action bar title is set again from the device, which
            // onViewCreated has already looked up by this point.
            MainApplication.instance.mainActivity.getSupportActionBar().setTitle(this.device.getDeviceName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragment = inflater.inflate(R.layout.fragment_chiller_tab, container, false);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        coolingIcon = view.findViewById(R.id.imagePumpModeCooling);
        heatingIcon = view.findViewById(R.id.imagePumpModeHeating);
        pumpImage = view.findViewById(R.id.imagePump);
        modeText = view.findViewById(R.id.ChillerMode);
        ecoButton = view.findViewById(R.id.EcoBtn);
        // Toggles silent mode by writing 0 or 1 to bit 6 of register 5, choosing the opposite of
        // the last drawn state.
        ecoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (device.regstatus.chiller.r5_silent_mode)
                    sendCommand(5, 0, 6);
                else
                    sendCommand(5, 1, 6);
            }
        });

        ImageButton coolingSetpointButton = view.findViewById(R.id.TempCoolSet);
        coolingSetpointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker bounds depend on the mode: cooling allows 5 to 25, heating 25 to 60.
                // Both start from r2_tempL, and other modes open no picker.
                if (device.regstatus.chiller.r1_mode == 2) {
                    Integer[] param = new Integer[]{device.regstatus.chiller.r2_tempL, 5, 25};
                    tempPicker.launch(param, null);
                }
                if (device.regstatus.chiller.r1_mode == 3) {
                    Integer[] param = new Integer[]{device.regstatus.chiller.r2_tempL, 25, 60};
                    tempPicker.launch(param, null);
                }
            }
        });

        ImageButton chillerModeButton = view.findViewById(R.id.ModeBtn);
        chillerModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modePicker.launch(device.regstatus.chiller.r1_mode, null);
            }
        });
        powerButton = view.findViewById(R.id.PowerBtn);
        powerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Power is switched by writing register 0: 0 when the chiller is on, 2 when it is
                // off.
                if (device.regstatus.chiller.r0_power)
                    sendCommand(0, 0, -1);
                else
                    sendCommand(0, 2, -1);
            }
        });
        compressorText = view.findViewById(R.id.textCompressorValue);
        fanText = view.findViewById(R.id.textFanValue);
        pumpInText = view.findViewById(R.id.textPumpInValue);
        pumpOutText = view.findViewById(R.id.textPumpOutValue);
        coolSetpointText = view.findViewById(R.id.textPumpT1SetC1Value);
        heatSetpointText = view.findViewById(R.id.textPumpT1SetH1Value);
        outdoorTempText = view.findViewById(R.id.textPumpOutdoorTempValue);
        flowText = view.findViewById(R.id.textPumpValue);
        consumptionText = view.findViewById(R.id.textViewConsumptionValue);
        effectivePowerText = view.findViewById(R.id.textViewEffectivePowerValue);
        dischargeTempText = view.findViewById(R.id.textViewDischargeTempValue);
        airReturnTempText = view.findViewById(R.id.textViewAirReturnTempValue);

        // Arguments must be present here; getInt gives 0 when the key is absent, and then the
        // device lookup finds no match or a different device.
        this.deviceId = getArguments().getInt("DEVICE_ID_PARAMETER");
        this.device = MainApplication.instance.apiClient.currentUser.getDeviceById(this.deviceId);


        // Draws once right away; later redraws come through onStateUpdated after the registration
        // below.
        this.updateViews();

        MainApplication.instance.deviceUpdateListeners.add(this);
        MainApplication.instance.mainActivity.activeActivities.add(this);
    }

    /**
     * A register of 1 targets whatever register the caller names. A bit of -1 is passed by every
     * command except the silent-mode toggle, which passes 6.
     */
    public void sendCommand(final int register, final int value, final int bit) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(this.getActivity(), R.style.NoTitleDialog);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Executing....");
        progressDialog.show();

        // For register 0, value 2 and bit -1 the text is {"register":0, "value":2, "bit":-1}. It
        // is then UTF-8 encoded and Base64-encoded with NO_WRAP, so the payload is one line with
        // no newlines.
        String Payload = String.format("{\"register\":%s, \"value\":%s, \"bit\":%s}", register, value, bit);
        byte[] data = Payload.getBytes(StandardCharsets.UTF_8);
        Payload = Base64.encodeToString(data, Base64.NO_WRAP);

        // Stamps the local state with the current Unix time in seconds as the device's last event.
        this.device.regstatus.last_event = System.currentTimeMillis() / 1000;

        MainApplication.instance.apiClient.executeCommand(Payload, String.valueOf(device.id), new UserApi.SuccessCallback() {
            @Override
            public void onSuccess(Object o) {
                final ApiExecuteStatus response = (ApiExecuteStatus) o;


                // The progress dialog is closed as soon as any reply arrives, whatever the reply
                // says.
                dismissProgress(chillerTabFragment.this);
                String msg = response.reason;

                // An acknowledged reply carries Base64 text between the first "[" and the first
                // "]" of ack. That text decodes to JSON. If decoding fails, payload becomes null,
                // the JSONObject constructor throws, and the outer catch ends the handling.
                if (response.ack.contains("CMD:ACK")) {
                    try {
                        String payload = response.ack.substring(response.ack.indexOf("[") + 1, response.ack.indexOf("]"));
                        try {
                            byte[] data = Base64.decode(payload, Base64.NO_WRAP);
                            payload = new String(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                            payload = null;
                        }

                        JSONObject json = new JSONObject(payload);

                        // A "status" of true in the decoded reply opens the execution-error
                        // warning.
                        if (json.has("status"))
                            if (json.getBoolean("status")) {

                                Intent errorIntent = new Intent(getContext(), DialogWarning.class);
                                errorIntent.putExtra("key", getContext().getString(R.string.dialog_device_exec_error));

                                chillerTabFragment.dismissProgress(chillerTabFragment.this);
                                startActivity(errorIntent);
                            }

                        // A "chiller" object in the reply replaces the local chiller state. It is
                        // written back to the current user's device list, and the screen is
                        // redrawn from there, because updateViews reads the device from that list.
                        if (json.has("chiller")) {
                            chillerstate chiller = chillerstate.fromJSON(json.getJSONObject("chiller"));
                            device currentDevice = chillerTabFragment.this.device;
                            currentDevice.regstatus.chiller = chiller;
                            MainApplication.instance.apiClient.currentUser.setDeviceById(currentDevice, currentDevice.id);
                            chillerTabFragment.this.updateViews();
                        }


                    } catch (Exception e) {
                    }
                } else if (response.ack.startsWith("{")) {
                    // The screen may be gone by the time the answer comes: then there is nothing to show.
                    if (getContext() == null) return;

                    // A reply whose ack is a bare JSON object, without the acknowledgement marker,
                    // is shown as an execution error. Any other ack leaves only the dismissed
                    // dialog.
                    Intent errorIntent = new Intent(getContext(), DialogWarning.class);
                    errorIntent.putExtra("key", getContext().getString(R.string.dialog_device_exec_error));

                    chillerTabFragment.dismissProgress(chillerTabFragment.this);
                    startActivity(errorIntent);

                }

            }
        }, new UserApi.ErrorCallback() {
            @Override
            public void onError(VolleyError error) {
                dismissProgress(chillerTabFragment.this);

                // On a transport failure the application is asked to refresh this device, so the
                // screen can be corrected through a later state update.
                MainApplication.instance.refreshDevice(chillerTabFragment.this.device.id);

                dismissProgress(chillerTabFragment.this);
                if (getContext() == null) return;
                //Error dialog
                Intent intent = new Intent(getContext(), DialogWarning.class);
                // A NoConnectionError shows the no-internet message; every other Volley error
                // shows the generic error message.
                intent.putExtra("key", error instanceof NoConnectionError ? getContext().getString(R.string.dialog_no_internet) : getContext().getString(R.string.dialog_global_error));
                startActivity(intent);

            }
        });
    }

    public final void updateViews() {
        // Returns without drawing while the device, its context, regstatus or chiller state is
        // missing, so the views keep their last content.
        this.device = MainApplication.instance.apiClient.currentUser.getDeviceById(this.deviceId);
        if (this.device == null || getContext() == null)
            return;

        if (this.device.regstatus == null)
            return;
        if (this.device.regstatus.chiller == null)
            return;

        // The bottom margin is reset on every redraw because the alarm branch raises it to 50.
        // Without the reset the icon would stay shifted after the alarm clears.
        ConstraintLayout.LayoutParams temp = (ConstraintLayout.LayoutParams) heatingIcon.getLayoutParams();
        temp.bottomMargin = 0;
        heatingIcon.setLayoutParams(temp);

        powerButton.setSelected(device.regstatus.chiller.r0_power);
        ecoButton.setSelected(device.regstatus.chiller.r5_silent_mode);
        // Mode 1 shows "auto", 2 "cooling" and 3 "heating"; any other value shows "Invalid".
        modeText.setText(device.regstatus.chiller.r1_mode == 1L ? "auto" : device.regstatus.chiller.r1_mode == 2 ? "cooling" : device.regstatus.chiller.r1_mode == 3 ? "heating" : "Invalid");
        coolSetpointText.setText(device.regstatus.chiller.r2_tempL + "°C");
        heatSetpointText.setText(device.regstatus.chiller.r2_tempL + "°C");
        compressorText.setText(device.regstatus.chiller.r100_freq + "%");
        fanText.setText(device.regstatus.chiller.r102_fan_speed + " RPM");
        pumpInText.setText(device.regstatus.chiller.r104_water_inlet + "°C");
        pumpOutText.setText(device.regstatus.chiller.r105_water_outlet + "°C");
        outdoorTempText.setText(device.regstatus.chiller.r107_outdoor_ambient_temperature + "°C");
        flowText.setText(device.regstatus.chiller.r138_water_flow + " m3/h");
        // Power draw is current times voltage divided by 1000, shown with two decimals; for
        // example, 10 and 400 give 4000 / 1000, shown as "4.00 kW".
        String temps = String.format("%.02f", device.regstatus.chiller.r118_current * (float) device.regstatus.chiller.r119_voltage / 1000.0F);
        consumptionText.setText(temps + " kW");
        temps = String.format("%.02f", device.regstatus.chiller.r140_hydraulic_kw);
        effectivePowerText.setText(temps + " kW");
        dischargeTempText.setText(device.regstatus.chiller.r108_compressor_discharge_temperature + "°C");
        airReturnTempText.setText(device.regstatus.chiller.r109_compressor_air_return_temperature + "°C");

        // An alarm takes precedence over every mode. Otherwise cooling or heating visuals are used
        // only when the chiller is powered and in mode 2 or 3 respectively, and all other cases,
        // including auto mode, draw the off state.
        if (!device.regstatus.chiller.r129_alarm) {
            if (device.regstatus.chiller.r1_mode == 2 && device.regstatus.chiller.r0_power == true) {
                pumpImage.setImageResource(R.drawable.pipewhite_c_on);
                // Defrost replaces the running or idle icon. Otherwise r129_run picks between the
                // on and off variants.
                if (!device.regstatus.chiller.r128_defrost)
                    coolingIcon.setImageResource(device.regstatus.chiller.r129_run ? R.drawable.cool_icon_on : R.drawable.cool_icon_off);
                else
                    coolingIcon.setImageResource(R.drawable.ic_defrost);
                coolingIcon.setVisibility(View.VISIBLE);
                heatingIcon.setVisibility(View.GONE);
                heatSetpointText.setVisibility(View.GONE);
                coolSetpointText.setVisibility(View.VISIBLE);
            } else if (device.regstatus.chiller.r1_mode == 3 && device.regstatus.chiller.r0_power == true) {
                pumpImage.setImageResource(R.drawable.pipewhite_h_on);
                if (!device.regstatus.chiller.r128_defrost)
                    heatingIcon.setImageResource(device.regstatus.chiller.r129_run ? R.drawable.heat_icon_on : R.drawable.heat_icon_ff);
                else
                    heatingIcon.setImageResource(R.drawable.ic_defrost);
                coolingIcon.setVisibility(View.GONE);
                heatingIcon.setVisibility(View.VISIBLE);
                heatSetpointText.setVisibility(View.VISIBLE);
                coolSetpointText.setVisibility(View.GONE);
            } else {
                pumpImage.setImageResource(R.drawable.pipewhite_c_off);
                coolingIcon.setImageResource(R.drawable.off_icon);
                coolingIcon.setVisibility(View.VISIBLE);
                heatingIcon.setVisibility(View.GONE);
                heatSetpointText.setVisibility(View.GONE);
                coolSetpointText.setVisibility(View.GONE);
            }

        } else {
            // In alarm the error icon sits in the heating icon's place, raised by the larger
            // bottom margin, and both setpoints are hidden.
            pumpImage.setImageResource(R.drawable.pipewhite_h_off);
            heatingIcon.setImageResource(R.drawable.error_icon);
            coolingIcon.setVisibility(View.GONE);
            heatingIcon.setVisibility(View.VISIBLE);
            temp = (ConstraintLayout.LayoutParams) heatingIcon.getLayoutParams();
            temp.bottomMargin = 50;
            heatingIcon.setLayoutParams(temp);

            heatSetpointText.setVisibility(View.GONE);
            coolSetpointText.setVisibility(View.GONE);
        }

        // The device name is pushed only while the current destination is chillerTabFragment.
        if (NavHostFragment.findNavController(getParentFragment()).getCurrentDestination() != null && NavHostFragment.findNavController(getParentFragment()).getCurrentDestination().getId() == R.id.chillerTabFragment)
            MainApplication.instance.mainActivity.getSupportActionBar().setTitle(device.getDeviceName());

    }

    @Override
    public void postEvent(device d, JSONObject event, String type, int flag) {
        // Events are not applied here; a refresh is requested, and the new state reaches the
        // screen through onStateUpdated.
        MainApplication.instance.refreshDevice(d.id);
    }

    @Override
    public void onStateUpdated(alarmpro regstatus, int deviceId) {
        // The regstatus and device id passed in are not used; updateViews looks the device up
        // again by this fragment's own deviceId.
        this.updateViews();
    }

    /**
     * Dismisses the fragment's progress dialog whenever it receives any message; msg is not read.
     */
    public class DismissHandler extends Handler {
        public chillerTabFragment fragment;

        public DismissHandler(chillerTabFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            chillerTabFragment fragment = this.fragment;
            if (fragment.progressDialog != null)
                if (fragment.progressDialog != null) {
                    fragment.progressDialog.dismiss();
                    fragment.progressDialog = null;
                }
        }
    }

    /**
     * Redraws the fragment for any message and then dismisses its progress dialog. REFRESH_WHAT is
     * read but not compared with msg.what.
     */
    public class RefreshHandler extends Handler {
        public chillerTabFragment fragment;

        public RefreshHandler(chillerTabFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            chillerTabFragment fragment = this.fragment;
            int what = chillerTabFragment.REFRESH_WHAT;
            fragment.updateViews();

            if (fragment.progressDialog != null)
                if (fragment.progressDialog != null) {
                    fragment.progressDialog.dismiss();
                    fragment.progressDialog = null;
                }
        }
    }
}
