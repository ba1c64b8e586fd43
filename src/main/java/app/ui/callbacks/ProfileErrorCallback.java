package app.ui.callbacks;

import android.content.Intent;

import com.seldetra.smarthome.smarthome.R;
import com.seldetra.smarthome.smarthome.dialogs.DialogWarning;
import com.seldetra.smarthome.smarthome.fragments.ProfileFragment;

import app.net.UserApi;
import g2.m_2;
import g2.s_2;

public class ProfileErrorCallback implements UserApi.ErrorCallback {
    public final ProfileFragment fragment;

    public ProfileErrorCallback(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(s_2 error) {
        fragment.dialogShown = false;

        if (fragment.progressDialog != null && fragment.progressDialog.getOwnerActivity() != null && fragment.progressDialog != null)
            fragment.progressDialog.dismiss();
        Intent intent = new Intent(fragment.s(), DialogWarning.class);
        if (error instanceof m_2)
            intent.putExtra("key", fragment.s().getString(R.string.dialog_no_internet));
        else
            intent.putExtra("key", fragment.s().getString(R.string.dialog_global_error));
        fragment.H0(intent);
    }
}
