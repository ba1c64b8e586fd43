/*
 * Robolectric tests that check four platform helpers against the test application. Package lookups
 * must return this app's own package, and service binding must refuse a package flagged as stopped
 * while still binding to this app. A thread factory must name its threads and run their work, and
 * the key store cipher must decrypt what it encrypted. Each test builds its own objects and shares
 * only the application context.
 */
package app.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import app.net.KeyStoreCipher;
import app.service.ServiceBinder;
import concurrency.NamedThreadFactory;
import keystore.AndroidKeyStoreProvider;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlatformPartsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void packageHelperReadsThisPackage() throws Exception {
        PackageHelper helper = new PackageHelper(context);
        assertEquals(context.getPackageName(), helper.fetchApplicationInfo(context.getPackageName(), 0).packageName);
        assertEquals(context.getPackageName(), helper.fetchPackageInfo(context.getPackageName(), 0).packageName);
        assertFalse(helper.isCallerInstantApp());
    }

    @Test
    public void serviceBinderSkipsStoppedPackages() {
        PackageInfo stopped = new PackageInfo();
        stopped.packageName = "com.example.stopped";
        stopped.applicationInfo = new ApplicationInfo();
        stopped.applicationInfo.packageName = stopped.packageName;
        // FLAG_STOPPED marks the installed package as stopped. The binder must then return false
        // for a component in it, while the same request aimed at this app's own package returns
        // true.
        stopped.applicationInfo.flags = ApplicationInfo.FLAG_STOPPED;
        // The package is installed in the shadow package manager so that a lookup of its name
        // finds it, together with its flags.
        shadowOf(context.getPackageManager()).installPackage(stopped);
        // This connection does nothing; only the boolean that bindService returns is checked.
        ServiceConnection connection = new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder service) { }
            @Override public void onServiceDisconnected(ComponentName name) { }
        };
        Intent toStopped = new Intent().setComponent(new ComponentName(stopped.packageName, "S"));
        Intent toSelf = new Intent().setComponent(new ComponentName(context.getPackageName(), "S"));
        assertFalse(ServiceBinder.getInstance().bindService(context, toStopped, connection, Context.BIND_AUTO_CREATE));
        assertTrue(ServiceBinder.getInstance().bindService(context, toSelf, connection, Context.BIND_AUTO_CREATE));
    }

    @Test
    public void namedThreadFactoryNamesAndRunsThreads() throws Exception {
        AtomicBoolean ran = new AtomicBoolean();
        // The thread must carry exactly the name given to the factory, with nothing appended.
        Thread thread = new NamedThreadFactory("worker").newThread(() -> ran.set(true));
        assertEquals("worker", thread.getName());
        thread.start();
        // join makes the flag be read only after the runnable has finished, so its write is
        // visible.
        thread.join();
        assertTrue(ran.get());
    }

    @Test
    public void keyStoreCipherRoundTrip() {
        // The key store provider is installed before the cipher is used. The text is decrypted by
        // a second cipher instance, so the result cannot rest on state held by the instance that
        // encrypted it.
        AndroidKeyStoreProvider.install();
        String encrypted = new KeyStoreCipher().encrypt("secret pin");
        assertNotEquals("secret pin", encrypted);
        assertEquals("secret pin", new KeyStoreCipher().decrypt(encrypted));
    }
}
