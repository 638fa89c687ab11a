/*
 * Drives MainActivity through Robolectric with clicks, touches, keys and a direct
 * DetectAppFalsification call, then checks its text views, the latest dialog, the NMSS log tag and
 * the shadow process. Each test launches a new activity from an explicit intent, and anything
 * posted by a handler shows only after the main looper is idled.
 */
package nmss.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zalvovan.btsw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Derived from the version NmssSa reports, so the expected title follows it instead of a fixed
     * number.
     */
    private static final String TITLE = "ZalvovanS.Security v" + NmssSa.getInstObj().getVersion();
    private final Context app = RuntimeEnvironment.getApplication();

    private ActivityController<MainActivity> start() {
        Intent intent = new Intent().setClassName(app, MainActivity.class.getName());
        // Fails with a plain assertion if the test manifest does not declare MainActivity.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        return Robolectric.buildActivity(MainActivity.class, intent);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void touch(MainActivity activity, int action, float x, float y) {
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        // Runs whatever the touch handling posted, so callers can assert right after touch
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithTitleSecureValuesAndDetectView() {
        // Only create has run here, so the detect view still holds the create-time values; start
        // and resume then replace them.
        ActivityController<MainActivity> controller = start().create();
        MainActivity activity = controller.get();
        assertEquals(TITLE, text(activity, R.id.ctrlTitle));
        assertTrue(text(activity, R.id.ctrlDetect).startsWith("resultByte : 13\n"));

        controller.start().resume();
        assertEquals("Detect view", text(activity, R.id.ctrlDetect));
    }

    @Test
    public void startButtonRunsChecksAndShowsCertValue() throws Exception {
        MainActivity activity = start().setup().get();

        activity.findViewById(R.id.game_start).performClick();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Checking...", shadowOf(dialog).getMessage());
        // Read right after the click without idling, so these values must be written during the
        // click itself; the cert value below comes later.
        String[] results = text(activity, R.id.ctrlDetect).split("\n");
        assertEquals("resultByte : 13", results[0]);
        assertEquals("resultShort : 1300", results[1]);
        assertEquals("resultInt : 1300000000", results[2]);
        assertEquals("resultLong : 1300000000000000000", results[3]);
        assertEquals(13.1f, Float.parseFloat(results[4].substring("resultFloat : ".length())), 1e-5f);
        assertEquals(13.1d, Double.parseDouble(results[5].substring("resultDouble : ".length())), 1e-9d);

        // Polls up to 200 times, 10 ms apart, about 2 s in all, idling the looper each round so a
        // result posted later reaches the log view; it stops once the view is non-empty.
        for (int i = 0; i < 200 && text(activity, R.id.ctrlLog).isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[CERT VALUE] : " + NmssSa.getInstObj().getCertValue("YOUR_CERT_KEY"), text(activity, R.id.ctrlLog));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void onlyATouchDownOutsideTheScreenIsDetectedAndOnlyCodeZeroResetsTheTitle() {
        MainActivity activity = start().setup().get();
        TextView title = activity.findViewById(R.id.ctrlTitle);

        // Blanked so the last check can tell a reset from no change.
        title.setText("");
        // A down inside the screen and a move outside it must log nothing, so the single NMSS
        // entry comes from DetectAppFalsification with code 1.
        touch(activity, MotionEvent.ACTION_DOWN, 10, 10);
        touch(activity, MotionEvent.ACTION_MOVE, -5, -5);
        activity.DetectAppFalsification();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("NMSS").size());
        assertEquals("onDetectNotify called - code : 1", ShadowLog.getLogsForTag("NMSS").get(0).msg);
        assertEquals("", title.getText().toString());

        touch(activity, MotionEvent.ACTION_DOWN, -5, -5);
        assertEquals(TITLE, title.getText().toString());
    }

    @Test
    public void backMovesTaskToBackAndEndsTheProcess() {
        MainActivity activity = start().setup().get();

        // A non-back key first shows that only KEYCODE_BACK moves the task back and kills the
        // process.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
