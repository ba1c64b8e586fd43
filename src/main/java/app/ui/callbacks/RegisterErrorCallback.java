package app.ui.callbacks;

import android.app.ProgressDialog;
import android.content.Intent;

import com.seldetra.smarthome.smarthome.R;
import com.seldetra.smarthome.smarthome.dialogs.DialogWarning;
import com.seldetra.smarthome.smarthome.fragments.registerFragment;

import app.net.UserApi;
import g2.m_2;
import g2.s_2;

public class RegisterErrorCallback implements UserApi.ErrorCallback {
    public final registerFragment fragment;
    public final ProgressDialog dialog;

    public RegisterErrorCallback(registerFragment fragment, ProgressDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onError(s_2 error) {
        Intent intent = new Intent(fragment.s(), DialogWarning.class);
        if (error instanceof m_2)
            intent.putExtra("key", fragment.s().getString(R.string.dialog_no_internet));
        else
            intent.putExtra("key", fragment.s().getString(R.string.dialog_global_error));
        fragment.H0(intent);
        fragment.submitButton.setEnabled(true);
        dialog.dismiss();
    }
}
