/*
 * Merges a page of log history into a device history fragment's list adapter, then stops the
 * swipe-refresh spinner and redraws. The adapter's time zone is always replaced. pageType 1
 * replaces the list, 2 prepends newer records, 3 appends, and any other value leaves the list as
 * it was.
 */
package app.ui.callbacks;

import com.seldetra.smarthome.smarthome.fragments.deviceHistoryFragment;
import com.seldetra.smarthome.smarthome.models.alarmpro.loghistory;
import com.seldetra.smarthome.smarthome.models.alarmpro.logrecord;

import app.net.UserApi;

public class HistoryLoadCallback implements UserApi.SuccessCallback {
    public final deviceHistoryFragment fragment;
    public final int pageType;

    public HistoryLoadCallback(deviceHistoryFragment fragment, int pageType) {
        this.fragment = fragment;
        this.pageType = pageType;
    }

    @Override
    public void onSuccess(Object response) {
        loghistory responseHistory = (loghistory) response;
        fragment.adapter.timeZone = responseHistory.timezone;

        // Subtracting one maps pageType 1, 2 and 3 to cases 0, 1 and 2.
        switch (pageType - 1) {
            case 1:
                // Prepend only records newer than the first one already shown.
                if (fragment.adapter.items.size() > 0) {
                    int newestId = fragment.adapter.items.get(0).id;
                    // Walking the response from its end and inserting each newer record at index 0
                    // keeps the response's order. With response ids 12, 11, 10 and a newest shown
                    // id of 10, record 11 goes in first, then 12 in front of it.
                    for (int index = responseHistory.data.size() - 1; index >= 0; index--) {
                        if (responseHistory.data.get(index).id > newestId)
                            fragment.adapter.items.add(0, responseHistory.data.get(index));
                    }
                }
            break;
            case 2:
                for (logrecord lr : responseHistory.data) {
                    fragment.adapter.items.add(lr);
                }
            break;
            case 0:
                // Fragment and adapter now hold the same list object, so later prepends and
                // appends also show up in fragment.records.
                fragment.records = responseHistory.data;
                fragment.adapter.items = fragment.records;
            break;
        }

        fragment.swipeRefresh.setRefreshing(false);
        fragment.adapter.notifyDataSetChanged();
    }
}
