/*
 * A container screen that inflates a blank layout and places a new SettingsFragment into
 * R.id.host_settings_fragment through the child fragment manager each time its view is created. It
 * holds no settings logic of its own. The host activity must implement the empty
 * OnSettingsInteractionListener marker interface, and onAttach enforces this.
 */
package com.seldetra.smarthome.smarthome.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;

import com.seldetra.smarthome.smarthome.R;

import app.ui.callbacks.SettingsFragment;

/**
 * A simple {@link m_2} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnSettingsInteractionListener}
 * interface.
 */
public class mainSettingsFragment extends Fragment {
    /**
     * Replaced with a fresh instance on every onViewCreated call.
     */
    public SettingsFragment settingsFragment;

    public OnSettingsInteractionListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance survives configuration changes, but its view and the child
        // transaction are rebuilt each time.
        setRetainInstance(true);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * It declares no methods; it only marks which activities may host this fragment.
     */
    public interface OnSettingsInteractionListener {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_blank, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        settingsFragment = new SettingsFragment();
        // The child fragment manager scopes SettingsFragment to this fragment's lifecycle instead
        // of the activity's.
        FragmentManager fm = this.getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace removes any fragment already in the container, so a recreated view ends up with
        // one settings fragment, not a stack of them.
        transaction.replace(R.id.host_settings_fragment, settingsFragment);
        transaction.commit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the marker interface fails at attach time with a RuntimeException.
        if (context instanceof OnSettingsInteractionListener) {
            listener = (OnSettingsInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
}
