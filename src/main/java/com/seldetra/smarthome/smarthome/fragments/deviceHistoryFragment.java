/*
 * Lists a device's log records in a RecyclerView and reloads them on pull-to-refresh and on device
 * events. loadLogRecords is the one request path: it builds the query for the fragment's deviceId,
 * sends results to HistoryLoadCallback and failures to RefreshStopCallback, and gives each of them
 * the fragment. The first load runs 300 ms after a fresh view is created; a view rebuilt from
 * saved state does no initial load. The adapter is built over records, and its timeZone is kept
 * across recreation through the "tz" entry.
 */
package com.seldetra.smarthome.smarthome.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seldetra.smarthome.smarthome.MainApplication;
import com.seldetra.smarthome.smarthome.R;
import com.seldetra.smarthome.smarthome.models.alarmpro.logrecord;
import com.seldetra.smarthome.smarthome.models.device;

import api.ApiClient;
import api.LogHistoryCallback;
import api.PassThroughErrorCallback;

import app.ui.callbacks.HistoryLoadCallback;
import app.ui.callbacks.RefreshStopCallback;

import listeners.DeviceDataListener;

import app.devices.ui.EndlessScrollListener;
import app.devices.ui.LogRecordAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class deviceHistoryFragment extends Fragment implements DeviceDataListener {

    public HistoryInteractionListener listener;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Its timeZone is saved in onSaveInstanceState and restored in onViewStateRestored.
     */
    public LogRecordAdapter adapter;

    private ArrayList<HashMap<String, String>> recordsList = new ArrayList<>();
    public ArrayList<logrecord> records = new ArrayList<>();
    public EndlessScrollListener scrollListener;
    public RecyclerView recyclerView;
    /**
     * Holds -1 until onViewCreated reads it from the arguments; loadLogRecords sends whatever
     * value it holds at the time.
     */
    public int deviceId = -1;

    public deviceHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement HistoryInteractionListener, or attaching throws a
        // RuntimeException.
        if (context instanceof HistoryInteractionListener) {
            listener = (HistoryInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so records and deviceId survive configuration changes while the view is
        // rebuilt.
        setRetainInstance(true);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_device_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        swipeRefresh = view.findViewById(R.id.swiperefresh);
        // recycler
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_cards);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        // The fragment is passed in explicitly because HistoryScrollListener is a static class.
        scrollListener = new HistoryScrollListener(llm, this) {
        };
        recyclerView.setLayoutManager(llm);

        // Requires arguments carrying DEVICE_ID_PARAMETER; a missing key gives 0.
        deviceId = getArguments().getInt("DEVICE_ID_PARAMETER");
        device device = MainApplication.instance.apiClient.currentUser.getDeviceById(deviceId);
        adapter = new LogRecordAdapter(records, getContext(), null);
        // Only a fresh view triggers the initial load. It is posted 300 ms later on the current
        // thread's looper and turns the refresh spinner on before requesting.
        if (savedInstanceState == null) {
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            //refresh data
                            swipeRefresh.setRefreshing(true);
                            // First load: start 0, 20 records, method 1.
                            loadLogRecords(deviceHistoryFragment.this, 0, 20, 1);
                        }
                    }, 300);
        }
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addOnScrollListener(scrollListener);
        //Setup refresh listener which triggers new data loading
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh asks for start 0 with only 5 records and method 2;
                // HistoryLoadCallback receives the method unchanged.
                loadLogRecords(deviceHistoryFragment.this, 0, 5, 2);
            }
        });
        recyclerView.setAdapter(adapter);
        // Removed again in onDestroyView if mainActivity is still set.
        MainApplication.instance.mainActivity.activeActivities.add(this);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (adapter != null) {
            if (savedInstanceState != null) {
                // Restores the time zone stored under "tz"; nothing is restored when there is no
                // saved state.
                adapter.timeZone = savedInstanceState.getInt("tz");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (adapter != null) {
            if (outState != null) {
                outState.putInt("tz", adapter.timeZone);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        if (MainApplication.instance.mainActivity != null) {
            MainApplication.instance.mainActivity.activeActivities.remove(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public interface HistoryInteractionListener {

    }

    /**
     * The scroll listener of the history list; it keeps the fragment whose next records it loads.
     */
    public static class HistoryScrollListener extends EndlessScrollListener {
        public deviceHistoryFragment fragment;

        public HistoryScrollListener(RecyclerView.LayoutManager layoutManager, deviceHistoryFragment fragment) {
            super(layoutManager);
            this.fragment = fragment;
        }
    }

    /**
     * The device id is passed as the message code, but HistoryRefreshHandler does not read the
     * message; every event reloads the first 20 records with method 1.
     */
    @Override
    public void postEvent(device device, JSONObject message, String type, int timeZone) {
        // refresh UI on foreground
        refreshHandler.sendEmptyMessage(device.id);
    }

    public final HistoryRefreshHandler refreshHandler = new HistoryRefreshHandler(this);
    /**
     * An inner class, so it reaches swipeRefresh and the fragment through the enclosing instance.
     * swipeRefresh must already be set when a message arrives.
     */
    public class HistoryRefreshHandler extends Handler {
        public HistoryRefreshHandler(deviceHistoryFragment fragment) {
        }

        @Override
        public void handleMessage(Message msg) {
            swipeRefresh.setRefreshing(true);
            loadLogRecords(deviceHistoryFragment.this, 0, 20, 1);
        }
    }

    /**
     * Static, with the fragment passed in. The callbacks receive the fragment and method, so they
     * decide how the returned page is applied. page is sent as "start".
     */
    public static void loadLogRecords(final deviceHistoryFragment deviceHistoryFragment, final int page, final int pageSize, final int method){
        ApiClient apiClient = MainApplication.instance.apiClient;
        String deviceId = String.valueOf(deviceHistoryFragment.deviceId);
        HistoryLoadCallback onLoaded = new HistoryLoadCallback(deviceHistoryFragment, method);
        RefreshStopCallback onFailed = new RefreshStopCallback(deviceHistoryFragment);
        // use the freshest stored token when one is available
        if (apiClient.sessionStore.isLoggedIn()) {
            String token = apiClient.sessionStore.getToken();
            if (token != null && !token.isEmpty()) {
                apiClient.currentUser.token = token;
            }
        }
        // Example: deviceId 7, page 0 and pageSize 20 give device_id "7", start "0" and length
        // "20".
        HashMap<String, String> params = new HashMap<>();
        params.put("user_token", apiClient.currentUser.token);
        params.put("device_id", deviceId);
        params.put("start", String.valueOf(page));
        params.put("length", String.valueOf(pageSize));
        // Success goes through LogHistoryCallback to onLoaded, and errors go through
        // PassThroughErrorCallback to onFailed; both wrappers are built with this apiClient.
        apiClient.sendRequest("v1/user/api/getlogrecords", params
                , new LogHistoryCallback(apiClient, onLoaded)
                , new PassThroughErrorCallback(apiClient, onFailed));
    }
}
