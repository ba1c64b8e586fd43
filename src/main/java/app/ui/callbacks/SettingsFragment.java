/*
 * Shows the app's preference screen and runs a PIN flow when the security switch changes. Switch
 * writes go through a custom data store into MainApplication's shared preferences and then call
 * onSharedPreferenceChanged directly. That handler navigates to the lock-screen fragment either to
 * set a PIN (securityState 3) or to check the current one (securityState 2). The fragment is
 * registered in MainActivity's lifecycle listeners from onAttach to onDetach. The onUnlock and
 * onRefresh callbacks close the flow by clearing the PIN or restoring the switch, and both put
 * securityState back to 1.
 */
package app.ui.callbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceDataStore;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import com.seldetra.smarthome.smarthome.MainActivity;
import com.seldetra.smarthome.smarthome.MainApplication;
import com.seldetra.smarthome.smarthome.R;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, MainActivity.LifecycleListener {
    public SharedPreferences prefs;
    /**
     * 1 means no PIN flow is running. 2 means the switch went off and the current PIN is being
     * checked. 3 means it went on and a new PIN is being set.
     */
    public int securityState = 1;
    /**
     * Set to this in onCreate and cleared in onDestroy. Both navigation calls use it to find the
     * NavController.
     */
    public SettingsFragment activeFragment;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Assigned here too because PreferenceFragmentCompat calls onCreatePreferences from inside
        // super.onCreate. That happens before onCreate's own assignment runs.
        prefs = MainApplication.instance.preferences;
        PreferenceManager preferenceManager = this.getPreferenceManager();
        // Data store that reads and writes the app's own preferences and reports changes.
        preferenceManager.setPreferenceDataStore(new PreferenceDataStore() {
            @Override
            public final void putString(String str, String value) {
                // Only booleans are stored through this data store. Persisting a string preference
                // through it throws, and reads of other types fall back to the PreferenceDataStore
                // defaults.
                throw new UnsupportedOperationException("Not implemented on this data store");
            }

            @Override
            public final boolean getBoolean(String str, boolean defaultValue) {
                return prefs.getBoolean(str, defaultValue);
            }

            @Override
            public final void putBoolean(String str, boolean value) {
                // apply writes to disk asynchronously but updates the in-memory value at once. The
                // handler called next therefore already reads the new switch value.
                prefs.edit().putBoolean(str, value).apply();
                // This direct call is what starts the PIN flow when the switch is toggled on
                // screen.
                onSharedPreferenceChanged(prefs, str);
            }
        });
        // The data store is installed before inflating, so the inflated preferences use it from
        // the start.
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }

    @Override
    public void onDestroy() {
        activeFragment = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        MainActivity activity = (MainActivity) this.getActivity();
        activity.lifecycleListeners.remove(this);
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the security switch key is acted on. A null key would throw a NullPointerException
        // in this switch.
        switch (key) {
            case "pref_switch_security":
                boolean enabled = sharedPreferences.getBoolean(key, false);
                // Turning security on without a PIN: ask for a new PIN.
                if (enabled) {
                    String mPin = sharedPreferences.getString("pref_pin", "");
                    // If a PIN already exists, turning security on needs no dialog.
                    if (mPin.equals("")) {
                        securityState = 3;
                        Bundle bundle = new Bundle();
                        bundle.putString("action", "SET");
                        bundle.putString("header", getString(R.string.dialog_security_pin_set_header));
                        bundle.putString("description", getString(R.string.dialog_security_pin_set_description));
                        // The lock screen is told to SET a new PIN. Navigation starts from
                        // activeFragment.
                        NavHostFragment.findNavController(activeFragment).navigate(R.id.lockScreenFragment, bundle, null);
                    }
                }
                // Turning security off with a PIN set: ask for the current PIN.
                if (!enabled) {
                    String mPin = sharedPreferences.getString("pref_pin", "");
                    // With no PIN stored, security simply turns off and no dialog is shown.
                    if (!mPin.equals("")) {
                        securityState = 2;
                        Bundle bundle = new Bundle();
                        bundle.putString("action", "AUTH");
                        bundle.putString("header", getString(R.string.dialog_security_pin_message));
                        bundle.putString("description", getString(R.string.dialog_security_pin_set_description));
                        NavHostFragment.findNavController(activeFragment).navigate(R.id.lockScreenFragment, bundle, null);
                    }
                }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity, or the cast throws ClassCastException. The registration
        // made here is removed in onDetach.
        MainActivity activity = (MainActivity) this.getActivity();
        activity.lifecycleListeners.add(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so fields such as securityState and
        // activeFragment survive activity recreation.
        setRetainInstance(true);
        prefs = MainApplication.instance.preferences;
        activeFragment = this;
    }

    @Override
    public void onLock() {
    }

    @Override
    public void onUnlock() {
        // Only a confirmed PIN in the switch-off flow clears the stored PIN. In state 3 nothing is
        // cleared here.
        if (securityState == 2) {
            prefs.edit().putString("pref_pin", "").apply();
        }
        // The PIN flow is over: a later unlock of the app lock must not clear the PIN again.
        securityState = 1;
    }

    @Override
    public void onRefresh() {
        if (securityState == 2) {
            // In state 2 the stored switch was already off, so checking it again undoes the
            // switch-off. If this persists through the data store, it re-enters
            // onSharedPreferenceChanged. With the switch on and a PIN still stored, that call
            // starts no new flow.
            SwitchPreference switchPreference = findPreference("pref_switch_security");
            switchPreference.setChecked(true);
        }
        // Setting a new PIN was cancelled and its PIN cleared, so security goes back off.
        if (securityState == 3) {
            SwitchPreference switchPreference = findPreference("pref_switch_security");
            switchPreference.setChecked(false);
        }
        // Reset after both checks, so each refresh acts on a running flow at most once.
        securityState = 1;
    }

    @Override
    public void onReset() {
    }
}
