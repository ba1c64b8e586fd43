/*
 * Error handler for history loads. It only stops the swipe-refresh spinner and shows no message,
 * and leaves the list and adapter as they were.
 */
package app.ui.callbacks;

import com.seldetra.smarthome.smarthome.fragments.deviceHistoryFragment;

import app.net.UserApi;
import com.android.volley.VolleyError;

public class RefreshStopCallback implements UserApi.ErrorCallback {
    public final deviceHistoryFragment fragment;

    public RefreshStopCallback(deviceHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(VolleyError error) {
        fragment.swipeRefresh.setRefreshing(false);
    }
}
