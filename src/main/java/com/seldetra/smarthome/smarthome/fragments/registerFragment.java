/*
 * A registration screen with an image captcha. onViewCreated wires the email, password, verify and
 * captcha fields and starts loadCaptcha. loadCaptcha stores the returned key and shows the Base64
 * image. Submit checks the fields in order, shows a non-cancelable dialog and posts un, key, code
 * and the encoded pw to the register endpoint through the shared ApiClient. The RegisterCallback
 * and RegisterErrorCallback objects receive this fragment and the dialog. The static clear helpers
 * reset the inputs and always fetch a fresh captcha, so the stored key matches the image on
 * screen.
 */
package com.seldetra.smarthome.smarthome.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.seldetra.smarthome.smarthome.MainApplication;
import com.seldetra.smarthome.smarthome.R;
import com.seldetra.smarthome.smarthome.models.token;

import app.context.AppUtils;
import app.net.ErrorResponseListener;
import app.net.StatusCapturingRequest;
import app.net.StringResponseListener;
import app.net.UserApi;
import app.ui.callbacks.RegisterCallback;
import app.ui.callbacks.RegisterErrorCallback;

import api.ApiClient;
import api.ChainedErrorCallback;
import api.RelayErrorCallback;
import api.TokenCallback;
import api.UserCallback;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Objects;

/**
 * A simple {@link m_2} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnRegisterInteractionListener}
 * interface.
 */
public class registerFragment extends Fragment {
    /**
     * Assigned in onAttach from the host activity and cleared in onDetach.
     */
    public OnRegisterInteractionListener listener;
    /**
     * Reference to this fragment, used by the login link for navigation; cleared in W().
     */
    public registerFragment navFragment;

