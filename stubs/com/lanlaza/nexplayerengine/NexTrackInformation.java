/*
 * Stand-in for the video engine SDK's track information (README: stand-ins), read from a track
 * of the content description (see NexPlayer).
 */
package com.lanlaza.nexplayerengine;

import org.json.JSONException;
import org.json.JSONObject;

public class NexTrackInformation {
    public int mTrackID;
    public int mBandWidth;
    /** 1 when the track can be played. */
    public int mValid;
    public boolean mIFrameTrack;

    NexTrackInformation(JSONObject t) throws JSONException {
        mTrackID = t.getInt("id");
        mBandWidth = t.getInt("bw");
        mValid = t.optInt("valid", 1);
        mIFrameTrack = t.optBoolean("iframe");
    }

    boolean playable() {
        return mValid == 1 && !mIFrameTrack;
    }
}
