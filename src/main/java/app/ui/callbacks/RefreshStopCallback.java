package app.ui.callbacks;

import com.seldetra.smarthome.smarthome.fragments.deviceHistoryFragment;

import app.net.UserApi;
import g2.s_2;

public class RefreshStopCallback implements UserApi.ErrorCallback {
    public final deviceHistoryFragment fragment;

    public RefreshStopCallback(deviceHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(s_2 error) {
        fragment.swipeRefresh.setRefreshing(false);
    }
}
