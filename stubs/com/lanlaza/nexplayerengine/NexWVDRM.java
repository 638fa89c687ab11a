/*
 * Stand-in for the video engine SDK's Widevine DRM module (README: stand-ins). Initialised with
 * a key server and an existing cache folder, it serves the player's licence requests: each one
 * first goes to the licence request listener (which may change the optional header fields),
 * then, with those fields, to the licence server, whose stand-in refuses every request. So
 * protected content never opens.
 */
package com.lanlaza.nexplayerengine;

import com.lanlaza.nexplayerengine.NexPlayer.NexErrorCode;

import java.io.File;
import java.util.HashMap;

public class NexWVDRM {
    /** The module the player asks, while one is initialised. */
    static NexWVDRM sActive;

    private HashMap<String, String> mHeaders = new HashMap<>();
    private INexDRMLicenseListener mListener;
    private String mKeyServer;
    private int mTimeout;
    private boolean mLogs;

    public void setLicenseRequestTimeout(int timeoutMs) {
        mTimeout = timeoutMs;
    }

    public void setWaitForGetKeyTimeOut(int timeoutMs) {
        // keys are never granted, so nothing waits for them
    }

    public void setNexWVDrmOptionalHeaderFields(HashMap<String, String> headers) {
        mHeaders = new HashMap<>(headers);
    }

    public void setServiceCertFilePath(String path) {
        // the licence server stand-in sends no service certificate
    }

    public void setLicenseRequestListener(INexDRMLicenseListener listener) {
        mListener = listener;
    }

    public int initDRMManager(String enginePath, String cacheFolder, String keyServer, int cacheFlag) {
        if (keyServer == null || keyServer.isEmpty() || !new File(cacheFolder).isDirectory()) return -1;
        mKeyServer = keyServer;
        sActive = this;
        return 0;
    }

    public void enableWVDRMLogs(boolean enable) {
        mLogs = enable;
    }

    public void stopDRMRequest() {
        // requests are answered at once: none is pending
    }

    public void releaseDRMManager() {
        if (sActive == this) sActive = null;
    }

    NexErrorCode requestLicense(byte[] challenge) {
        if (mListener != null) mListener.onLicenseRequest(challenge);
        if (mLogs) {
            NexLog.d("NexWVDRM", "licence request to " + mKeyServer + " (" + challenge.length + " bytes, headers "
                    + mHeaders + ", timeout " + mTimeout + " ms) refused");
        }
        return NexErrorCode.DRM_LICENSE_REFUSED;
    }
}
