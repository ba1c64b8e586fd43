// Stand-in for the PIN-pad library behind package "pinlock" (not served by the registries reachable
// here). Only the members lockScreenFragment uses: a Fragment that builds its PIN pad in code and, set
// up by app.settings.LockScreenSettings, either creates a PIN (mode 0) or checks the entered PIN against
// savedPin (mode 1), reporting through PinCallback.
package pinlock;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.settings.LockScreenSettings;

public class PinFragment extends Fragment {
    private static final int MODE_CREATE = 0;
    private static final int MODE_AUTH = 1;
    /** The key value of the delete button. */
    private static final int KEY_DELETE = -1;

    /** The PIN an entry is checked against in MODE_AUTH. */
    public String savedPin;
    public PinKeyCallback pinKeyCallback;
    public LockScreenSettings settings;
    public PinCallback pinCallback;

    private final StringBuilder entered = new StringBuilder();
    private LinearLayout rootView;
    private TextView titleView;
    private TextView headerView;
    private TextView dotsView;

    /** Handed in by the lock screen; the app asks it of nothing. */
    public interface PinKeyCallback {
    }

    /** Told of the result once the PIN has all its digits. */
    public interface PinCallback {
        /** MODE_CREATE: the new PIN. */
        default void onPinCreated(String pin) {
        }

        /** MODE_AUTH: the entered PIN equals savedPin. */
        default void onAuthSuccess() {
        }

        /** MODE_AUTH: the entered PIN differs from savedPin; the entry is cleared for another try. */
        default void onAuthFailure() {
        }
    }

    /** Sets up the pad (texts, PIN length, mode, colours) and clears the entry. */
    public void applySettings(LockScreenSettings settings) {
        this.settings = settings;
        entered.setLength(0);
        updateViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        float density = getResources().getDisplayMetrics().density;
        rootView = new LinearLayout(requireContext());
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (16 * density);
        rootView.setPadding(padding, padding, padding, padding);

        titleView = new TextView(requireContext());
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        rootView.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        headerView = new TextView(requireContext());
        headerView.setGravity(Gravity.CENTER);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        rootView.addView(headerView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dotsView = new TextView(requireContext());
        dotsView.setGravity(Gravity.CENTER);
        dotsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        dotsView.setPadding(0, padding, 0, padding);
        rootView.addView(dotsView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 1 2 3 / 4 5 6 / 7 8 9 / _ 0 delete
        int[][] rows = {{1, 2, 3}, {4, 5, 6}, {7, 8, 9}, {-2, 0, KEY_DELETE}};
        for (int[] row : rows) {
            LinearLayout line = new LinearLayout(requireContext());
            line.setOrientation(LinearLayout.HORIZONTAL);
            for (int key : row) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                if (key == -2) {
                    line.addView(new View(requireContext()), params);
                    continue;
                }
                Button button = new Button(requireContext());
                if (key == KEY_DELETE) {
                    button.setText("⌫");
                    button.setContentDescription("Delete");
                } else {
                    button.setText(String.valueOf(key));
                }
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onKeyPressed(key);
                    }
                });
                line.addView(button, params);
            }
            rootView.addView(line, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        updateViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        titleView = null;
        headerView = null;
        dotsView = null;
    }

    private int pinLength() {
        return settings != null && settings.length > 0 ? settings.length : 4;
    }

    private int mode() {
        return settings != null ? settings.mode : MODE_AUTH;
    }

    /** A digit is added (up to the PIN length) or, for KEY_DELETE, the last one removed. */
    private void onKeyPressed(int key) {
        if (key == KEY_DELETE) {
            if (entered.length() > 0) {
                entered.setLength(entered.length() - 1);
            }
        } else if (entered.length() < pinLength()) {
            entered.append(key);
        } else {
            return;
        }
        updateViews();
        if (key != KEY_DELETE && entered.length() == pinLength()) {
            complete();
        }
    }

    private void complete() {
        String pin = entered.toString();
        entered.setLength(0);
        updateViews();
        if (mode() == MODE_CREATE) {
            if (pinCallback != null) {
                pinCallback.onPinCreated(pin);
            }
        } else if (pin.equals(savedPin)) {
            if (pinCallback != null) {
                pinCallback.onAuthSuccess();
            }
        } else {
            if (pinCallback != null) {
                pinCallback.onAuthFailure();
            }
        }
    }

    private void updateViews() {
        if (rootView == null) {
            return;
        }
        boolean dark = settings != null && settings.darkTheme;
        int textColor = dark ? Color.WHITE : Color.BLACK;
        rootView.setBackgroundColor(dark ? Color.BLACK : Color.WHITE);
        titleView.setTextColor(textColor);
        headerView.setTextColor(textColor);
        titleView.setText(settings != null && settings.title != null ? settings.title : "");
        String header = settings != null ? settings.header : null;
        headerView.setText(header != null ? header : "");
        headerView.setVisibility(header == null || header.isEmpty() ? View.GONE : View.VISIBLE);
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < pinLength(); i++) {
            if (i > 0) {
                dots.append(' ');
            }
            dots.append(i < entered.length() ? '●' : '○');
        }
        dotsView.setText(dots);
        dotsView.setTextColor(settings != null && settings.greyCircle ? Color.GRAY : textColor);
    }
}
