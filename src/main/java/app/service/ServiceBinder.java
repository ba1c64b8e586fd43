/*
 * Binds to a service through the platform, except when the intent names a component whose package
 * is installed but stopped. Callers get the single shared object from getInstance and call
 * bindService. bindService checks the context and hands off to bindIfNotGms, which reads the
 * target package's ApplicationInfo flags and returns false instead of binding when the stopped
 * flag is set.
 */
package app.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.wrappers.Wrappers;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ServiceBinder {
    public static final Object lock = new Object();
    /**
     * volatile, so a thread that reads a non-null value outside the lock also sees a fully
     * constructed object.
     */
    public static volatile ServiceBinder instance = null;

    public final List<String> names = Collections.emptyList();
    public final List<String> aliases = this.names;
    public final List<String> tags = this.aliases;
    public final List<String> labels = this.tags;

    /**
     * An intent without an explicit component skips the check. So does a package the package
     * manager can't find, because the NameNotFoundException is swallowed. Both cases are bound
     * normally.
     */
    public final boolean bindIfNotGms(Context context, Intent intent, ServiceConnection serviceConnection, int flags) {
        ComponentName componentName = intent.getComponent();
        boolean stopped = false;
        if (componentName != null) {
            String packageName = componentName.getPackageName();
            "com.google.android.gms".equals(packageName);
            try {
                // Don't bind to a package that is stopped (ApplicationInfo.FLAG_STOPPED).
                if ((Wrappers.packageManager(context).getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_STOPPED) != 0) {
                    stopped = true;
                }
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            }
        }
        if (stopped) {
            return false;
        }
        return context.bindService(intent, serviceConnection, flags);
    }

    public static ServiceBinder getInstance() {
        // The outer check avoids taking the lock once the object exists. The inner check stops two
        // racing threads from each creating one.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ServiceBinder();
                }
            }
        }
        return instance;
    }

    public boolean bindService(Context context, Intent intent, ServiceConnection serviceConnection, int flags) {
        // A null context fails here with a NullPointerException, before any package lookup.
        Objects.requireNonNull(context);
        return bindIfNotGms(context, intent, serviceConnection, flags);
    }
}
