/*
 * Shows the outcome of a password-reset request. An "ok" state empties the e-mail field and opens
 * an info dialog, and any other state opens the generic error dialog. Both paths re-enable the
 * validation button and dismiss the progress dialog.
 */
package app.ui.callbacks;

import android.app.ProgressDialog;
import android.content.Intent;

import com.seldetra.smarthome.smarthome.R;
import com.seldetra.smarthome.smarthome.dialogs.DialogWarning;
import com.seldetra.smarthome.smarthome.fragments.forgotPasswordFragment;
import com.seldetra.smarthome.smarthome.models.commands.ApiResetPassword;

import app.net.UserApi;

public class ResetPasswordCallback implements UserApi.SuccessCallback {
    public final forgotPasswordFragment fragment;
    public final ProgressDialog dialog;

    public ResetPasswordCallback(forgotPasswordFragment fragment, ProgressDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(Object response) {
        ApiResetPassword responseResetPassword = (ApiResetPassword) response;
        Intent intent = new Intent(fragment.getContext(), DialogWarning.class);
        // A null state throws a NullPointerException before any dialog opens or the button is
        // re-enabled.
        switch (responseResetPassword.state) {
            case "ok":
                // The address is cleared only on success, so after a failure it stays in the field
                // for editing.
                fragment.emailEdit.setText("");
                intent.putExtra("key", fragment.getContext().getString(R.string.validation_reset_password));
                intent.putExtra("type", "info");
                fragment.startActivity(intent);
            break;
            default:
                // A refused request, e.g. an unknown e-mail address, gets the warning.
                intent.putExtra("key", fragment.getContext().getString(R.string.dialog_global_error));
                fragment.startActivity(intent);
        }
        // Runs after either branch, so the button and dialog are restored whatever the server
        // answered.
        fragment.validationButton.setEnabled(true);
        dialog.dismiss();
    }
}
