/*
 * Sends a tap on a chiller card to the adapter's click handler, together with the chiller's device
 * model and its card view. When no handler is set, the tap is ignored.
 */
package app.devices.ui;

import android.view.View;

import com.seldetra.smarthome.smarthome.fragments.devicesFragment;
import com.seldetra.smarthome.smarthome.models.device;

public class ChillerClickListener implements View.OnClickListener {

        public final DeviceAdapter.ChillerViewHolder holder;
        public final device device;

        public ChillerClickListener(DeviceAdapter.ChillerViewHolder holder, device device) {
            this.holder = holder;
            this.device = device;
        }

        @Override
        public void onClick(View v) {
            if (this.holder.adapter.listener != null) {

                // The card gets its transition name before the handoff. The handler must implement
                // devicesFragment.DeviceClickCallback, or the cast below throws.
                this.holder.cardView.setTransitionName("cardView");
                ((devicesFragment.DeviceClickCallback) this.holder.adapter.listener)
                    .onDeviceClick(this.device, this.holder.cardView);
            }
        }
    }
