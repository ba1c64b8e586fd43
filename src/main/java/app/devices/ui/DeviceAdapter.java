/*
 * Feeds a RecyclerView from a list of device models, picking one of three card layouts per row
 * from each device's type code. Each card is filled with names, counts, connection state, and
 * input/output or chiller readings. getItemViewType, onCreateViewHolder and onBindViewHolder all
 * switch on the codes 101, 102 and 103, so they must stay in step. Colors and the key-switch label
 * are resolved once in the constructor and reused by every bind. Each bind attaches a fresh click
 * listener that reports to the handler given at construction, and device cards get their warning
 * icon later from a background task.
 */
package app.devices.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.seldetra.smarthome.smarthome.R;
import com.seldetra.smarthome.smarthome.models.device;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class DeviceAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, not copied, so changes to this list need the usual RecyclerView notify
     * calls to keep counts and positions consistent.
     */
    public List<device> devices;
    /**
     * May be null, in which case card taps are ignored. When set, the click listeners cast it to
     * devicesFragment.DeviceClickCallback, so it must implement that type.
     */
    public DeviceClickHandler listener;
    /**
     * Also used by StatusIconTask on its background thread to open shared preferences and load the
     * warning drawable.
     */
    public Context context;

    /**
     * Resolved from color resources once in the constructor rather than on every bind. noInfoColor
     * marks fields with no on/off meaning, such as trigger outputs and chiller water temperatures.
     */
    public int noInfoColor;
    public int offColor;
    public int onColor;

    public String keyswitchLabel;

    /**
     * Declares no methods; it only types the listener field, and callers reach the real callback
     * through a cast.
     */
    public interface DeviceClickHandler
    {
    }

    public DeviceAdapter(List<device> newDevices, Context newcontext, DeviceClickHandler newListener)
    {
        devices = newDevices;
        noInfoColor = ContextCompat.getColor(newcontext, R.color.device_io_no_info);
        onColor = ContextCompat.getColor(newcontext, R.color.device_io_on_state);
        offColor = ContextCompat.getColor(newcontext, R.color.device_io_off_state);

        keyswitchLabel = newcontext.getResources().getString(R.string.list_item_device_keyswitch);

        listener = newListener;
        context = newcontext;
    }

    @Override
    public int getItemCount() {

        // One row per device, with no extra header or footer rows.
        return devices.size();
    }

    @Override
    public int getItemViewType(int position) {
        device deviceItem = devices.get(position);
        // The device's type code doubles as the view type, so RecyclerView only recycles holders
        // between rows of the same type.
        return deviceItem.getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v;
        BaseViewHolder holder;
        // Example: a device of type 103 gets chiller_card_profile and a ChillerViewHolder, while
        // any type other than 101, 102 or 103 falls to the default branch.
        switch (viewType)
        {
            case 101:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.device_card_profile, viewGroup, false);
                holder = new DeviceViewHolder(v);
                break;
            case 102:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.device_card_profile_warning, viewGroup, false);
                holder = new WarningViewHolder(v);
                break;
            case 103:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chiller_card_profile, viewGroup, false);
                holder = new ChillerViewHolder(v);
                break;

            // Unknown types still inflate the device layout but get a plain BaseViewHolder with no
            // view lookups.
            default:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.device_card_profile, viewGroup, false);
                holder = new BaseViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder built in onCreateViewHolder extends BaseViewHolder, so this cast holds. The
        // narrower casts below rely on getItemViewType having returned the same type code this
        // switch reads.
        BaseViewHolder myType = (BaseViewHolder) holder;

        device deviceItem = devices.get(position);
        switch (deviceItem.getType())
        {
            case 101:
                DeviceViewHolder deviceViewHolder = (DeviceViewHolder) myType;
                device itemTypeDevice = devices.get(position);

                deviceViewHolder.cardView.setOnClickListener((new DeviceClickListener(deviceViewHolder, itemTypeDevice)));
                // The serial number goes to the task as a String[]. Varargs passes that array
                // through as the parameter array itself, which lets doInBackground cast it back to
                // String[].
                new StatusIconTask(deviceViewHolder.warningIcon).execute(new String[]{itemTypeDevice.getSerialNumber()});

                deviceViewHolder.nameText.setText(itemTypeDevice.getDeviceName());
                deviceViewHolder.aboutText.setText(itemTypeDevice.getSerialNumber());


                // Counts are formatted as integers using the device's default locale, so a
                // log_count24 of 5 shows as 5 in that locale's digits.
                deviceViewHolder.number1Text.setText(String.format(
                        Locale.getDefault(),
                        "%d",
                        itemTypeDevice.log_count24)
                );

                deviceViewHolder.number2Text.setText(String.format(
                        Locale.getDefault(),
                        "%d",
                        itemTypeDevice.log_count7)
                );

                deviceViewHolder.number3Text.setText(String.format(
                        Locale.getDefault(),
                        "%d",
                        itemTypeDevice.log_count)
                );

                // Only a status of exactly 1 counts as connected; any other value, including 0,
                // shows the off icon.
                if (itemTypeDevice.deviceStatus == 1) {
                    deviceViewHolder.stateIcon.setImageResource(R.drawable.ic_wifi_on_dark_gray);
                }
                else {
                    deviceViewHolder.stateIcon.setImageResource(R.drawable.ic_wifi_off_gray);
                }

                // Labels come from the device's regstatus.io block, so regstatus, io and each of
                // i1, i2, o1 and o2 must be non-null when binding.
                deviceViewHolder.input1Text.setText(itemTypeDevice.regstatus.io.i1.name);
                deviceViewHolder.input2Text.setText(itemTypeDevice.regstatus.io.i2.name);

                deviceViewHolder.output1Text.setText(itemTypeDevice.regstatus.io.o1.name);
                deviceViewHolder.output2Text.setText(itemTypeDevice.regstatus.io.o2.name);

                // Input device 1
                if (itemTypeDevice.regstatus.st.gpio1) {
                    // Both branches set text and color, so a recycled holder never keeps the
                    // previous device's state.
                    deviceViewHolder.input1State.setText(itemTypeDevice.regstatus.io.i1.on);
                    deviceViewHolder.input1State.setBackgroundColor(this.onColor);
                } else {
                    deviceViewHolder.input1State.setText(itemTypeDevice.regstatus.io.i1.off);
                    deviceViewHolder.input1State.setBackgroundColor(this.offColor);
                }

                // Input device 2
                if (itemTypeDevice.regstatus.st.gpio2) {
                    deviceViewHolder.input2State.setText(itemTypeDevice.regstatus.io.i2.on);
                    deviceViewHolder.input2State.setBackgroundColor(this.onColor);
                } else {
                    deviceViewHolder.input2State.setText(itemTypeDevice.regstatus.io.i2.off);
                    deviceViewHolder.input2State.setBackgroundColor(this.offColor);
                }

                // Output device 1
                if (itemTypeDevice.regstatus.st.gpio3) {
                    deviceViewHolder.output1State.setText(itemTypeDevice.regstatus.io.o1.on);
                    deviceViewHolder.output1State.setBackgroundColor(this.onColor);
                } else {
                    // An output that is off shows the key-switch label in the no-info color when
                    // its mode is "trigger", and its own off text otherwise. Mode must be
                    // non-null, since equals is called on it. Example: gpio3 false with o1.mode
                    // "trigger" shows keyswitchLabel on a noInfoColor background.
                    if (itemTypeDevice.regstatus.io.o1.mode.equals("trigger")) {
                        deviceViewHolder.output1State.setText(this.keyswitchLabel);
                        deviceViewHolder.output1State.setBackgroundColor(this.noInfoColor);
                    } else {
                        deviceViewHolder.output1State.setText(itemTypeDevice.regstatus.io.o1.off);
                        deviceViewHolder.output1State.setBackgroundColor(this.offColor);
                    }
                }

                // Output device 2
                if (itemTypeDevice.regstatus.st.gpio4) {
                    deviceViewHolder.output2State.setText(itemTypeDevice.regstatus.io.o2.on);
                    deviceViewHolder.output2State.setBackgroundColor(this.onColor);
                } else {
                    // Same rule as output 1, read from gpio4 and o2.
                    if (itemTypeDevice.regstatus.io.o2.mode.equals("trigger")) {
                        deviceViewHolder.output2State.setText(this.keyswitchLabel);
                        deviceViewHolder.output2State.setBackgroundColor(this.noInfoColor);
                    } else {
                        deviceViewHolder.output2State.setText(itemTypeDevice.regstatus.io.o2.off);
                        deviceViewHolder.output2State.setBackgroundColor(this.offColor);
                    }
                }

                break;

            case 102:
                // Warning rows only show a title and description taken straight from the device's
                // WarningTitle and WarningDescription; they carry no status or counts.
                WarningViewHolder warningViewHolder = (DeviceAdapter.WarningViewHolder) myType;
                device itemTypeWarning = devices.get(position);

                warningViewHolder.cardView.setOnClickListener(new WarningClickListener(warningViewHolder, itemTypeWarning));
                warningViewHolder.titleText.setText(itemTypeWarning.WarningTitle);
                warningViewHolder.descriptionText.setText(itemTypeWarning.WarningDescription);
                break;

            case 103:

                ChillerViewHolder chillerViewHolder = (DeviceAdapter.ChillerViewHolder) myType;
                device itemTypeChiller = devices.get(position);

                // Only the chiller branch checks for a missing card; without one, the row simply
                // gets no click listener.
                if(chillerViewHolder.cardView != null) {
                    chillerViewHolder.cardView.setOnClickListener(new ChillerClickListener(chillerViewHolder, itemTypeChiller));
                }
                chillerViewHolder.nameText.setText(itemTypeChiller.getDeviceName());
                chillerViewHolder.aboutText.setText(itemTypeChiller.getSerialNumber());

                if (itemTypeChiller.deviceStatus == 1) {
                    chillerViewHolder.stateIcon.setImageResource(R.drawable.ic_wifi_on_dark_gray);
                }
                else {
                    chillerViewHolder.stateIcon.setImageResource(R.drawable.ic_wifi_off_gray);
                }

                // A recycled holder may still show another chiller's icon, so the layout's one comes
                // back first.
                chillerViewHolder.iconView.setImageResource(R.drawable.off_icon);
                // These checks run in order and the later one wins: mode 2 gives cool_icon_on,
                // mode 3 gives cool_icon_off, any other mode keeps off_icon, and an alarm
                // overrides both. Example: r1_mode 2 with r129_alarm true ends on ic_warning.
                if(itemTypeChiller.regstatus.chiller.r1_mode == 2)
                    chillerViewHolder.iconView.setImageResource(R.drawable.cool_icon_on);
                if(itemTypeChiller.regstatus.chiller.r1_mode == 3)
                    chillerViewHolder.iconView.setImageResource(R.drawable.cool_icon_off);
                if(itemTypeChiller.regstatus.chiller.r129_alarm)
                    chillerViewHolder.iconView.setImageResource(R.drawable.ic_warning);


                // The reading is joined to °C by string concatenation, so it shows in the value's
                // own text form; for example, 21 gives 21°C.
                chillerViewHolder.outdoorTempText.setText(itemTypeChiller.regstatus.chiller.r107_outdoor_ambient_temperature + "°C");

                // Input status Power
                if (itemTypeChiller.regstatus.chiller.r0_power) {
                    // Power and run flags use fixed English On/Off text rather than string
                    // resources, colored with the shared on and off colors.
                    chillerViewHolder.input1State.setText("On");
                    chillerViewHolder.input1State.setBackgroundColor(this.onColor);
                } else {
                    chillerViewHolder.input1State.setText("Off");
                    chillerViewHolder.input1State.setBackgroundColor(this.offColor);
                }

                // Input status Run
                if (itemTypeChiller.regstatus.chiller.r129_run) {
                    chillerViewHolder.input2State.setText("On");
                    chillerViewHolder.input2State.setBackgroundColor(this.onColor);
                } else {
                    chillerViewHolder.input2State.setText("Off");
                    chillerViewHolder.input2State.setBackgroundColor(this.offColor);
                }

                // Status Input
                chillerViewHolder.output1State.setText(itemTypeChiller.regstatus.chiller.r104_water_inlet + "°C");
                // Water inlet and outlet temperatures have no on/off state, so both always use the
                // neutral no-info color.
                chillerViewHolder.output1State.setBackgroundColor(this.noInfoColor);

                // Status Output
                chillerViewHolder.output2State.setText(itemTypeChiller.regstatus.chiller.r105_water_outlet + "°C");
                chillerViewHolder.output2State.setBackgroundColor(this.noInfoColor);

                break;
            default:
                // Unknown types bind nothing, matching the empty BaseViewHolder built for them.
                break;
        }
    }

    /**
     * Common base so onBindViewHolder can cast any holder. As an inner class, each instance is
     * tied to the adapter that created it.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {
        // Adapter owning this holder, read by the click listeners
        public final DeviceAdapter adapter = DeviceAdapter.this;

        public BaseViewHolder(View itemView) { super(itemView);}
    }

    /**
     * Holds the views of a device_card_profile card, looked up once when the holder is created so
     * that each bind only sets values.
     */
    public class DeviceViewHolder extends BaseViewHolder {

        public CardView cardView;

        public TextView nameText;
        public TextView aboutText;

        public TextView number1Text;
        public TextView number2Text;
        public TextView number3Text;

        public ImageView stateIcon;
        public ImageView warningIcon;

        public TextView input1Text;
        public TextView input1State;

        public TextView input2Text;
        public TextView input2State;

        public TextView output1Text;
        public TextView output1State;

        public TextView output2Text;
        public TextView output2State;

        public DeviceViewHolder(View v) {
            super(v);
            this.nameText = (TextView) v.findViewById(R.id.txtName);
            this.aboutText = (TextView) v.findViewById(R.id.txtAbout);

            this.number1Text = (TextView) v.findViewById(R.id.textNumber_1);
            this.number2Text = (TextView) v.findViewById(R.id.textNumber_2);
            this.number3Text = (TextView) v.findViewById(R.id.textNumber_3);

            this.stateIcon = (ImageView) v.findViewById(R.id.imageDeviceState);
            this.warningIcon = (ImageView) v.findViewById(R.id.notification_warning);

            TextView span1Title = (TextView) v.findViewById(R.id.span_1_title);
            TextView span2Title = (TextView) v.findViewById(R.id.span_2_title);
            TextView span3Title = (TextView) v.findViewById(R.id.span_3_title);


            this.input1Text = (TextView) v.findViewById(R.id.input1text);
            this.input1State = (TextView) v.findViewById(R.id.input1state);
            this.input2Text = (TextView) v.findViewById(R.id.input2text);
            this.input2State = (TextView) v.findViewById(R.id.input2state);

            this.output1State = (TextView) v.findViewById(R.id.output1state);
            this.output1Text = (TextView) v.findViewById(R.id.output1text);
            this.output2State = (TextView) v.findViewById(R.id.output2state);
            this.output2Text = (TextView) v.findViewById(R.id.output2text);

            // All three holders find their card by the same id, card_main_1_1.
            this.cardView = (CardView) v.findViewById(R.id.card_main_1_1);
        }
    }

    /**
     * Holder for the warning layout, whose title and description reuse the span_1 ids.
     */
    public class WarningViewHolder extends BaseViewHolder {

        public CardView cardView;
        public TextView titleText;
        public TextView descriptionText;

        public WarningViewHolder(View v) {
            super(v);
            this.titleText = (TextView) v.findViewById(R.id.span_1_title);
            this.descriptionText = (TextView) v.findViewById(R.id.span_1_description);

            this.cardView = (CardView) v.findViewById(R.id.card_main_1_1);
        }
    }


    /**
     * Holder for chiller_card_profile. It reuses the device card's ids, so the same id can play a
     * different role here.
     */
    public class ChillerViewHolder extends BaseViewHolder {

        public CardView cardView;

        public TextView nameText;
        public TextView aboutText;

        public ImageView iconView;
        public TextView outdoorTempText;

        public ImageView stateIcon;

        public TextView input1State;
        public TextView input2State;

        public TextView output1State;
        public TextView output2State;

        public ChillerViewHolder(View v) {
            super(v);
            this.nameText = (TextView) v.findViewById(R.id.txtName);
            this.aboutText = (TextView) v.findViewById(R.id.txtAbout);

            TextView number1Text = (TextView) v.findViewById(R.id.textNumber_1);
            // The view with id textNumber_2 must be an ImageView in the chiller layout, since it
            // is cast to one and shows the mode icon. textNumber_3 carries the outdoor temperature
            // instead of a count.
            this.iconView = (ImageView) v.findViewById(R.id.textNumber_2);
            this.outdoorTempText = (TextView) v.findViewById(R.id.textNumber_3);

            this.stateIcon = (ImageView) v.findViewById(R.id.imageDeviceState);
            ImageView warningIcon = (ImageView) v.findViewById(R.id.notification_warning);

            TextView span1Title = (TextView) v.findViewById(R.id.span_1_title);
            TextView span2Title = (TextView) v.findViewById(R.id.span_2_title);
            TextView span3Title = (TextView) v.findViewById(R.id.span_3_title);


            TextView input1Text = (TextView) v.findViewById(R.id.input1text);
            this.input1State = (TextView) v.findViewById(R.id.input1state);
            TextView input2Text = (TextView) v.findViewById(R.id.input2text);
            this.input2State = (TextView) v.findViewById(R.id.input2state);

            this.output1State = (TextView) v.findViewById(R.id.output1state);
            TextView output1Text = (TextView) v.findViewById(R.id.output1text);
            this.output2State = (TextView) v.findViewById(R.id.output2state);
            TextView output2Text = (TextView) v.findViewById(R.id.output2text);

            this.cardView = (CardView) v.findViewById(R.id.card_main_1_1);
        }
    }


    /**
     * Loads a device's warning icon off the main thread and sets it on the card's warning
     * ImageView when done.
     */
    public class StatusIconTask extends AsyncTask {
        /**
         * Held weakly so a pending task does not keep the view alive; if the view has been
         * collected by the time the task ends, the result is dropped.
         */
        public final WeakReference<ImageView> imageRef;
        public StatusIconTask(ImageView imageView){
            imageRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        public Object doInBackground(Object[] params) {
            String serialNumber = ((String[])params)[0];

            // Each device has its own preferences file, named stat_ followed by its serial number,
            // opened with mode 0 (MODE_PRIVATE). A missing file or key reads as a count of 0.
            SharedPreferences pref = context.getSharedPreferences("stat_" + serialNumber, 0);
            int warningCount = pref.getInt("count", 0);

            Drawable result = null;
            // Any positive count gives the warning drawable. Zero or below returns null, which
            // clears the icon so a recycled card does not keep an old warning.
            if (warningCount > 0) {
                result = context.getDrawable(R.drawable.ic_warning);
            }
            else {
                result = null;
            }

            return result;
        }

        @Override
        public void onPostExecute(Object drawable) {
            // Runs on the main thread, where views may be touched.
            ImageView img = imageRef.get();
            if(img != null){
                img.setImageDrawable((Drawable) drawable);
            }
        }
    }
}
