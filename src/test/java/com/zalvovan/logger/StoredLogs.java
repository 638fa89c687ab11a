/*
 * Gives tests the log directory, the entries decoded in file-name order, and a wait that drives
 * the SendLogWorker unique work to completion by idling the main looper between polls.
 */
package com.zalvovan.logger;

import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Test support: the monitoring logs stored under filesDir/_monitoringLog, oldest first, and waiting for their upload. */
public final class StoredLogs {
    private StoredLogs() { }

    public static File dir(Context context) {
        return new File(context.getFilesDir(), "_monitoringLog");
    }

    public static List<JSONObject> read(Context context) throws Exception {
        List<JSONObject> logs = new ArrayList<>();
        File[] files = dir(context).listFiles();
        // No directory yet means no logs rather than an error.
        if (files == null) return logs;
        Arrays.sort(files);
        // Each file is decoded with AES256.INSTANCE and parsed as one JSON entry.
        for (File file : files) logs.add(new JSONObject(AES256.INSTANCE.decode(new String(Files.readAllBytes(file.toPath())))));
        return logs;
    }

    public static List<String> tags(Context context) throws Exception {
        List<String> tags = new ArrayList<>();
        for (JSONObject log : read(context)) tags.add(log.getString(LogConst.TAG));
        return tags;
    }

    /**
     * Runs the upload work that logging enqueued until it is finished. WorkManager outlives a test under
     * Robolectric, and work left waiting for the main looper when a test ends would block later uploads.
     */
    public static List<WorkInfo> awaitUploads(Context context) throws Exception {
        // Up to 200 polls 20 ms apart, roughly four seconds plus looper time, before failing.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork("SendLogWorker").get();
            // allMatch is true for an empty list, so with no upload enqueued this returns at once.
            if (infos.stream().allMatch(info -> info.getState().isFinished())) return infos;
            Thread.sleep(20);
        }
        throw new AssertionError("upload still running");
    }
}
