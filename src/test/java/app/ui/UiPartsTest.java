/*
 * Robolectric tests for three view helpers under a Material Components light theme, which the Chip
 * needs for its styling. An animator set runner must report start, progress and end while running
 * its animators. An outline provider must take the chip drawable's bounds, and a shadow view must
 * swap its background by shadow type.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Application;
import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;

import app.ui.animation.AnimatorSetRunner;
import app.ui.chip.ChipOutlineProvider;
import app.ui.shadow.ShadowView;

import com.google.android.material.chip.Chip;
import com.seldetra.smarthome.smarthome.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UiPartsTest {
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            com.google.android.material.R.style.Theme_MaterialComponents_Light);

    @Test
    public void animatorSetRunnerRunsAndReportsItsAnimators() {
        View view = new View(context);
        AnimatorSet set = new AnimatorSet();
        // A single 100 ms alpha animation from 0 to 1.
        set.play(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(100));
        List<String> events = new ArrayList<>();
        new AnimatorSetRunner(set).start(new AnimatorSetRunner.AnimationCallback() {
            @Override public void onStart() { events.add("start"); }
            @Override public void onProgress(float fraction) { events.add("progress " + fraction); }
            @Override public void onEnd() { events.add("end"); }
        });
        // Robolectric's main looper runs animation frames only when it is advanced. 500 ms covers
        // the 100 ms duration, so the set finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("start", events.get(0));
        // start must be the first report and end the last, with progress 1.0 just before end.
        assertEquals("progress 1.0", events.get(events.size() - 2));
        assertEquals("end", events.get(events.size() - 1));
        assertEquals(1f, view.getAlpha(), 0f);
    }

    @Test
    public void chipOutlineProviderGivesTheChipsOutline() {
        Chip chip = new Chip(context);
        // The 200 by 48 bounds set on the chip drawable are expected back as the outline's
        // rectangle.
        chip.getChipDrawable().setBounds(0, 0, 200, 48);
        Outline outline = new Outline();
        new ChipOutlineProvider(chip).getOutline(chip, outline);
        Rect rect = new Rect();
        // getRect returns true only for a rectangle or rounded-rectangle outline, so this also
        // checks that an outline was set.
        assertTrue(outline.getRect(rect));
        assertEquals(new Rect(0, 0, 200, 48), rect);
    }

    @Test
    public void shadowViewSetsTheShadowDrawable() {
        ShadowView view = new ShadowView(context, null, 0, 0);
        view.applyShadowType(1);
        // Comparing constant states checks that the background was built from the same drawable
        // resource. Type 1 selects the top shadow and type 2 the bottom one.
        assertSame(context.getDrawable(R.drawable.shadow_top).getConstantState(), view.getBackground().getConstantState());
        view.applyShadowType(2);
        assertSame(context.getDrawable(R.drawable.shadow_bottom).getConstantState(), view.getBackground().getConstantState());
    }
}
