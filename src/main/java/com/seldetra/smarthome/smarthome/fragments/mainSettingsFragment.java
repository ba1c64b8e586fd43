package com.seldetra.smarthome.smarthome.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.a_2;
import androidx.fragment.app.c0_2;
import androidx.fragment.app.l0_2;
import androidx.fragment.app.m_2;

import com.seldetra.smarthome.smarthome.R;

import app.ui.callbacks.SettingsFragment;

/**
 * A simple {@link m_2} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnSettingsInteractionListener}
 * interface.
 */
public class mainSettingsFragment extends m_2 {
    public SettingsFragment settingsFragment;

    public OnSettingsInteractionListener listener;

    @Override
    public void T(Bundle savedInstanceState) {
        super.T(savedInstanceState);
        E0(true);
        if (p != null) {
            String mParam1 = p.getString("param1");
            String mParam2 = p.getString("param2");
        }
    }

    @Override
    public void Y() {
        O = true;
    }

    /**
     * This interface declares no methods, so it only matters for the type check made when the
     * fragment attaches.
     */
    public interface OnSettingsInteractionListener {
    }

    @Override
    public View V(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_blank, container, false);
    }

    @Override
    public void i0(View view, Bundle savedInstanceState) {
        // Each time the view is created, a new SettingsFragment is built and committed into
        // R.id.host_settings_fragment. The field always refers to the latest one.
        settingsFragment = new SettingsFragment();
        c0_2 fm = this.r();
        l0_2 transaction = new a_2(fm);
        transaction.g(R.id.host_settings_fragment, settingsFragment);
        transaction.d();
    }

    @Override
    public void R(Context context) {
        super.R(context);
        // The attaching context must implement OnSettingsInteractionListener, or a
        // RuntimeException is thrown.
        if (context instanceof OnSettingsInteractionListener) {
            listener = (OnSettingsInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
}
