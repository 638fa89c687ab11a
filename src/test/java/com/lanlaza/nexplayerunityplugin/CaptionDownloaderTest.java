/*
 * Drives CaptionDownloader under Robolectric with the test playing the download service's part:
 * finish sets the status of the queued request in ShadowDownloadManager, then announce broadcasts
 * ACTION_DOWNLOAD_COMPLETE and runs the main looper so the downloader's receiver handles it. The
 * test checks one callback per finished download, with SUCCESS or FAIL, and none for a broadcast
 * with nothing finished.
 */
package com.lanlaza.nexplayerunityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zalvovan.btsw.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CaptionDownloaderTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** The download host's part: the download ends with that status and is announced. */
    private void finish(CaptionDownloader downloader, int status) throws Exception {
        // The queued id is private, so reflection reads it; it holds the id of the latest download
        // call, and renaming the field breaks this helper.
        Field id = CaptionDownloader.class.getDeclaredField("mDownloadQueueId");
        id.setAccessible(true);
        DownloadManager manager = app.getSystemService(DownloadManager.class);
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(manager).getRequest(id.getLong(downloader)));
        request.setStatus(status);
        announce();
    }

    private void announce() {
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Robolectric keeps the main looper paused, so without idle the receiver would not run
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportsEachDownloadOnceWhenItEnds() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        List<String> calls = new ArrayList<>();
        CaptionDownloader downloader = new CaptionDownloader(activity, (result, path) -> calls.add(result + " " + path));
        announce();
        assertTrue(calls.isEmpty());

        downloader.download("http://127.0.0.1/captions/a.vtt");
        finish(downloader, DownloadManager.STATUS_SUCCESSFUL);
        // A second announcement of a download already reported must leave the count at 1.
        announce();
        assertEquals(1, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith(CaptionDownloader.SUCCESS + " "));

        downloader.download("http://127.0.0.1/captions/b.vtt");
        finish(downloader, DownloadManager.STATUS_FAILED);
        // finish already announced, so the failed download is reported without another broadcast.
        assertEquals(2, calls.size());
        assertTrue(calls.get(1), calls.get(1).startsWith(CaptionDownloader.FAIL + " "));
    }
}
