/*
 * Stand-in for the video engine SDK's content information (README: stand-ins): what the player
 * knows of the open content; NexPlayer.getContentInfo fills a new one on each call.
 */
package com.lanlaza.nexplayerengine;

public class NexContentInformation {
    /** 1 audio, 2 video, 3 both. */
    public int mMediaType;
    public int mVideoWidth;
    public int mVideoHeight;
    /** Bandwidth of the current video track. */
    public int mVideoBitRate;
    public int mStreamNum;
    public NexStreamInformation[] mArrStreamInformation;
    /** Ids of the current streams: -2 off, -1 on without a stream of its own. */
    public int mCurrAudioStreamID;
    public int mCurrVideoStreamID;
    public int mCurrTextStreamID;
}
