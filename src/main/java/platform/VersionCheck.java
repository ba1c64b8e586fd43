package platform;

import android.os.Build;

/** Platform release checks. */
public class VersionCheck {
    /** Instant apps are known to the package manager from Android 8.0 (API 26). */
    public static boolean supportsInstantApps() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
