/*
 * Reports a tap on a plain device card to the adapter's handler, passing the device bound at that
 * time and the card view. Nothing happens when no handler is set.
 */
package app.devices.ui;

import android.view.View;

import com.seldetra.smarthome.smarthome.fragments.devicesFragment;
import com.seldetra.smarthome.smarthome.models.device;

public class DeviceClickListener implements View.OnClickListener {
    
    public final DeviceAdapter.DeviceViewHolder holder;
    public final device device;

    public DeviceClickListener(DeviceAdapter.DeviceViewHolder holder, device device) {
        this.holder = holder;
        this.device = device;
    }

    @Override
    public void onClick(View v) {
        if (this.holder.adapter.listener != null) {

            // The cast below needs the handler to implement devicesFragment.DeviceClickCallback.
            this.holder.cardView.setTransitionName("cardView");
            ((devicesFragment.DeviceClickCallback) this.holder.adapter.listener)
                .onDeviceClick(this.device, this.holder.cardView)
            ;
        }
    }
}
