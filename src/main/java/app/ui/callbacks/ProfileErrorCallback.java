/*
 * Handles a failed profile request. It clears the fragment's dialog-shown flag and dismisses the
 * progress dialog while it still has an owner activity. It then opens the warning dialog activity
 * with a no-internet message for a NoConnectionError, or a generic error message for anything
 * else.
 */
package app.ui.callbacks;

import android.content.Intent;

import com.seldetra.smarthome.smarthome.R;
import com.seldetra.smarthome.smarthome.dialogs.DialogWarning;
import com.seldetra.smarthome.smarthome.fragments.ProfileFragment;

import app.net.UserApi;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

public class ProfileErrorCallback implements UserApi.ErrorCallback {
    public final ProfileFragment fragment;

    public ProfileErrorCallback(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(VolleyError error) {
        fragment.dialogShown = false;

        // A progress dialog with no owner activity is left undismissed.
        if (fragment.progressDialog != null && fragment.progressDialog.getOwnerActivity() != null && fragment.progressDialog != null)
            fragment.progressDialog.dismiss();
        Intent intent = new Intent(fragment.getContext(), DialogWarning.class);
        // The text travels in the "key" extra. Every other VolleyError subtype, such as a timeout
        // or server error, gets the generic text.
        if (error instanceof NoConnectionError)
            intent.putExtra("key", fragment.getContext().getString(R.string.dialog_no_internet));
        else
            intent.putExtra("key", fragment.getContext().getString(R.string.dialog_global_error));
        fragment.startActivity(intent);
    }
}
