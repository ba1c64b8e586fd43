/*
 * Shows the launch screen. The logo slides in and the welcome text fades in, then the screen
 * either shows an end-user agreement or moves on to the home screen. Whether the agreement is
 * needed comes from the "eula_1" preference, which defaults to true. Accepting it writes false, so
 * later launches skip it. Reaching home sets MainApplication.homeReached and passes the Uri
 * "homescreen" to the host's OnSplashFinishedListener. The static agreementShown flag lets a
 * recreated view skip the intro and show the agreement straight away, while decline closes the
 * host activity.
 */
package com.seldetra.smarthome.smarthome.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seldetra.smarthome.smarthome.MainApplication;
import com.seldetra.smarthome.smarthome.R;
import com.flaviofaria.kenburnsview.KenBurnsView;

public class SplashFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public interface OnSplashFinishedListener {
        void onFinished(Uri page);
    }

    /**
     * Set in onAttach and cleared in onDetach. Delayed runnables check it so they do nothing after
     * the fragment is detached.
     */
    public OnSplashFinishedListener listener;

    public KenBurnsView backgroundView;
    public TextView logoText;
    public TextView welcomeText;
    public View eulaControls;
    public View eulaContainer;
    public TextView eulaText;
    public CheckBox acceptCheckBox;
    public Button continueButton;
    public boolean showEula = false;
    /**
     * Pause after the intro ends before the agreement appears or home is opened.
     */
    public int delayMillis = 500;
    /**
     * Static, so the value is shared by every instance and outlives a single view.
     */
    public static Boolean agreementShown = Boolean.FALSE;

    /**
     * Only onAnimationEnd does work. onViewCreated also calls it directly with null, and the
     * argument is never read.
     */
    public Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if(showEula) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The same null check keeps the runnable from touching views or resources
                        // after detach.
                        if (listener != null) {
                            eulaControls.setVisibility(View.VISIBLE);
                            eulaContainer.setVisibility(View.VISIBLE);
                            // The two-argument fromHtml exists only from API 24 (N). Older devices
                            // use the single-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                eulaText.setText(Html.fromHtml(getResources()
                                        .getString(R.string.agreement), Html.FROM_HTML_MODE_COMPACT));
                            } else {
                                eulaText.setText(Html.fromHtml(getResources().getString(R.string.agreement)));
                            }
                            // LinkMovementMethod makes links in the agreement text respond to
                            // taps.
                            eulaText.setMovementMethod(LinkMovementMethod.getInstance());
                            // Once this is set, a view recreated on this retained instance jumps
                            // straight to the agreement.
                            agreementShown = true;
                        }
                    }
                }, delayMillis);
            } else {
                // No agreement is needed, goto main app
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // homeReached is set before the host is notified, even if no listener is
                        // attached.
                        MainApplication.instance.homeReached = true;
                        Uri page = Uri.parse("homescreen");
                        if (listener != null) {
                            listener.onFinished(page);
                        }

                    }
                }, delayMillis);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    public SplashFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // The key is built as "eula_" + "1", giving "eula_1". The default of true means the
        // agreement shows until the user accepts it.
        showEula = MainApplication.instance.preferences.getBoolean("eula_" + String.valueOf(1), true);
        // The flag is reset only when onCreate runs. Because the instance is retained, onCreate is
        // skipped on rotation and the flag survives.
        agreementShown = false;
        if (getArguments() != null) {
            String mParam1 = getArguments().getString(ARG_PARAM1);
            String mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        eulaControls = view.findViewById(R.id.eulaContainerControls);
        eulaContainer = view.findViewById(R.id.eulaContainer);
        eulaText = (TextView) view.findViewById(R.id.eula_text);
        backgroundView = (KenBurnsView) view.findViewById(R.id.ken_burns_images);
        logoText = (TextView) view.findViewById(R.id.logo);
        welcomeText = (TextView) view.findViewById(R.id.welcome_text);
        acceptCheckBox = (CheckBox) view.findViewById(R.id.checkAccept);
        // The continue button is enabled only while the box is checked. continueButton is assigned
        // below, before any check change can fire.
        acceptCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                continueButton.setEnabled(isChecked);
            }
        });

        continueButton = (Button) view.findViewById(R.id.btnContinue);
        Button declineButton = (Button) view.findViewById(R.id.btnDecline);
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining writes nothing, so the agreement shows again on the next launch.
                getActivity().finish();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is checked again on click, so a tap only proceeds once the
                // agreement is accepted.
                if(acceptCheckBox.isChecked()) {
                    SharedPreferences.Editor editor = MainApplication.instance.preferences.edit();
                    // Writes false under the same "eula_1" key read in onCreate. apply saves it
                    // asynchronously.
                    editor.putBoolean("eula_" + String.valueOf(1), false)
                            .apply();
                    MainApplication.instance.homeReached = true;
                    Uri page = Uri.parse("homescreen");
                    if (listener != null) {
                        listener.onFinished(page);
                    }
                }
            }
        });

        // skip the intro animation if the agreement has already been shown
        if(!agreementShown) {
            backgroundView.setImageResource(R.drawable.splash1_bcg);
            logoText.setAlpha(1);
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_top_to_center);
            logoText.startAnimation(anim);

            ObjectAnimator animation = ObjectAnimator.ofFloat(welcomeText, "alpha", 0f, 1f);
            // The welcome text fades in over 500 ms after a 1700 ms delay. The listener is added
            // just after start, well before the animation can end.
            animation.setStartDelay(1700);
            animation.setDuration(500);
            animation.start();
            animation.addListener(animationListener);
        } else {
            // Skips the intro and runs the end-of-animation branch at once, with the same
            // delayMillis pause.
            animationListener.onAnimationEnd(null);
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSplashFinishedListener) {
            listener = (OnSplashFinishedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener here makes any pending delayed runnable skip its callback.
        listener = null;
    }
}
