/*
 * Settings holder for a lock screen, copied field by field from a Builder whose public fields
 * carry the defaults. Those defaults are empty texts, hidden, not dismissible, style 0, mode 0,
 * timeout 4 and length 4. The Builder constructor reads the title from a string resource, so it
 * needs a Context with resources.
 */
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
    /**
     * hint is not copied from the Builder, so it stays empty unless set directly.
     */
    public String hint = "";
    public String header;
    public int length;
    public boolean greyCircle;
    public boolean darkTheme;
    public int mode;

    public static class Builder {
        public String subtitle = "";
        public boolean visible = false;
        public String title = "";
        public int style = 0;
        public int timeout = 4;
        public boolean dismissible = false;
        public String header = "";
        public int length = 4;
        public boolean greyCircle = false;
        public boolean darkTheme = false;
        /** 0 creates a new PIN, 1 checks the entered PIN against the saved one. */
        public int mode = 0;

        public Builder(Context ctx) {
            title = ctx.getResources().getString(R.string.lock_screen_title_pf);
        }
    }

    /**
     * Copies the values themselves, so changing the Builder later does not affect this object.
     */
    public LockScreenSettings(Builder b) {
        subtitle = b.subtitle;
        visible = b.visible;
        title = b.title;
        style = b.style;
        timeout = b.timeout;
        dismissible = b.dismissible;
        header = b.header;
        length = b.length;
        greyCircle = b.greyCircle;
        darkTheme = b.darkTheme;
        mode = b.mode;
    }

    /**
     * Same as {@link #LockScreenSettings(Builder)}; the second argument is not read.
     */
    public LockScreenSettings(Builder b, Object unused) {
        this(b);
    }
}
