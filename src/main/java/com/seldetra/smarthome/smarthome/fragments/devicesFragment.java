/*
 * Lists the current user's devices as cards in a RecyclerView, with pull-to-refresh and a refresh
 * menu item. On first view it shows the user's already-loaded device list if there is one;
 * otherwise it shows a blocking progress dialog and fetches the list with loadDevices. loadDevices
 * sends the user token to the getdevices endpoint. On success it refills deviceList in place; on
 * failure it replaces the list with a single warning card whose action (logout, retry, restart or
 * none) the card click handler carries out. Tapping an ordinary online card navigates to the
 * device or chiller tab screen with the device id. While its view exists the fragment is listed in
 * the main activity's activeActivities, and postEvent refreshes individual cards from the user's
 * device data.
 */
package com.seldetra.smarthome.smarthome.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.seldetra.smarthome.smarthome.MainActivity;
import com.seldetra.smarthome.smarthome.MainApplication;
import com.seldetra.smarthome.smarthome.R;
import com.seldetra.smarthome.smarthome.dialogs.DialogWarning;
import com.seldetra.smarthome.smarthome.models.SMV;
import com.seldetra.smarthome.smarthome.models.device;
import com.seldetra.smarthome.smarthome.models.devices;
import com.seldetra.smarthome.smarthome.models.user;

import app.devices.ui.DeviceAdapter;

import api.ApiClient;
import api.ForwardingErrorCallback;
import api.UserProfileCallback;

import app.ui.callbacks.StubFragment;

import listeners.DeviceDataListener;

import app.net.UserApi;

