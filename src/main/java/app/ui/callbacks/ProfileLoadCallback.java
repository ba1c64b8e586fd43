/*
 * When a profile request succeeds, dismisses the fragment's progress dialog, caches the returned
 * profile on the application object and has the fragment display it.
 */
package app.ui.callbacks;

import com.seldetra.smarthome.smarthome.MainApplication;
import com.seldetra.smarthome.smarthome.fragments.ProfileFragment;
import com.seldetra.smarthome.smarthome.models.commands.ApiGetProfile;

import app.net.UserApi;

public class ProfileLoadCallback implements UserApi.SuccessCallback {
    public final ProfileFragment fragment;

    public ProfileLoadCallback(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object response) {
        ApiGetProfile responseGetProfile = (ApiGetProfile) response;
        fragment.dialogShown = false;

        if (fragment.progressDialog != null && fragment.progressDialog.getOwnerActivity() != null && fragment.progressDialog != null)
            fragment.progressDialog.dismiss();
        // The profile is stored on the application-wide object, so it stays available beyond this
        // fragment. The fragment is then shown the cached copy.
        MainApplication.instance.cachedProfile = responseGetProfile.profile;
        fragment.showProfile(MainApplication.instance.cachedProfile);
    }
}
