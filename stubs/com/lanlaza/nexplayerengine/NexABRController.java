/*
 * Stand-in for the video engine SDK's ABR controller (README: stand-ins): while ABR is off, a
 * target bandwidth makes the player switch to the playable track of the current video stream
 * with the highest bandwidth not above the target (the lowest one if none is).
 */
package com.lanlaza.nexplayerengine;

import com.lanlaza.nexplayerengine.NexPlayer.NexErrorCode;

public class NexABRController {
    public enum SegmentOption {DEFAULT}

    public enum TargetOption {MATCH}

    public interface IABREventListener {
        void onMinMaxBandWidthChanged(NexErrorCode result, int minBW, int maxBW);

        void onTargetBandWidthChanged(NexErrorCode result, int minBW, int maxBW);
    }

    private final NexPlayer mPlayer;
    private IABREventListener mListener;
    private boolean mEnabled;

    public NexABRController(NexPlayer player) {
        mPlayer = player;
    }

    public void setIABREventListener(IABREventListener listener) {
        mListener = listener;
    }

    public void setABREnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public NexErrorCode setTargetBandWidth(int bandWidth, SegmentOption segment, TargetOption target) {
        NexErrorCode result = mEnabled ? NexErrorCode.INVALID_STATE : mPlayer.selectTrack(bandWidth);
        if (mListener != null) mListener.onTargetBandWidthChanged(result, bandWidth, bandWidth);
        return result;
    }
}