import com.android.volley.VolleyError;
import com.android.volley.NoConnectionError;
import com.android.volley.AuthFailureError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class devicesFragment extends StubFragment implements DeviceDataListener
{
    /**
     * Set in onCreate and cleared in onDestroy; the click handler uses it to find the navigation
     * controller.
     */
    public devicesFragment thisFragment;
    /**
     * Created once in the constructor and passed to every DeviceAdapter this fragment builds.
     */
    public DeviceAdapter.DeviceClickHandler cardClickListener;
    public SMV viewModel;
    /**
     * loadDevices clears and refills this list in place and then calls notifyDataSetChanged on the
     * adapter built from it.
     */
    public List<device> deviceList =new ArrayList<>();
    public RecyclerView recyclerView;
    public DeviceAdapter adapter;
    public SwipeRefreshLayout swipeRefresh;

    /**
     * Non-null only while the first load started from onViewCreated is pending; both load
     * callbacks dismiss it and set it back to null.
     */
    public ProgressDialog progressDialog;
    public OnDevicesInteractionListener listener;

    public interface OnDevicesInteractionListener {

    }

    /** What the device cards' click listeners hand the tapped device and its card to. */
    public interface DeviceClickCallback extends DeviceAdapter.DeviceClickHandler {
        void onDeviceClick(device d, CardView cardView);
    }
    public devicesFragment() {
        // Handles card taps in a fixed order: warning cards first, then offline devices, and only
        // then navigation.
        this.cardClickListener =new DeviceClickCallback()
        {
            @Override
            public void onDeviceClick(device obj, CardView cardView) {
                // A warning card runs its action and returns here, so it never reaches the status
                // check below.
                if(obj.Warning)
                {
                    switch (obj.WarningAction)
                    {
                        case Logout:
                            // Logout acts only when the host is MainActivity: it ends the app-wide
                            // session and then navigates to the login screen.
                            if (getActivity() instanceof MainActivity)
                            {
                                MainActivity a = (MainActivity) getActivity();
                                Objects.requireNonNull(a);
                                MainApplication.instance.logout();
                                a.navController.navigate(R.id.action_devicesFragment_to_loginFragment, null, null);
                            }
                            break;
                        case Retry:
                            // Retry re-runs the same request, which again either refills the list
                            // or shows a fresh warning card.
                            loadDevices();
                            break;
                        // Restart launches this package's own launch activity as a new task and
                        // then ends the process with System.exit. If no launch intent is found, or
                        // if any step throws, the tap does nothing more.
                        case Restart:{
                            Context context=devicesFragment.this.getContext();
                            try {
                                PackageManager manager = context.getPackageManager();
                                Intent intent = manager.getLaunchIntentForPackage(context.getPackageName());
                                if (intent != null) {
                                    context.startActivity(Intent.makeRestartActivityTask(intent.getComponent()));
                                    System.exit(0);
                                }

                            } catch (Exception e) {}
                            break;
                        }
                        // None is the action of the "No Devices" card, so tapping that card does
                        // nothing.
                        case None:{
                            return;
                        }
                    }
                    return;
                }
                // A status of 0 shows a toast and stops before any navigation.
                if (obj.deviceStatus==0){
                   Toast.makeText(getActivity(),"Unit is offline",Toast.LENGTH_SHORT).show();
                   return;
                }

                Bundle bundle = new Bundle();
                // deviceTabFragment passes this bundle unchanged to both of its pages.
                bundle.putInt("DEVICE_ID_PARAMETER", obj.getId());
                    if (obj.regstatus.st!=null) {
                        // The destination's label is set before navigating so that the screen
                        // title shows the device name.
                        NavHostFragment.findNavController(thisFragment).getGraph().findNode(R.id.deviceTabFragment).setLabel(obj.getDeviceName());
                        NavHostFragment.findNavController(thisFragment).navigate(R.id.action_devicesFragment_to_deviceTabFragment, bundle, null);
                    }
                    if (obj.regstatus.chiller!=null) {
                        // SMV is scoped to the activity in onCreate, so this hands the tapped
                        // device to the chiller screen through the shared view model.
                        viewModel.setChiller(obj);
                        NavHostFragment.findNavController(thisFragment).getGraph().findNode(R.id.chillerTabFragment).setLabel(obj.getDeviceName());
                        NavHostFragment.findNavController(thisFragment).navigate(R.id.action_devicesFragment_to_chillerTabFragment, bundle, null);
                    }

                }
            };
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRetainInstance(true);
        thisFragment=this;
        // Using requireActivity() as the owner gives this fragment the same SMV instance as the
        // activity's other fragments.
        viewModel = new ViewModelProvider(requireActivity()).get(SMV.class);
        if (this.getArguments() != null) {
            String param1 = this.getArguments().getString("test");
            String param2 = this.getArguments().getString("param2");
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.device_list_menu, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.menu_refresh)
        {
            // The spinner is switched on by hand for a menu refresh; both load callbacks switch it
            // off again.
            swipeRefresh.setRefreshing(true);
            loadDevices();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,Bundle bundle)
    {
        // Without this call, onCreateOptionsMenu is not invoked and the refresh item never
        // appears.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_devices, container, false);
    }

    @Override
    public void onDestroy() {
        viewModel=null;
        thisFragment=null;
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view,Bundle savedInstanceState)
    {
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        recyclerView =  view.findViewById(R.id.recycler_view_cards);
        LinearLayoutManager lm=new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(lm);

        FloatingActionButton floatingActionButton = view.findViewById(R.id.floating_action_button);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DialogWarning.class);
                String warningMsg=getContext().getString(R.string.dialog_no_permission);
                intent.putExtra("key", warningMsg);
                startActivity(intent);
            }
        } );

         // currentUser must be non-null here; a null devices field is taken to mean that no list
         // has been loaded yet.
         user u= MainApplication.instance.apiClient.currentUser;
        devices d= u.devices;
        if (d!=null)
        {
            // deviceList is a copy of the user's list, not that list itself, and the clear and add calls in
            // loadDevices act on that same object.
            this.deviceList =new ArrayList<>(d);
            this.adapter = new DeviceAdapter(this.deviceList,this.getContext(),this.cardClickListener);

        }else{
            // When nothing is loaded yet, the adapter starts with an empty list that loadDevices
            // fills later.
            this.deviceList = new devices();
            this.adapter = new DeviceAdapter(this.deviceList,this.getContext(),this.cardClickListener);

                // The dialog cannot be cancelled, so it stays up until one of the load callbacks
                // dismisses it.
                progressDialog = new ProgressDialog(getActivity(), R.style.NoTitleDialog);
                progressDialog.setOwnerActivity(getActivity());
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Retrieving the list of devices ...");
                progressDialog.show();
                loadDevices();

            // The user name is shown only on this first-load path, when the main activity exists.
            MainApplication app = MainApplication.instance;
            MainActivity main=app.mainActivity;
            if (main!=null)
                main.showUserName(app.session.getUsername());

        }

        // A pull gesture shows the layout's own spinner, so only the load itself is needed here.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDevices();
            }
        });
        recyclerView.setAdapter(this.adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen card views ready for reuse instead of rebinding them.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);

        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setNestedScrollingEnabled(false);
        MainActivity a=MainApplication.instance.mainActivity;
        // This registration is paired with the removal in onDestroyView.
        if (a!=null)
            a.activeActivities.add(this);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnDevicesInteractionListener) {
            this.listener = (OnDevicesInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    /**
     * Takes its result from callbacks rather than returning one: success or failure arrives later
     * through the two callbacks built here.
     */
    public final void loadDevices()
    {

        ApiClient api = MainApplication.instance.apiClient;
        UserApi.SuccessCallback successCallback= new UserApi.SuccessCallback() {

            @Override
            public void onSuccess(Object object) {
                user u=(user) object;
                // The list is cleared before copying so that a refresh replaces the cards rather
                // than adding to them.
                deviceList.clear();
                for (device device : u.devices)
                {
                    deviceList.add(device);
                }//update list of devices
                // An empty result becomes a single "No Devices" card with action None, so the list
                // never shows blank.
                if (deviceList.size() == 0) {
                    device warn = new device();
                    warn.Warning = true;
                    warn.WarningTitle = "No Devices";
                    warn.WarningDescription = "Register at least one device on website from admin panel section";
                    warn.WarningAction = device.WarningActionEnum.None;
                    deviceList.add(warn);
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                swipeRefresh.setRefreshing(false);
                adapter.notifyDataSetChanged();

            }
        };
        // Maps the failure type to a single warning card. For example, a NoConnectionError
        // produces the "Offline" card with action Retry, and tapping it calls loadDevices again;
        // an AuthFailureError gives Logout, and any other error gives Restart.
        UserApi.ErrorCallback errorCallback= new UserApi.ErrorCallback() {
            @Override
            public void onError(VolleyError err)
            {
                deviceList.clear();
                device warn;
                if (err instanceof AuthFailureError) {
                    warn = new device();
                    warn.Warning = true;
                    warn.WarningTitle = "Expired Session";
                    warn.WarningDescription = "You should logout and login again";
                    warn.WarningAction = device.WarningActionEnum.Logout;
                } else if (err instanceof NoConnectionError)
                {
                    warn = new device();
                    warn.Warning = true;
                    warn.WarningTitle = "Offline ";
                    warn.WarningDescription = "Check your connection and click to retry";
                    warn.WarningAction = device.WarningActionEnum.Retry;
                } else{
                    warn = new device();
                    warn.Warning = true;
                    warn.WarningTitle = "Something wrong happens";
                    warn.WarningDescription = "Restart Application";
                    warn.WarningAction = device.WarningActionEnum.Restart;
                }

                deviceList.add(warn);
                adapter.notifyDataSetChanged();

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                swipeRefresh.setRefreshing(false);
            }
        };
        // take over a stored token when one is present
        if (api.sessionStore.isLoggedIn()) {
            String token = api.sessionStore.getToken();
            if (token != null && !token.isEmpty()) {
                // A stored non-empty token replaces the in-memory one; otherwise the token already
                // on currentUser is sent.
                api.currentUser.token = token;
            }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("user_token", api.currentUser.token);
        // The success callback is wrapped in UserProfileCallback, and errorCallback is handed to
        // both wrappers.
        api.sendRequest("v1/user/api/getdevices", params, new UserProfileCallback(api, successCallback, errorCallback), new ForwardingErrorCallback(api, errorCallback));
    }

    /**
     * Scans the adapter's devices for every entry with the same id. Each match is replaced by the
     * current user's copy of that device and its row is redrawn. For example, a device with id 7
     * at index 2 leads to set(2, getDeviceById(7)) followed by notifyItemChanged(2). If the user
     * has no device list, the row is only redrawn.
     */
    @Override
    public void postEvent(device lastDevice, JSONObject event, String type, int flag)
    {
        DeviceAdapter deviceAdapter = this.adapter;
        int id = lastDevice.id;
        for (int i = 0; i < deviceAdapter.devices.size(); i++) {
            if (deviceAdapter.devices.get(i).id == id) {
                user currentUser = MainApplication.instance.apiClient.currentUser;
                if (currentUser.devices != null) {
                    deviceAdapter.devices.set(i, currentUser.getDeviceById(id));
                }
                deviceAdapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onViewCreated, so the fragment is listed only while its
        // view exists.
        MainActivity a=MainApplication.instance.mainActivity;
        if (a!=null)
            a.activeActivities.remove(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // The field is not cleared here, so a later load callback still dismisses the dialog and
        // sets it to null.
        if (progressDialog != null && progressDialog.getOwnerActivity() != null)
        {
            progressDialog.dismiss();
        }
        super.onPause();
    }
}