    public EditText emailEdit;
    public EditText passwordEdit;
    public EditText passwordVerifyEdit;
    public EditText captchaEdit;
    public ImageView captchaImage;
    /**
     * Holds the key from the last successful captcha response and is sent as "key" with the typed
     * code. It is reset to "" when a captcha load fails.
     */
    public String captchaKey = "";
    public TextView submitButton;

    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps captchaKey and the in-flight callbacks across configuration
        // changes.
        setRetainInstance(true);
        // Save a reference to us
        navFragment = this;
        // Parse arguments
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onDestroy() {
        // Drop the reference to us
        navFragment = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener after detach avoids holding a reference to the old activity.
        listener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that lacks OnRegisterInteractionListener fails here with a RuntimeException.
        if (context instanceof OnRegisterInteractionListener) {
            listener = (OnRegisterInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The captcha image view
        captchaImage = view.findViewById(R.id.imageCaptcha);
        // Set the captcha refresh action
        ImageButton captchaRefresh = view.findViewById(R.id.imageCaptchaRefresh);
        captchaRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image is hidden until the new captcha arrives; onSuccess in loadCaptcha
                // makes it visible again.
                captchaImage.setVisibility(ImageView.INVISIBLE);
                loadCaptcha();
            }
        });
        // Get edit controls
        emailEdit = view.findViewById(R.id.validation_email_edit);
        passwordEdit = view.findViewById(R.id.validation_password_edit);
        passwordVerifyEdit = view.findViewById(R.id.validation_password_edit_verify);
        captchaEdit = view.findViewById(R.id.validation_captcha_edit_verify);
        // Set submit button action
        submitButton = view.findViewById(R.id.login_validation);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation and the request both use the trimmed values, while the later match
                // check compares the raw text. For example, "abc123 " and "abc123" each pass the
                // trimmed checks but are reported as not matching.
                String email = emailEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                String passwordV = passwordVerifyEdit.getText().toString().trim();
                String captcha = captchaEdit.getText().toString().trim();
                // Clearing every error first means that after each click only the current first
                // failure is marked.
                emailEdit.setError(null);
                passwordEdit.setError(null);
                passwordVerifyEdit.setError(null);
                captchaEdit.setError(null);
                // Validate email
                if (!AppUtils.isValidEmail(email)) {
                    emailEdit.setError(getString(R.string.validation_email_error));
                }
                // Validate password
                else if (!AppUtils.isValidPassword(password)) {
                    passwordEdit.setError(getString(R.string.validation_password_error));
                }
                // Validate password verify
                else if (!AppUtils.isValidPassword(passwordV)) {
                    passwordVerifyEdit.setError(getString(R.string.validation_password_error));
                }
                // Verify password and verify password edits match
                else if (!passwordVerifyEdit.getText().toString().equals(
                        passwordEdit.getText().toString())){
                    passwordVerifyEdit.setError(
                            getString(R.string.validation_password_check));
                }
                else if (!AppUtils.isValidPassword(captcha)){
                    // The typed captcha is checked with the same AppUtils.isValidPassword rule as
                    // the passwords before it is sent.
                    captchaEdit.setError(getString(R.string.validation_captcha_error));
                }
                // Register the account
                else {
                    // Disable the submit button
                    submitButton.setEnabled(false);
                    // Create a progress/busy dialog.
                    final ProgressDialog dialog = new ProgressDialog(getActivity(),
                            R.style.NoTitleDialog);
                    dialog.setCancelable(false);
                    dialog.setIndeterminate(true);
                    dialog.setMessage("Registering...");
                    dialog.show();
                    ApiClient client = MainApplication.instance.apiClient;
                    // The key is captured at submit time, so the request pairs the typed code with
                    // the captcha currently shown.
                    String key = captchaKey;
                    // Both callbacks get this fragment and the dialog, so they can act on the form
                    // and close the dialog when the response arrives.
                    RegisterCallback onRegistered = new RegisterCallback(registerFragment.this, dialog);
                    RegisterErrorCallback onRegisterError = new RegisterErrorCallback(registerFragment.this, dialog);
                    Objects.requireNonNull(client);
                    HashMap<String, String> params = new HashMap<>();
                    // The request carries the email under "un", the captcha key under "key", the
                    // typed code under "code" and the encoded password under "pw".
                    params.put("un", email);
                    params.put("key", key);
                    params.put("code", captcha);
                    try {
                        params.put("pw", AppUtils.encodePassword(password));
                    } catch (Exception e) {
                        // The request is sent without the "pw" entry
                    }
                    // The local callbacks reach sendRequest wrapped, by UserCallback and
                    // ChainedErrorCallback, each built with the client.
                    client.sendRequest("v1/user/api/register", params,
                            new UserCallback(client, onRegistered),
                            new ChainedErrorCallback(client, onRegisterError));
                }
            }
        });
        // Set login submit button action
        TextView loginSubmit = view.findViewById(R.id.register_loginsubmit);
        loginSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back to the previous navigation destination through this fragment's
                // NavController, not through the listener.
                NavHostFragment.findNavController(navFragment).navigateUp();
            }
        });
        // Get the captcha
        loadCaptcha();
    }

    /**
     * Sends one asynchronous captcha request. Success stores the key and shows the decoded image,
     * and failure only resets captchaKey. Calling it again replaces both the key and the image.
     */
    public final void loadCaptcha() {
        ApiClient client = MainApplication.instance.apiClient;
        UserApi.SuccessCallback onSuccess = new UserApi.SuccessCallback() {
            @Override
            public void onSuccess(Object response) {
                // The response is cast to token and must carry both a key and a Base64 image
                // string.
                captchaKey = ((token) response).key;
                // Get image data from the response
                String data64 = ((token) response).image;
                // Convert image data from Base64
                byte[] decodedBytes = Base64.decode(data64, 0);
                // Get bitmap
                Bitmap bmp = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                // Assign bitmap to view and display
                captchaImage.setImageBitmap(bmp);
                captchaImage.setVisibility(ImageView.VISIBLE);
            }
        };
        UserApi.ErrorCallback onError = new UserApi.ErrorCallback() {
            @Override
            public void onError(VolleyError error) {
                // After a failed load the next submit sends an empty key, and the image stays
                // hidden from the refresh click.
                captchaKey = "";
                String message = error.getMessage();
            }
        };
        Objects.requireNonNull(client);
        HashMap<String, String> params = new HashMap<>();
        TokenCallback tokenCallback = new TokenCallback(client, onSuccess);
        RelayErrorCallback errorCallback = new RelayErrorCallback(client, onError);
        // Reset the status before the request goes out
        client.lastStatusCode = -1;
        // The request goes straight onto the client's Volley queue instead of through sendRequest.
        // It is built with an empty parameter map, and the token and error callbacks are wrapped
        // in the string and error response listeners.
        StatusCapturingRequest request = new StatusCapturingRequest(client, 0,
                UserApi.captchaUrl,
                new StringResponseListener(client, tokenCallback),
                new ErrorResponseListener(client, errorCallback),
                params);
        client.requestQueue.add(request);
    }

    /**
     * Resets all four inputs and reloads the captcha. It needs the fragment's views to exist
     * already, since it dereferences every edit field.
     */
    public static void clearAllFields(registerFragment frag) {
        frag.emailEdit.setText("");
        frag.passwordEdit.setText("");
        frag.passwordVerifyEdit.setText("");
        frag.captchaEdit.setText("");
        frag.loadCaptcha();
    }

    /**
     * Keeps the email but clears both passwords and the captcha code, then fetches a new captcha
     * so the old key is not sent again.
     */
    public static void clearPasswordFields(registerFragment frag) {
        frag.passwordEdit.setText("");
        frag.passwordVerifyEdit.setText("");
        frag.captchaEdit.setText("");
        frag.loadCaptcha();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////


    public interface OnRegisterInteractionListener {
        /**
         * Receives a destination URI from this fragment's host contract.
         */
        void onFinished(Uri uri);
    }
}
