/*
 * Handles a failed registration request. It opens the warning dialog activity with a no-internet
 * text for a NoConnectionError or a generic error text otherwise. It then re-enables the submit
 * button and dismisses the progress dialog.
 */
package app.ui.callbacks;

import android.app.ProgressDialog;
import android.content.Intent;

import com.seldetra.smarthome.smarthome.R;
import com.seldetra.smarthome.smarthome.dialogs.DialogWarning;
import com.seldetra.smarthome.smarthome.fragments.registerFragment;

import app.net.UserApi;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

public class RegisterErrorCallback implements UserApi.ErrorCallback {
    public final registerFragment fragment;
    public final ProgressDialog dialog;

    public RegisterErrorCallback(registerFragment fragment, ProgressDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onError(VolleyError error) {
        Intent intent = new Intent(fragment.getContext(), DialogWarning.class);
        if (error instanceof NoConnectionError)
            intent.putExtra("key", fragment.getContext().getString(R.string.dialog_no_internet));
        else
            intent.putExtra("key", fragment.getContext().getString(R.string.dialog_global_error));
        // No form fields are cleared here, unlike the success path, so the same entries can be
        // submitted again.
        fragment.startActivity(intent);
        fragment.submitButton.setEnabled(true);
        dialog.dismiss();
    }
}
