/*
 * Displays the signed-in user's profile. It fills personal fields for every profile and company
 * fields only for non-personal ones. When the view is created fresh and MainApplication holds no
 * cached profile, a delayed job shows a non-cancelable progress dialog and runs ProfileTask on the
 * AsyncTask thread pool with the user token. The load and error callbacks receive this fragment.
 * When a cached profile exists, it is shown at once. The dialogShown flag decides whether
 * showProfile animates the background colour. It is set from the cache path or restored from the
 * saved "dialog" state, which records whether the progress dialog was on screen.
 */
package com.seldetra.smarthome.smarthome.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;

import androidx.core.content.ContextCompat;

import com.seldetra.smarthome.smarthome.MainApplication;
import com.seldetra.smarthome.smarthome.R;
import com.seldetra.smarthome.smarthome.models.profile;

import app.ui.callbacks.ProfileErrorCallback;
import app.ui.callbacks.ProfileLoadCallback;
import api.ApiClient;
import api.ProfileTask;

import java.util.HashMap;

public class ProfileFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public TextView companyNameText;

    public TextView companyIdText;

    public TextView vatText;

    public TextView nameText;

    public TextView countryText;

    public TextView addressText;

    /**
     * Shown only for non-personal (company) profiles.
     */
    public Group companyGroup;

    /**
     * Shown for both personal and company profiles.
     */
    public Group personalGroup;

    public ScrollView scrollView;

    /**
     * Stays null until the delayed fetch runs. onDestroyView and onSaveInstanceState both check it
     * for null.
     */
    public ProgressDialog progressDialog;

    /**
     * When true, showProfile sets the content without the background colour animation.
     */
    public boolean dialogShown;

    public OnFragmentInteractionListener listener;

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString(ARG_PARAM1);
            String mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // This runs after onViewCreated, so the restored flag affects only later showProfile
        // calls, such as those made by the callbacks.
        if(savedInstanceState != null) {
            dialogShown = savedInstanceState.getBoolean("dialog");
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        companyNameText = (TextView) view.findViewById(R.id.textViewComapnyName);
        companyIdText = (TextView) view.findViewById(R.id.textViewComapnyID);
        vatText = (TextView) view.findViewById(R.id.textViewVAT);
        nameText = (TextView) view.findViewById(R.id.textName);
        countryText = (TextView) view.findViewById(R.id.textCountry);
        addressText = (TextView) view.findViewById(R.id.textAddress);
        companyGroup = view.findViewById(R.id.groupCompany);
        personalGroup = view.findViewById(R.id.groupPersonal);
        scrollView = view.findViewById(R.id.scrollView);
        // Both groups start hidden so no empty fields show before a profile arrives.
        companyGroup.setVisibility(View.GONE);
        personalGroup.setVisibility(View.GONE);

        // A fetch starts only on a fresh creation with nothing cached. Any non-null saved state
        // skips the fetch even if the cache is empty.
        if(savedInstanceState == null && MainApplication.instance.cachedProfile == null) {
            Handler handler = new Handler();
            // The Handler uses the creating thread's looper, so the dialog and task start on the
            // main thread 100 ms after the view is created.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog = new ProgressDialog(getActivity(), R.style.NoTitleDialog);
                    progressDialog.setOwnerActivity(getActivity());
                    progressDialog.setCancelable(false);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Retrieving user profile ...");
                    progressDialog.show();

                    ApiClient apiClient = MainApplication.instance.apiClient;
                    ProfileLoadCallback datac = new ProfileLoadCallback(ProfileFragment.this);
                    ProfileErrorCallback errorc = new ProfileErrorCallback(ProfileFragment.this);
                    // A stored session token replaces currentUser.token only when it is non-empty.
                    // Otherwise whatever currentUser.token already holds is sent as "user_token".
                    if (apiClient.sessionStore.isLoggedIn()) {
                        String token = apiClient.sessionStore.getToken();
                        if (token != null && !token.isEmpty()) {
                            apiClient.currentUser.token = token;
                        }
                    }
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("user_token", apiClient.currentUser.token);
                    final ProfileTask task = new ProfileTask(apiClient, params, datac, errorc);
                    // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead
                    // of queuing on the default serial executor.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }, 100);
        }

        profile storedProfile = MainApplication.instance.cachedProfile;
        if(storedProfile != null) {
            // dialogShown is set before showProfile so a cached profile appears without animation.
            // The next line sets the background directly to the colour the animation would end on.
            dialogShown = true;
            showProfile(storedProfile);
            scrollView.setBackgroundResource(R.color.ripple_material_dark_theme);
        }

    }

    /**
     * Both branches use the same 500 ms ARGB animation of the scroll view background, from
     * colorPrimaryDark to ripple_material_dark_theme, and skip it when dialogShown is true. The
     * getContext calls require the fragment to be attached.
     */
    public final void showProfile(profile data) {
        int colorFrom;
        int colorTo;
        ObjectAnimator colorAnimation;
        AlphaAnimation animation1 = new AlphaAnimation(1f, 0f);
        animation1.setInterpolator(new AccelerateInterpolator());
        animation1.setDuration(500);
        if(data.isPersonal) {
            companyGroup.setVisibility(View.GONE);
            personalGroup.setVisibility(View.VISIBLE);
            if(!dialogShown) {
                colorFrom = ContextCompat.getColor(getContext(), R.color.colorPrimaryDark);
                colorTo = ContextCompat.getColor(getContext(), R.color.ripple_material_dark_theme);
                colorAnimation = ObjectAnimator.ofArgb(scrollView, "backgroundColor", colorFrom, colorTo);
                colorAnimation.setDuration(500);
                colorAnimation.setEvaluator(new ArgbEvaluator());
                colorAnimation.start();
            }
        } else {
            companyGroup.setVisibility(View.VISIBLE);
            personalGroup.setVisibility(View.VISIBLE);
            if(!dialogShown) {
                colorFrom = ContextCompat.getColor(getContext(), R.color.colorPrimaryDark);
                colorTo = ContextCompat.getColor(getContext(), R.color.ripple_material_dark_theme);
                colorAnimation = ObjectAnimator.ofArgb(scrollView, "backgroundColor", colorFrom, colorTo);
                colorAnimation.setDuration(500);
                colorAnimation.setEvaluator(new ArgbEvaluator());
                colorAnimation.start();
            }
        }

        companyNameText.setText(data.companyname);
        companyIdText.setText(data.companyid);
        // data.vat must be non-null. An empty VAT shows a row of dashes instead of a blank field.
        vatText.setText(data.vat.isEmpty() ? "------------" : data.vat);
        // Adding the char '/' to a String joins the two values with a slash, so country "Spain"
        // and city "Madrid" show as "Spain/Madrid".
        countryText.setText(data.country + '/' + data.city);
        addressText.setText(data.address);
        nameText.setText(data.name);
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed only if it was created and still has an owner activity, so its
        // window does not outlive the fragment's view.
        if(progressDialog != null && progressDialog.getOwnerActivity() != null) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves true only while the progress dialog is on screen. onViewStateRestored reads it
        // back into dialogShown.
        outState.putBoolean("dialog", progressDialog != null && progressDialog.isShowing());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching throws a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface OnFragmentInteractionListener {
    }
}
