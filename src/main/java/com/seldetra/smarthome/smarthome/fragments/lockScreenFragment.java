/*
 * Shows a pin pad that either stores a new pin or checks the stored one, depending on the action
 * argument. A PinFragment child is placed in host_lock and given the saved pin, a four-digit setup
 * and the callbacks below. Mode 0 is used for SET and mode 1 for any other action. Results reach
 * the host through OnAuthListener: unlock and navigate up after a created or accepted pin, lock
 * after a wrong one. The host must implement both listener interfaces, and the pin is kept in
 * shared preferences under pref_pin.
 */
package com.seldetra.smarthome.smarthome.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.fragment.NavHostFragment;

import com.seldetra.smarthome.smarthome.MainApplication;
import com.seldetra.smarthome.smarthome.R;

import app.settings.LockScreenSettings;

import pinlock.PinFragment;

public class lockScreenFragment extends Fragment {
    public LockScreenInteractionListener interactionListener;
    public OnAuthListener authListener;
    public lockScreenFragment self;
    public SharedPreferences preferences;
    public String action;
    public String header;
    /**
     * When true, back finishes the whole activity and the key is consumed. It comes from the
     * lockback argument and is false when that is absent.
     */
    public Boolean lockBack;

    public lockScreenFragment() {
        this.lockBack = Boolean.FALSE;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);
        this.self = this;
        this.preferences = MainApplication.instance.preferences;
        // action must come in the arguments, because onViewCreated and the back handler call
        // equals on it.
        if (this.getArguments() != null) {
            this.action = this.getArguments().getString("action");
            this.header = this.getArguments().getString("header");
            this.lockBack = this.getArguments().containsKey("lockback") ? Boolean.valueOf(this.getArguments().getBoolean("lockback")) : Boolean.FALSE;
        }
    }

    public void onDestroy() {
        this.self = null;
        this.preferences = null;
        super.onDestroy();
    }

    public void onDetach() {
        super.onDetach();
        this.authListener = null;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnAuthListener) {
            this.authListener = (OnAuthListener)context;
            if (context instanceof LockScreenInteractionListener) {
                this.interactionListener = (LockScreenInteractionListener)context;
            } else {
                throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
            }
        } else {
            throw new RuntimeException(context.toString() + " must implement OnAuthListener");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lock_screen, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        // On first creation a new child is committed. After recreation the restored one is reused,
        // taken as the first child fragment.
        PinFragment pinFragment;
        if (savedInstanceState == null) {
            pinFragment = new PinFragment();
            pinFragment.setRetainInstance(true);
            FragmentManager fragmentManager = this.getChildFragmentManager();
            FragmentTransaction trans= fragmentManager.beginTransaction();
            trans.replace(R.id.host_lock, pinFragment);
            trans.commit();
        } else {
            pinFragment = (PinFragment)this.getChildFragmentManager().getFragments().get(0);
        }

        // Empty when pref_pin was never written or was wiped by backing out of SET.
        String pin = this.preferences.getString("pref_pin", "");
        LockScreenSettings.Builder builder;
        // The two setups differ only in mode: 0 for SET, 1 for any other action.
        if (this.action.equals("SET")) {
            LockScreenSettings.Builder setBuilder = new LockScreenSettings.Builder(this.getContext());
            setBuilder.header = this.header;
            setBuilder.length = 4;
            setBuilder.greyCircle = true;
            setBuilder.title = "Confirm";
            setBuilder.darkTheme = false;
            setBuilder.mode = 0;
            builder = setBuilder;
        } else {
            LockScreenSettings.Builder authBuilder = new LockScreenSettings.Builder(this.getContext());
            authBuilder.header = this.header;
            authBuilder.length = 4;
            authBuilder.greyCircle = true;
            authBuilder.title = "Confirm";
            authBuilder.darkTheme = false;
            authBuilder.mode = 1;
            builder = authBuilder;
        }

        // Pin, callbacks and settings are set on the child every time the view is created, so a
        // restored child gets them again.
        pinFragment.savedPin = pin;
        pinFragment.pinKeyCallback = this.pinKeyCallback;
        LockScreenSettings settings = new LockScreenSettings(builder, null);
        pinFragment.settings = settings;
        pinFragment.applySettings(settings);
        pinFragment.pinCallback = this.pinCallback;
        // without a stored pin there is nothing to authenticate against
        if (this.action.equals("AUTH") && pin.equals("")) {
            // The security switch is turned off and the screen closes right after the pad was set
            // up.
            this.preferences.edit().putBoolean("pref_switch_security", false).apply();
            NavHostFragment.findNavController(this.self).navigateUp();
        }

    }

    /**
     * The root view takes focus so it receives key events. Action 0 with key code 4 is a back key
     * press going down.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == 0 && keyCode == 4) {
                    // Backing out of SET wipes the stored pin, so an unfinished setup leaves none
                    // behind.
                    if (action.equals("SET")) {
                        preferences.edit().putString("pref_pin", "").apply();
                    }

                    if (authListener != null) {
                        authListener.refresh();
                    }

                    // With lockBack the activity is finished and the key consumed. Otherwise false
                    // lets the normal back handling run.
                    if (lockBack) {
                        getActivity().finish();
                    }

                    return lockBack;
                } else {
                    return false;
                }
            }
        });
    }
    public final PinFragment.PinKeyCallback pinKeyCallback = new PinFragment.PinKeyCallback() {};
    public final PinFragment.PinCallback pinCallback = new PinFragment.PinCallback() {
        // "SET": the new pin is stored and counts as a successful unlock.
        public void onPinCreated(String pin) {
            preferences.edit().putString("pref_pin", pin).apply();
            authListener.unlock();
            NavHostFragment.findNavController(self).navigateUp();
        }

        public void onAuthSuccess() {
            authListener.unlock();
            NavHostFragment.findNavController(self).navigateUp();
        }

        // A wrong pin keeps the lock screen up for another try.
        public void onAuthFailure() {
            authListener.lock();
        }
    };

    /**
     * The host's side of the lock: unlock after a pin is created or accepted, lock after a wrong
     * one, refresh on back.
     */
    public interface OnAuthListener {
        void unlock();

        void lock();

        void refresh();

        void reset();
    }
    /**
     * onAttach requires the host to implement this as well as OnAuthListener.
     */
    public interface LockScreenInteractionListener {
        boolean handleBackNavigation();
    }
}
