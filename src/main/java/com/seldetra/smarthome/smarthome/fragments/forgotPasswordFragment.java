/*
 * Asks the server to send a password reset link for an entered email address. The button checks
 * the address with AppUtils.isValidEmail and marks the field if it fails. When it passes, the
 * button disables itself, shows a blocking progress dialog and posts the address as un, with app
 * set to true, to v1/user/api/passwordresetlink. The fragment and the dialog are handed to the
 * result and error callbacks, which take over from there. A second link goes back up the
 * navigation stack.
 */
package com.seldetra.smarthome.smarthome.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.seldetra.smarthome.smarthome.MainApplication;
import com.seldetra.smarthome.smarthome.R;

import api.ApiClient;
import api.ForwardingErrorCallback;

import app.ui.callbacks.ResetPasswordCallback;
import app.ui.callbacks.ResetPasswordErrorCallback;

import app.context.AppUtils;

import java.util.HashMap;

public class forgotPasswordFragment extends Fragment {
    public ForgotPasswordInteractionListener listener;
    public EditText emailEdit;
    /**
     * Set in onCreate and cleared in onDestroy; the back link navigates with it.
     */
    public forgotPasswordFragment fragment;

    public TextView validationButton;

    public forgotPasswordFragment() {
    }
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        fragment = this;
        // Retained across configuration changes, so the fields outlive a recreated activity.
        this.setRetainInstance(true);
        if (this.getArguments() != null) {
            String mParam1 = this.getArguments().getString("param1");
            String mParam2 = this.getArguments().getString("param2");
        }
    }

    @Override
    public void onDestroy() {
        fragment = null;
        super.onDestroy();
    }

    /**
     * Attaching to a host that lacks ForgotPasswordInteractionListener throws a RuntimeException,
     * so the host must implement it even though it declares no methods.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ForgotPasswordInteractionListener) {
            this.listener = (ForgotPasswordInteractionListener)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.emailEdit = (EditText)view.findViewById(R.id.validation_email_edit);
        // The error mark is cleared on any focus change, gained or lost, once the user moves to or
        // from the field.
        this.emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean b) {
                emailEdit.setError((CharSequence)null);
            }
        });
        this.validationButton = (TextView)view.findViewById(R.id.login_validation);
        this.validationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!AppUtils.isValidEmail(emailEdit.getText().toString())) {
                    emailEdit.setError(getString(R.string.validation_email_error));
                } else {
                    // Disabled before sending, so taps while the request runs send nothing more.
                    validationButton.setEnabled(false);
                    ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.NoTitleDialog);
                    progressDialog.setCancelable(false);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Requesting password reset");
                    progressDialog.show();
                    ApiClient apiClient = MainApplication.instance.apiClient;
                    String email = emailEdit.getText().toString();
                    ResetPasswordCallback onReset = new ResetPasswordCallback(forgotPasswordFragment.this, progressDialog);
                    ResetPasswordErrorCallback onResetError = new ResetPasswordErrorCallback(forgotPasswordFragment.this, progressDialog);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("un", email);
                    params.put("app", "true");
                    // The api-level callbacks wrap the ui ones, which is how the server's answer
                    // reaches the fragment and the dialog.
                    apiClient.sendRequest("v1/user/api/passwordresetlink", params, new api.ResetPasswordCallback(apiClient, onReset), new ForwardingErrorCallback(apiClient, onResetError));
                }
            }
        });

        ((TextView)view.findViewById(R.id.forget_loginsubmit)).setOnClickListener((new View.OnClickListener() {
            public void onClick(View view) {
                NavHostFragment.findNavController(fragment).navigateUp();
            }
        }));
    }

    /**
     * Has no methods; onAttach only checks that the host implements it.
     */
    public interface ForgotPasswordInteractionListener {
    }
}
