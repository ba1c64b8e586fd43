/*
 * Reports a tap on a warning card to the adapter's handler, with the warning row's device model
 * and its card. A null handler makes the tap do nothing.
 */
package app.devices.ui;

import android.view.View;

import com.seldetra.smarthome.smarthome.fragments.devicesFragment;
import com.seldetra.smarthome.smarthome.models.device;

public class WarningClickListener implements View.OnClickListener {
        public final DeviceAdapter.WarningViewHolder holder;
        public final device device;

        public WarningClickListener(DeviceAdapter.WarningViewHolder h, device d) {
            this.holder = h;
            this.device = d;
        }

        @Override
        public void onClick(View v) {
            if (this.holder.adapter.listener != null) {

                // The card gets its transition name before being passed on, and the handler is
                // cast to devicesFragment.DeviceClickCallback, which it must implement.
                this.holder.cardView.setTransitionName("cardView");
                ((devicesFragment.DeviceClickCallback) this.holder.adapter.listener)
                    .onDeviceClick(this.device, this.holder.cardView)
                ;
            }
        }
    }
