/*
 * Downloads one file through Android's DownloadManager into the public Downloads directory and
 * reports the result to a listener. The constructor builds a broadcast receiver but does not
 * register it. download() enqueues the request, stores its queue id, resets the result to FAIL and
 * then registers the receiver. On a completion broadcast the receiver looks up that stored id,
 * reads the local path and status, calls the listener, and unregisters itself. The id, path and
 * result live in fields that each download() call overwrites.
 */
package com.lanlaza.nexplayerunityplugin;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.util.List;

public class CaptionDownloader {
    private static final String LOG_TAG = "CaptionDownloader";
    static public final int SUCCESS = 0;
    static public final int FAIL = 1;
    /**
     * Receives SUCCESS or FAIL together with the local file path read from DownloadManager, which
     * can be null if the query found no row.
     */
    public interface  CaptionDownloadIListener {
        public void onCaptionDownloadComplete(int result, String filepath);
    }

    private CaptionDownloadIListener mListener = null;
    private long mDownloadQueueId;
    private Context mContext = null;
    private BroadcastReceiver mDownloadBroadcastReceiver = null;
    private DownloadManager mDownloadManager = null;
    private String mFilePath = null;
    /**
     * Stays FAIL unless the completion query reports STATUS_SUCCESSFUL for the stored queue id.
     */
    private int mResult = FAIL;

    public CaptionDownloader(Context context, CaptionDownloadIListener listener) {
        mContext = context;
        mListener = listener;
        mDownloadManager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);

        this.mDownloadBroadcastReceiver = new BroadcastReceiver() {
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    // The query uses the id saved by download(), not the id carried in the intent,
                    // so it always reports on the last enqueued request.
                    query.setFilterById(mDownloadQueueId);
                    Cursor c = mDownloadManager.query(query);
                    // With an empty cursor, the path and result keep their earlier values, so the
                    // listener gets FAIL and null on a first download.
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        int column_index = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                        mFilePath = c.getString(column_index);
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            mResult = SUCCESS;
                        }
                        Log.d(LOG_TAG, "mDownloadBroadcastReceiver mFilePath : " + mFilePath + " status : " +status + " mResult : " +mResult);
                    }
                    c.close();
                    // The listener is called before unregistering, so the receiver fires once for
                    // each download() call.
                    mListener.onCaptionDownloadComplete(mResult, mFilePath);
                    mContext.unregisterReceiver(mDownloadBroadcastReceiver);
                }
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void download(String src) {
        Uri uri = Uri.parse(src);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        List<String> segments = uri.getPathSegments();
        request.setTitle("Download");
        request.setDescription("caption");
        // Restricted to Wi-Fi, so the download does not proceed over other networks.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        // The saved file is named after the last URI path segment; for example a path of
        // /subs/movie.srt is saved as Downloads/movie.srt.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, segments.get(segments.size() - 1));
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        mDownloadQueueId = mDownloadManager.enqueue(request);
        // Reset here so a success from an earlier download cannot leak into this one.
        mResult = FAIL;
        mContext.registerReceiver(mDownloadBroadcastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

}
