/*
 * Stand-in for the video engine SDK's tag text (README: stand-ins): a text as UTF-8 bytes.
 */
package com.lanlaza.nexplayerengine;

import java.nio.charset.StandardCharsets;

public class NexID3TagText {
    private final byte[] mText;

    private NexID3TagText(byte[] text) {
        mText = text;
    }

    static NexID3TagText of(String text) {
        return text == null ? null : new NexID3TagText(text.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] getTextData() {
        return mText;
    }
}
