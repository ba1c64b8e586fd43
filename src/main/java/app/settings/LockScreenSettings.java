package app.settings;

import android.content.Context;

import com.seldetra.smarthome.smarthome.R;

/**
 * Lock screen settings, created from a {@link Builder}.
 */
public class LockScreenSettings {
    public String subtitle;
    public boolean visible;
    public String title;
    public int style;
    public boolean dismissible;
    public int timeout;
    public String hint = "";

    public static class Builder {
        public String subtitle = "";
        public boolean visible = false;
        public String title = "";
        public int style = 0;
        public int timeout = 4;
        public boolean dismissible = false;

        public Builder(Context ctx) {
            // The default title comes from a string resource; ctx is used only for this lookup.
            title = ctx.getResources().getString(R.string.lock_screen_title_pf);
        }
    }

    /**
     * hint is not taken from the Builder, so it always keeps its field initializer.
     */
    public LockScreenSettings(Builder b) {
        subtitle = b.subtitle;
        visible = b.visible;
        title = b.title;
        style = b.style;
        timeout = b.timeout;
        dismissible = b.dismissible;
    }
}
