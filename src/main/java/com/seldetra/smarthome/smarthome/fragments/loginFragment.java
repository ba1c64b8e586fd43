/*
 * A login screen that checks the email and password fields with AppUtils and then either calls
 * attemptLogin directly or first calls the API client's logoutApp, depending on the stored
 * session. attemptLogin shows a blocking progress dialog and posts the username and encoded
 * password to the login endpoint. On success it updates the main activity's user name and asks the
 * host to go home. On error it opens a DialogWarning with a message chosen by the Volley error
 * type. The host activity must implement OnFragmentInteractionListener, and every navigation
 * request reaches it as a URI through notifyListener.
 */
package com.seldetra.smarthome.smarthome.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.seldetra.smarthome.smarthome.MainActivity;
import com.seldetra.smarthome.smarthome.MainApplication;
import com.seldetra.smarthome.smarthome.R;
import com.seldetra.smarthome.smarthome.dialogs.DialogWarning;
import com.seldetra.smarthome.smarthome.models.user;

import app.context.AppUtils;
import app.net.UserApi;
import app.ui.callbacks.FcmTokenClearCallback;
import app.ui.callbacks.NoOpErrorCallback;

import api.ApiClient;
import api.LoginCallback;
import api.LogoutOnErrorCallback;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.NoConnectionError;

import java.util.HashMap;
import java.util.Objects;

/**
 * A simple {@link m_2} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener}
 * interface.
 */
public class loginFragment extends Fragment {
    public static final int INITIAL_STATE = 0;

    /**
     * These fields are assigned in onViewCreated and read later by the click handlers and by the
     * attemptLogin callbacks, so attemptLogin must not run before the view exists.
     */
    public EditText emailEdit;
    public EditText passwordEdit;
    public TextView loginButton;

