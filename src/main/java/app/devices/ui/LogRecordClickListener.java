/*
 * Passes a tap on a log record card to the log adapter's listener, together with the record and
 * card view bound by that holder. When the listener is null, the tap is ignored.
 */
package app.devices.ui;

import android.view.View;

import com.seldetra.smarthome.smarthome.models.alarmpro.logrecord;

public class LogRecordClickListener implements View.OnClickListener {

        public final logrecord record;
        public final LogRecordAdapter.ViewHolder holder;
        public final LogRecordAdapter adapter;

        public LogRecordClickListener (final LogRecordAdapter adapter, LogRecordAdapter.ViewHolder holder, logrecord record) {
            super();
            this.record = record;
            this.holder = holder;
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            if (this.adapter.listener != null) {
                // The card view is named before it is handed to onLogRecordClick.
                this.holder.cardView.setTransitionName("cardView");
                this.adapter.listener.onLogRecordClick(this.record, this.holder.cardView);
            }
        }
    }
