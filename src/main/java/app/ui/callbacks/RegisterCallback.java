/*
 * Acts on the server's answer to a registration request. An "ok" state clears the form, shows an
 * info dialog and asks the fragment's listener to move on. A "fail" state picks a warning text by
 * reason and clears at least the password fields. Both paths re-enable the submit button and
 * dismiss the progress dialog at the end.
 */
package app.ui.callbacks;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import com.seldetra.smarthome.smarthome.R;
import com.seldetra.smarthome.smarthome.dialogs.DialogWarning;
import com.seldetra.smarthome.smarthome.fragments.registerFragment;
import com.seldetra.smarthome.smarthome.models.user;

import app.net.UserApi;

public class RegisterCallback implements UserApi.SuccessCallback {
    public final registerFragment fragment;
    public final ProgressDialog dialog;

    public RegisterCallback(registerFragment fragment, ProgressDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(Object response) {
        user responseRegistration = (user) response;
        Intent intent = new Intent(fragment.getContext(), DialogWarning.class);
        // Any state other than "ok" or "fail" shows nothing and clears nothing, but the button is
        // still re-enabled. A null state throws a NullPointerException, as switching on a null
        // String does.
        switch (responseRegistration.state) {
            case "ok":
                registerFragment.clearAllFields(fragment);
                intent.putExtra("key", fragment.getContext().getString(R.string.validation_ok_user));
                // Only the success path sets "type"; failure dialogs carry just the message.
                intent.putExtra("type", "info");
                fragment.startActivity(intent);
                registerFragment.OnRegisterInteractionListener listener = fragment.listener;
                // Without a listener, no navigation request is sent after a successful
                // registration.
                if (listener != null)
                    listener.onFinished(Uri.parse("register_to_home"));
            break;
            case "fail":
                switch (responseRegistration.reason) {
                    case "existuser":
                        registerFragment.clearPasswordFields(fragment);
                        intent.putExtra("key", fragment.getContext().getString(R.string.validation_existing_user));
                        // Only an existing user loses every field. The captcha and default reasons
                        // keep the non-password entries so they can be corrected.
                        registerFragment.clearAllFields(fragment);
                        break;
                    case "captcha":
                        registerFragment.clearPasswordFields(fragment);
                        intent.putExtra("key", fragment.getContext().getString(R.string.validation_captcha_mismatch));
                        break;
                    default:
                        registerFragment.clearPasswordFields(fragment);
                        intent.putExtra("key", fragment.getContext().getString(R.string.dialog_global_error));
                        break;
                }
                // A single launch serves all three reasons, after each case has set its message.
                fragment.startActivity(intent);
            break;
        }
        // Runs for every state, including unrecognised ones.
        fragment.submitButton.setEnabled(true);
        dialog.dismiss();
    }
}