    /**
     * Listener callback
     */
    public OnFragmentInteractionListener listener;

    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this object, and the callbacks created in attemptLogin,
        // alive across configuration changes; the view fields are reassigned whenever
        // onViewCreated runs again.
        setRetainInstance(true);
        // Parse arguments
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener turns notifyListener into a no-op once the fragment is detached,
        // so a login response that arrives late does not call into an activity that is gone.
        listener = null;
    }

    /**
     * Fragment/activity communication through a listener
     * @param uri Destination URI
     */
    public void notifyListener(Uri uri) {
        // Pairs with onDetach: requests made while detached are dropped silently instead of
        // throwing.
        if (listener != null) {
            listener.onFinished(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the interface fails at once with a RuntimeException, not
        // later when a navigation request is sent.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * The false flag leaves attaching the view to the fragment manager; the container is used only
     * for layout parameters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Get email and password edit fields
        emailEdit = view.findViewById(R.id.validation_email_edit);
        // The error is cleared on any focus change, both gaining and losing, so a stale message
        // disappears as soon as the user moves into or out of the field.
        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                emailEdit.setError(null);
            }
        });
        passwordEdit = view.findViewById(R.id.validation_password_edit);
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                passwordEdit.setError(null);
            }
        });
        TextInputLayout emailInput = view.findViewById(R.id.validation_email);
        // Set login button actions
        loginButton = view.findViewById(R.id.login_validation);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first failing field gets an error. For example, an invalid email
                // together with a bad password marks just the email field, and the password is
                // checked on the next click.
                String message = "";
                EditText edit = null;
                if (!AppUtils.isValidEmail(emailEdit.getText().toString())) {
                    edit = emailEdit;
                    message = getString(R.string.validation_email_error);
                } else if (!AppUtils.isValidPassword(passwordEdit.getText().toString())) {
                    edit = passwordEdit;
                    message = getString(R.string.validation_password_error);
                }
                // Check email and password
                if(edit != null) {
                    edit.setError(message);
                } else {
                    // The button stays disabled while a request is in flight, which blocks
                    // duplicate submissions; the attemptLogin callbacks re-enable it.
                    loginButton.setEnabled(false);
                    if (MainApplication.instance.session.isLoggedIn() ||
                            MainApplication.instance.session.getUsername().isEmpty() ||
                            MainApplication.instance.session.getToken().isEmpty()) {
                        attemptLogin();
                    } else {
                        // A stored session that is not logged in goes through the API client first.
                        MainApplication.instance.apiClient.logoutApp(
                                new FcmTokenClearCallback(loginFragment.this),
                                new NoOpErrorCallback(loginFragment.this)
                        );
                    }
                }
            }
        });
        // Set register and password reset actions
        TextView signupButton = view.findViewById(R.id.login_signup);
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URI string is only a key that the host activity maps to a navigation target.
                notifyListener(Uri.parse("fragment_register"));
            }
        });
        TextView forgetButton = view.findViewById(R.id.login_password_reset);
        forgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyListener(Uri.parse("fragment_forgot_password"));
            }
        });
        // Set username if it's been stored
        String username = MainApplication.instance.session.getUsername();
        // TextUtils.isEmpty treats null and "" alike, so the email field is prefilled only when a
        // real stored username exists.
        if(!TextUtils.isEmpty(username)) {
            emailEdit.setText(username);
        }
    }

    /**
     * Reads both fields at call time, builds the success and error handlers that share the dialog
     * and the button, and sends one login request.
     */
    public final void attemptLogin() {
        final ProgressDialog dialog = new ProgressDialog(getActivity(), R.style.NoTitleDialog);
        // The dialog cannot be dismissed by the user; each of the two callbacks dismisses it, so
        // it stays up until the request finishes.
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        dialog.setMessage("Authenticating...");
        dialog.show();
        ApiClient client = MainApplication.instance.apiClient;
        String username = emailEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        UserApi.SuccessCallback onSuccess = new UserApi.SuccessCallback() {
            @Override
            public void onSuccess(Object response) {
                // Login success.
                user loggedInUser = (user) response;
                // The application may have no main activity registered, so the name update is
                // skipped when the reference is null.
                MainActivity mainActivity = MainApplication.instance.mainActivity;
                if (mainActivity != null) {
                    // The displayed name is taken from the email field as it reads now, not from
                    // the returned user object.
                    mainActivity.showUserName(emailEdit.getText().toString());
                }
                // Hide busy dialog.
                dialog.dismiss();
                loginButton.setEnabled(true);
                // Asks the host to move to the home screen; this is dropped if the fragment has
                // been detached meanwhile.
                notifyListener(Uri.parse("login_to_home"));
            }
        };
        UserApi.ErrorCallback onError = new UserApi.ErrorCallback() {
            @Override
            public void onError(VolleyError error) {
                // The message shown maps from the error type: AuthFailureError gives the
                // auth-failure text, NoConnectionError gives the no-internet text, and any other
                // error gives the global error text, always under the "key" extra that
                // DialogWarning reads.
                Intent intent = new Intent(getContext(), DialogWarning.class);
                Context context;
                if (error instanceof AuthFailureError) {
                    context = getContext();
                    intent.putExtra("key", context.getString(R.string.dialog_no_authfail));
                } else if (error instanceof NoConnectionError) {
                    context = getContext();
                    intent.putExtra("key", context.getString(R.string.dialog_no_internet));
                } else {
                    context = getContext();
                    intent.putExtra("key", context.getString(R.string.dialog_global_error));
                }
                startActivity(intent);
                loginButton.setEnabled(true);
                dialog.dismiss();
            }
        };
        // Throws a NullPointerException here if the application has no API client, before any
        // request is built.
        Objects.requireNonNull(client);
        HashMap<String, String> params = new HashMap<>();
        // The username is sent as typed and untrimmed under "un"; the password is sent only in
        // encoded form under "pw".
        params.put("un", username);
        try {
            params.put("pw", AppUtils.encodePassword(password));
        } catch (Exception e) {
            // The request is sent without the "pw" entry
        }
        // The local handlers are not passed to sendRequest directly: onSuccess is wrapped by
        // LoginCallback together with the client, username and raw password, and onError is
        // wrapped by LogoutOnErrorCallback.
        client.sendRequest("v1/user/api/login", params,
                new LoginCallback(client, username, password, onSuccess),
                new LogoutOnErrorCallback(client, onError));
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * This interface must be implemented by activities that contain this
     * fragment to receive the navigation requests of this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called with "fragment_register", "fragment_forgot_password" or "login_to_home" as the
         * destination.
         */
        void onFinished(Uri uri);
    }
}
