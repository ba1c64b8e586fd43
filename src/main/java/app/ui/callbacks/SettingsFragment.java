package app.ui.callbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import com.seldetra.smarthome.smarthome.MainActivity;
import com.seldetra.smarthome.smarthome.MainApplication;
import com.seldetra.smarthome.smarthome.R;

/**
 * Settings screen that stays in MainActivity's lifecycle listeners while attached, and drives the
 * PIN screen when the security switch changes.
 */
public class SettingsFragment extends androidx.preference.b_2 implements SharedPreferences.OnSharedPreferenceChangeListener, MainActivity.LifecycleListener {
    public SharedPreferences prefs;
    /**
     * 1 is the starting value. 2 means the current PIN is being asked for to turn security off,
     * and 3 means a new PIN is being set.
     */
    public int securityState = 1;
    public SettingsFragment activeFragment;

    @Override
    public void J0(Bundle savedInstanceState, String rootKey) {
        prefs = MainApplication.instance.preferences;
        androidx.preference.e preferenceManager = this.j0;
        // Data store that reads and writes the app's own preferences and reports changes.
        preferenceManager.d = new android.support.v4.media.b_2() {
            @Override
            public final void y(String str, String str2) {
                // This store only writes booleans; a string write throws.
                throw new UnsupportedOperationException("Not implemented on this data store");
            }

            @Override
            public final boolean m(String str, boolean defaultValue) {
                return prefs.getBoolean(str, defaultValue);
            }

            @Override
            public final void x(String str, boolean value) {
                prefs.edit().putBoolean(str, value).apply();
                // Every boolean write calls the change handler directly, so flipping the security
                // switch starts the PIN flow.
                onSharedPreferenceChanged(prefs, str);
            }
        };
        if (preferenceManager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        Context s = s();
        PreferenceScreen preferenceScreen = this.j0.h;
        preferenceManager.f = true;
        b1.e preferenceInflater = new b1.e(s, preferenceManager);
        // The parser is closed in finally, so it is released even if inflation throws.
        XmlResourceParser xmlResourceParserXml = s.getResources().getXml(R.xml.preferences);
        Preference preferenceC;
        try {
            preferenceC = preferenceInflater.c(xmlResourceParserXml, preferenceScreen);
        } finally {
            xmlResourceParserXml.close();
        }
        preferenceScreen = (PreferenceScreen) preferenceC;
        preferenceScreen.r(preferenceManager);
        SharedPreferences.Editor editor = preferenceManager.e;
        if (editor != null) {
            editor.apply();
        }
        preferenceManager.f = false;
        androidx.preference.e preferenceManager2 = this.j0;
        PreferenceGroup oldScreen = preferenceManager2.h;
        boolean screenChanged;
        // The old screen is dropped only when the inflated one is a different object.
        if (preferenceScreen != oldScreen) {
            if (oldScreen != null) {
                oldScreen.u();
            }
            preferenceManager2.h = preferenceScreen;
            screenChanged = true;
        } else {
            screenChanged = false;
        }
        if (screenChanged) {
            this.l0 = true;
            if (this.m0 && !this.o0.hasMessages(1)) {
                this.o0.obtainMessage(1).sendToTarget();
            }
        }
    }

    @Override
    public void W() {
        activeFragment = null;
        O = true;
    }

    @Override
    public void Y() {
        // Removes the listener added in R, so each attach registers exactly once.
        MainActivity activity = (MainActivity) this.m();
        activity.lifecycleListeners.remove(this);
        O = true;
    }

    @Override
    public void c0() {
        O = true;
    }

    @Override
    public void e0() {
        O = true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            // Other keys are ignored. In both branches an empty "pref_pin" counts as no PIN set.
            case "pref_switch_security":
                boolean enabled = sharedPreferences.getBoolean(key, false);
                // Turning security on without a PIN: ask for a new PIN.
                if (enabled) {
                    String mPin = sharedPreferences.getString("pref_pin", "");
                    if (mPin.equals("")) {
                        securityState = 3;
                        Bundle bundle = new Bundle();
                        bundle.putString("action", "SET");
                        bundle.putString("header", J(R.string.dialog_security_pin_set_header));
                        bundle.putString("description", J(R.string.dialog_security_pin_set_description));
                        // Navigation goes through activeFragment, which is set in T and cleared in
                        // W.
                        NavHostFragment.J0(activeFragment).g(R.id.lockScreenFragment, bundle, null);
                    }
                }
                // Turning security off with a PIN set: ask for the current PIN.
                if (!enabled) {
                    String mPin = sharedPreferences.getString("pref_pin", "");
                    if (!mPin.equals("")) {
                        securityState = 2;
                        Bundle bundle = new Bundle();
                        bundle.putString("action", "AUTH");
                        bundle.putString("header", J(R.string.dialog_security_pin_message));
                        bundle.putString("description", J(R.string.dialog_security_pin_set_description));
                        NavHostFragment.J0(activeFragment).g(R.id.lockScreenFragment, bundle, null);
                    }
                }
        }
    }

    @Override
    public void R(Context context) {
        super.R(context);
        // The host must be a MainActivity, or this cast throws.
        MainActivity activity = (MainActivity) this.m();
        activity.lifecycleListeners.add(this);
    }

    @Override
    public void T(Bundle savedInstanceState) {
        super.T(savedInstanceState);
        E0(true);
        prefs = MainApplication.instance.preferences;
        activeFragment = this;
    }

    @Override
    public void onLock() {
    }

    @Override
    public void onUnlock() {
        if (securityState == 2) {
            prefs.edit().putString("pref_pin", "").apply();
        }
    }

    @Override
    public void onRefresh() {
        if (securityState == 2) {
            SwitchPreference switchPreference = (SwitchPreference) g("pref_switch_security");
            switchPreference.G(true);
        }
    }

    @Override
    public void onReset() {
    }
}
