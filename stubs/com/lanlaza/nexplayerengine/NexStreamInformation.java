/*
 * Stand-in for the video engine SDK's stream information (README: stand-ins), read from a stream
 * of the content description (see NexPlayer).
 */
package com.lanlaza.nexplayerengine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NexStreamInformation {
    /** 0 audio, 1 video, 2 text. */
    public int mType;
    public int mID;
    public NexID3TagText mName;
    public NexID3TagText mLanguage;
    public int mTrackCount;
    public NexTrackInformation[] mArrTrackInformation;

    NexStreamInformation(JSONObject s) throws JSONException {
        mType = s.getInt("type");
        mID = s.getInt("id");
        mName = NexID3TagText.of(s.optString("name", null));
        mLanguage = NexID3TagText.of(s.optString("lang", null));
        JSONArray t = s.optJSONArray("tracks");
        mTrackCount = t == null ? 0 : t.length();
        mArrTrackInformation = new NexTrackInformation[mTrackCount];
        for (int i = 0; i < mTrackCount; i++) {
            mArrTrackInformation[i] = new NexTrackInformation(t.getJSONObject(i));
        }
    }
}
