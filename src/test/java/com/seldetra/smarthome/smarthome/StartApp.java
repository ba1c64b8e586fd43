/*
 * Walks the app on a fixed 360 by 640 dp xhdpi screen, with native graphics so views really draw.
 * It goes through the splash, the agreement, the login form, the device list and the open drawer,
 * then settings, profile and about, each picked from the drawer menu. After each step, screen()
 * draws the whole window into a numbered PNG. It also prints the name given together with the
 * resource name of the current navigation destination.
 */
package com.seldetra.smarthome.smarthome;

import static com.seldetra.smarthome.smarthome.AppDriver.destination;
import static com.seldetra.smarthome.smarthome.AppDriver.idle;
import static com.seldetra.smarthome.smarthome.AppDriver.view;
import static com.seldetra.smarthome.smarthome.AppDriver.waitFor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the backend stand-in, launches the app as a user would, lets the screens
 * run, prints each screen it reaches and saves a picture of it under target/screens/. Not a test: surefire runs
 * it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    MainActivity activity;
    /**
     * Counts the pictures taken and is used as a two-digit prefix, so the files sort in the order
     * they were taken.
     */
    int shot;

    @Test
    public void run() throws IOException {
        AppDriver.startBackend();
        System.out.println("Backend stand-in at " + AppDriver.backend.url() + " (demo@example.com / demo1234)");
        activity = AppDriver.launch().get();
        screen("splash");
        idle(3000);
        screen("agreement");
        ((CheckBox) view(activity, R.id.checkAccept)).setChecked(true);
        view(activity, R.id.btnContinue).performClick();
        waitFor(activity, R.id.loginFragment);
        screen("login");
        ((EditText) view(activity, R.id.validation_email_edit)).setText("demo@example.com");
        ((EditText) view(activity, R.id.validation_password_edit)).setText("demo1234");
        view(activity, R.id.login_validation).performClick();
        waitFor(activity, R.id.devicesFragment);
        RecyclerView list = view(activity, R.id.recycler_view_cards);
        // Waits for an adapter with more than one item, so the picture is taken after the device
        // list has been filled.
        AppDriver.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        idle(500);
        screen("devices");
        // The drawer is opened and closed with animation off (false), so it is fully in place when
        // drawn.
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        idle(300);
        screen("drawer");
        activity.drawerLayout.closeDrawer(GravityCompat.START, false);
        for (int item : new int[] {R.id.nav_settings, R.id.nav_profile, R.id.nav_about}) {
            activity.navigationView.getMenu().performIdentifierAction(item, 0);
            idle(1000);
            // Each menu screen waits for a laid-out window, with idles on both sides, and takes
            // its file name from the destination's label. Navigating back to devices after each
            // one gives the next menu item the same starting screen.
            AppDriver.waitUntil(() -> activity.getWindow().getDecorView().isLaidOut());
            idle(1000);
            screen(String.valueOf(activity.navController.getCurrentDestination().getLabel()));
            activity.navController.navigate(R.id.devicesFragment);
            idle(500);
        }
        AppDriver.stopBackend();
    }

    void screen(String name) throws IOException {
        idle(100);
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's current size, so the window must be laid out.
        // createBitmap throws when the width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Each run of non-word characters becomes one underscore. For example, a sixth shot
        // labelled "Main Settings" would be saved as 06-Main_Settings.png.
        File file = new File("target/screens", String.format("%02d-%s.png", ++shot, name.replaceAll("\\W+", "_")));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + name + " (" + activity.getResources().getResourceEntryName(destination(activity)) + ") -> " + file);
    }
}
