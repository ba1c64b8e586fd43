// Stand-in for the Flashbar library (com.andrognito.flashbar, not served by the registries reachable
// here). Only the members MainActivity calls, the builder's and show(): it shows a real bar (title and
// message on a coloured background) at the bottom of the activity's content FrameLayout, removes it
// after the duration or on a swipe, and reports that to the dismiss listener.
package com.andrognito.flashbar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds a bar from the builder's settings, adds it at the bottom of the activity's content view
 * on show(), and removes it on timeout or swipe while calling the dismiss listener. In this stub
 * the bar appears and goes at once, with no enter or exit animation, unlike the Flashbar library,
 * which animates it.
 */
public class Flashbar {

    public enum Gravity {
        BOTTOM
    }

    /** Why a bar went away. */
    public enum DismissEvent {
        TIMEOUT,
        SWIPE
    }

    public interface OnBarDismissListener {
        void onDismissing(Flashbar bar, boolean isSwiping);

        void onDismissProgress(Flashbar bar, float progress);

        void onDismissed(Flashbar bar, DismissEvent event);
    }

    public static class Builder {
        private final Activity activity;
        private OnBarDismissListener dismissListener;
        private long duration = -1;
        private boolean swipeToDismiss;
        private boolean castShadow;
        private int shadowStrength;
        private String title;
        private String message;
        private int backgroundColor = Color.DKGRAY;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** BOTTOM is the only gravity: the bar always sits at the bottom. */
        public Builder gravity(Gravity gravity) {
            return this;
        }

        public Builder barDismissListener(OnBarDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        /** How long the bar stays, in milliseconds; without it the bar stays until dismissed. */
        public Builder duration(long millis) {
            this.duration = millis;
            return this;
        }

        public Builder enableSwipeToDismiss() {
            this.swipeToDismiss = true;
            return this;
        }

        /** A shadow under the bar; strength is the elevation in dp. */
        public Builder castShadow(boolean shadow, int strength) {
            this.castShadow = shadow;
            this.shadowStrength = strength;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Flashbar build() {
            return new Flashbar(this);
        }
    }

    private final Builder builder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            dismiss(DismissEvent.TIMEOUT);
        }
    };
    private ViewGroup container;
    private LinearLayout barView;
    private boolean showing;

    private Flashbar(Builder builder) {
        this.builder = builder;
    }

    /** Adds the bar to the activity's content view and starts the dismiss timer. */
    public void show() {
        if (showing) {
            return;
        }
        Activity activity = builder.activity;
        container = activity.findViewById(android.R.id.content);
        if (container == null) {
            container = (ViewGroup) activity.getWindow().getDecorView();
        }
        barView = createBarView(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM);
        container.addView(barView, params);
        showing = true;
        if (builder.duration > 0) {
            handler.postDelayed(timeout, builder.duration);
        }
    }

    private void dismiss(DismissEvent event) {
        if (!showing) {
            return;
        }
        handler.removeCallbacks(timeout);
        if (builder.dismissListener != null && event != DismissEvent.SWIPE) {
            builder.dismissListener.onDismissing(this, false);
        }
        container.removeView(barView);
        showing = false;
        if (builder.dismissListener != null) {
            builder.dismissListener.onDismissed(this, event);
        }
    }

    private LinearLayout createBarView(Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setPadding(padding, padding, padding, padding);
        bar.setBackgroundColor(builder.backgroundColor);
        bar.setClickable(true);
        if (builder.castShadow) {
            bar.setElevation(builder.shadowStrength * density);
        }
        if (builder.title != null) {
            TextView titleView = new TextView(activity);
            titleView.setText(builder.title);
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            bar.addView(titleView);
        }
        if (builder.message != null) {
            TextView messageView = new TextView(activity);
            messageView.setText(builder.message);
            messageView.setTextColor(Color.WHITE);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            bar.addView(messageView);
        }
        if (builder.swipeToDismiss) {
            bar.setOnTouchListener(new SwipeListener(ViewConfiguration.get(activity).getScaledTouchSlop()));
        }
        return bar;
    }

    /** Drags the bar sideways; let go beyond a third of its width and it is dismissed. */
    private class SwipeListener implements View.OnTouchListener {
        private final int touchSlop;
        private float downX;
        private boolean swiping;

        SwipeListener(int touchSlop) {
            this.touchSlop = touchSlop;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            float dx = event.getRawX() - downX;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    swiping = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!swiping && Math.abs(dx) > touchSlop) {
                        swiping = true;
                        if (builder.dismissListener != null) {
                            builder.dismissListener.onDismissing(Flashbar.this, true);
                        }
                    }
                    if (swiping) {
                        view.setTranslationX(dx);
                        if (builder.dismissListener != null && view.getWidth() > 0) {
                            builder.dismissListener.onDismissProgress(Flashbar.this,
                                    Math.min(1f, Math.abs(dx) / view.getWidth()));
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (swiping && Math.abs(dx) > view.getWidth() / 3f) {
                        dismiss(DismissEvent.SWIPE);
                    } else {
                        view.setTranslationX(0);
                    }
                    swiping = false;
                    return true;
                default:
                    return false;
            }
        }
    }
}
