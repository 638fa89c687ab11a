/*
 * Shows a GameReviewBaseDialog over a Robolectric activity whose window already carries
 * low-profile and layout-stable flags and a short-edges cutout mode. It then checks that the
 * dialog window takes on those settings, and how focus changes set its system UI flags. show
 * builds a fresh activity on every call, so each case starts from the same state.
 */
package com.zalvovan.uiview.gamereview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zalvovan.uiview.GameReviewViewConfiguration;
import com.zalvovan.uiview.GameReviewViewConfiguration.ImmersiveMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameReviewBaseDialogTest {
    /**
     * Nonzero, unlike a new decor's default, so finding these flags on the dialog shows they were
     * copied from the activity.
     */
    private static final int ACTIVITY_FLAGS = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
    /**
     * Shares LAYOUT_STABLE with ACTIVITY_FLAGS, so only an exact match tells the immersive outcome
     * from the restored one.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    private static Window show(GameReviewViewConfiguration configuration) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getWindow().getDecorView().setSystemUiVisibility(ACTIVITY_FLAGS);
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        activity.getWindow().setAttributes(params);
        // An empty anonymous subclass, so only what GameReviewBaseDialog itself does is tested.
        GameReviewBaseDialog dialog = new GameReviewBaseDialog(activity, 0, configuration) { };
        dialog.show();
        return dialog.getWindow();
    }

    private static int flagsAfterFocus(GameReviewViewConfiguration configuration, boolean hasFocus) {
        View decor = show(configuration).getDecorView();
        // Reset to 0 before dispatching focus, so any flags read back were set by the focus
        // handling; with focus lost, the result stays 0.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        decor.dispatchWindowFocusChanged(hasFocus);
        return decor.getSystemUiVisibility();
    }

    @Test
    public void shownDialogTakesTheActivityLook() {
        Window window = show(null);

        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        // Black at alpha 0xb3, about 70% opaque.
        assertEquals(0xb3000000, ((ColorDrawable) window.getDecorView().getBackground()).getColor());
        assertEquals(ACTIVITY_FLAGS, window.getDecorView().getSystemUiVisibility());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                window.getAttributes().layoutInDisplayCutoutMode);
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0);
    }

    @Test
    public void regainedFocusRestoresActivityFlagsOrSetsImmersiveStickyAndLostFocusChangesNothing() {
        assertEquals(ACTIVITY_FLAGS, flagsAfterFocus(null, true));
        assertEquals(ACTIVITY_FLAGS, flagsAfterFocus(new GameReviewViewConfiguration(ImmersiveMode.NONE), true));
        assertEquals(IMMERSIVE, flagsAfterFocus(new GameReviewViewConfiguration(ImmersiveMode.USE), true));
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, flagsAfterFocus(new GameReviewViewConfiguration(ImmersiveMode.USE), false));
    }
}
