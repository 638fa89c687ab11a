/*
 * Stand-in for the video engine SDK's caption (README: stand-ins), read from a caption of the
 * content description (see NexPlayer): its text as UTF-8 bytes, its start and end time and the
 * encoding type it names.
 */
package com.lanlaza.nexplayerengine;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class NexClosedCaption {
    private final byte[] mText;
    private final int[] mTime;
    private final int mEncoding;

    NexClosedCaption(JSONObject c) throws JSONException {
        mText = c.getString("text").getBytes(StandardCharsets.UTF_8);
        mTime = new int[] {c.getInt("start"), c.getInt("end")};
        mEncoding = c.optInt("enc");
    }

    public byte[] getTextData() {
        return mText;
    }

    /** Start and end time in ms. */
    public int[] getCaptionTime() {
        return mTime;
    }

    public int getEncodingType() {
        return mEncoding;
    }
}
