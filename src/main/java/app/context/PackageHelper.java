/*
 * Wraps the package manager of the held Context. The two fetch methods pass the package name and
 * flags straight through and let NameNotFoundException reach the caller. isCallerInstantApp uses
 * the Binder calling UID to decide whether the current IPC caller is an instant app.
 */
package app.context;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import com.google.android.gms.common.util.PlatformVersion;

/**
 * Helper class for calls to the android package manager
 */
public class PackageHelper {
    public final Context context;

    public PackageHelper(Context hostContext) {
        this.context = hostContext;
    }

    public ApplicationInfo fetchApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public PackageInfo fetchPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

    /**
     * Determines if the caller is an instant app.
     */
    public boolean isCallerInstantApp() {
        // A call from inside this process has our own UID, so the answer comes from checking this
        // app's own context through AppUtils.
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            return AppUtils.isInstantApp(context);
        }
        // Looking up a package name by UID for the instant-app check needs Android O or later. On
        // older versions, or when the UID maps to no name, the method returns false.
        if (PlatformVersion.isAtLeastO()) {
            String instantAppPackageName = context.getPackageManager().getNameForUid(
                Binder.getCallingUid());
            if (instantAppPackageName != null) {
                return context.getPackageManager().isInstantApp(instantAppPackageName);
            }
        }
        return false;
    }
}
