package app.devices.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.seldetra.smarthome.smarthome.R;
import com.seldetra.smarthome.smarthome.models.alarmpro.logrecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Adapter for a device's log records, one card per record. The list is held as given, and changes
 * to it show only after the adapter is notified.
 */
public class LogRecordAdapter extends RecyclerView.Adapter {
    public ArrayList<logrecord> items;
    public LogRecordClickHandler listener;
    public Context context;

    /**
     * The device's offset from UTC in hours, as sent with the log history. Record times given as
     * unixtime are shown in this zone.
     */
    public int timeZone;

    public interface LogRecordClickHandler
    {
        void onLogRecordClick(logrecord record, CardView cardView);
    }

    public LogRecordAdapter(ArrayList<logrecord> newItems, Context newcontext, LogRecordClickHandler newListener)
    {
        items = newItems;
        context = newcontext;
        listener = newListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.log_record_card, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder recordHolder = (ViewHolder) holder;
        logrecord record = items.get(position);

        recordHolder.cardView.setOnClickListener(new LogRecordClickListener(this, recordHolder, record));
        recordHolder.timeText.setText(formatTime(record));
        recordHolder.noteText.setText(record.note);
        recordHolder.infoText.setText(String.format(Locale.getDefault(), "I/O %d, type %d", record.io, record.otype));
    }

    /**
     * The server's time text when there is one, otherwise unixtime shown in the device's zone.
     */
    public String formatTime(logrecord record) {
        if (record.time != null && !record.time.isEmpty()) {
            return record.time;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date((record.unixtime + timeZone * 3600L) * 1000L));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public TextView timeText;
        public TextView noteText;
        public TextView infoText;

        public ViewHolder(View v) {
            super(v);
            this.cardView = (CardView) v.findViewById(R.id.card_log);
            this.timeText = (TextView) v.findViewById(R.id.textTime);
            this.noteText = (TextView) v.findViewById(R.id.textNote);
            this.infoText = (TextView) v.findViewById(R.id.textInfo);
        }
    }
}
