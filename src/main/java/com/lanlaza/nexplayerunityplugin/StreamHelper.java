/*
 * Reads a NexContentInformation snapshot from the player engine and turns its stream table into
 * plain values and lists. Audio streams are those with mType 0 and video streams those with mType
 * 1. The three current-audio getters look for the stream whose mID equals mCurrAudioStreamID. The
 * two list builders collect every audio stream, or the valid tracks of the current video stream.
 * Name and language tags are decoded from raw bytes as UTF-8. Every method is static, keeps no
 * state between calls, and answers a null info with a default value.
 */
package com.lanlaza.nexplayerunityplugin;

import com.lanlaza.nexplayerengine.NexContentInformation;
import com.lanlaza.nexplayerengine.NexID3TagText;
import com.lanlaza.nexplayerengine.NexLog;
import com.lanlaza.nexplayerengine.NexStreamInformation;
import com.lanlaza.nexplayerengine.NexTrackInformation;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class StreamHelper {
    public static final String LOG_TAG = "StreamHelper|Java";

    /**
     * Returns mCurrAudioStreamID only when an audio-type stream with that ID is in
     * mArrStreamInformation; if info is null or nothing matches, the result is 0. For example,
     * with current audio ID 3 and only a video stream numbered 3, the type check rejects it and 0
     * is returned.
     */
    public static int getAudioStreamID(NexContentInformation info) {
        int streamID = 0;

        if (info != null) {
            // The for-each walks the whole array, so mArrStreamInformation and each of its
            // elements must be non-null whenever info is.
            for (NexStreamInformation curStreamInfo : info.mArrStreamInformation) {
                // stream type 0: audio
                if (curStreamInfo.mType == 0) {
                    if (info.mCurrAudioStreamID == curStreamInfo.mID) {
                        NexLog.d(LOG_TAG, "getAudioStreamID :  inside");
                        streamID = info.mCurrAudioStreamID;
                        // The first matching audio stream ends the search.
                        break;
                    }
                }
            }
        }
        NexLog.d(LOG_TAG, "helper Final ID : " + streamID);

        return streamID;
    }

    /**
     * Decodes the mName tag of the current audio stream. The default "unnamed Audio" survives when
     * info is null, no stream matches, or the matching stream has no name tag.
     */
    public static String getAudioStreamName(NexContentInformation info) {
        String audioStreamName = "unnamed Audio";

        if (info != null) {
            for (NexStreamInformation curStreamInfo : info.mArrStreamInformation) {
                if (curStreamInfo.mType == 0) {
                    if (info.mCurrAudioStreamID == curStreamInfo.mID) {
                        NexID3TagText nexID3TagText = curStreamInfo.mName;
                        if (nexID3TagText != null) {
                            try {
                                // The whole byte array is decoded; an empty array yields an empty
                                // string rather than the default. UTF-8 is a charset every Java
                                // platform must support, so the catch is not expected to run.
                                audioStreamName = new String(nexID3TagText.getTextData(), 0, nexID3TagText.getTextData().length, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        // The loop stops at the matching stream even when its tag is null, so a
                        // later stream with the same ID is never consulted.
                        break;
                    }
                }
            }
        }
        NexLog.d(LOG_TAG, "helper Final Name : " + audioStreamName);

        return audioStreamName;
    }

    /**
     * Same search as getAudioStreamName, but reads mLanguage and falls back to "unnamed language".
     */
    public static String getAudioStreamLanguage(NexContentInformation info) {
        NexLog.d(LOG_TAG, "getCurrentAudioStreamLanguage : ");

        String audioStreamLanguage = "unnamed language";

        if (info != null) {
            for (NexStreamInformation curStreamInfo : info.mArrStreamInformation) {
                if (curStreamInfo.mType == 0) {
                    if (info.mCurrAudioStreamID == curStreamInfo.mID) {
                        NexID3TagText nexID3TagText = curStreamInfo.mLanguage;
                        if (nexID3TagText != null) {
                            try {
                                audioStreamLanguage = new String(nexID3TagText.getTextData(), 0, nexID3TagText.getTextData().length, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                }
            }
        }
        NexLog.d(LOG_TAG, "helper Final Language : " + audioStreamLanguage);

        return audioStreamLanguage;
    }

    /**
     * Gets the audio stream count.
     *
     * @return the audio stream count
     */
    public static int getAudioStreamCount(NexContentInformation info) {
        NexLog.d(LOG_TAG, "getAudioStreamCount : ");

        // Counts every type-0 stream, whichever one is current; the count is 0 when info is null
        // or there are no audio streams.
        int audioCount = 0;
        if (info != null) {
            for (NexStreamInformation streamInfo : info.mArrStreamInformation) {
                if (streamInfo.mType == 0) {
                    audioCount++;
                }
            }
        }

        NexLog.d(LOG_TAG, "getAudioStreamCount: " + audioCount);

        return audioCount;
    }

    /**
     * Gets the audio stream list.
     *
     * @return the audio stream list
     */
    public static ArrayList<AudioStream> getAudioStreamList(NexContentInformation info) {

        NexLog.d(LOG_TAG, "getAudioStreamList call");

        // A new list is built on every call and is empty, not null, when info is null.
        ArrayList<AudioStream> audioStreamList = new ArrayList<AudioStream>();

        if (info != null) {
            for (NexStreamInformation curStreamInfo : info.mArrStreamInformation) {
                if (curStreamInfo.mType == 0) {
                    NexID3TagText nameTagText = curStreamInfo.mName;
                    // These placeholders differ from the single-stream getters ("unknownName"
                    // versus "unnamed Audio"), so callers see different fallback text depending on
                    // the method used.
                    String tempAudioStreamName = "unknownName";
                    String tempAudioStreamLanguage = "unknownLanguage";

                    if (nameTagText != null) {
                        try {
                            tempAudioStreamName = new String(nameTagText.getTextData(), 0, nameTagText.getTextData().length, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    NexID3TagText languageTagText = curStreamInfo.mLanguage;
                    if (languageTagText != null) {
                        try {
                            tempAudioStreamLanguage = new String(languageTagText.getTextData(), 0, languageTagText.getTextData().length, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    // Each audio stream yields one AudioStream, in array order, carrying its
                    // stream ID, decoded name and decoded language.
                    AudioStream audioInfo = new AudioStream();
                    audioInfo.setId(curStreamInfo.mID);
                    audioInfo.setName(tempAudioStreamName);
                    audioInfo.setLanguageType(tempAudioStreamLanguage);

                    audioStreamList.add(audioInfo);
                    NexLog.d(LOG_TAG, "stin: " + audioInfo.getId());
                    NexLog.d(LOG_TAG, "stname: " + audioInfo.getName());
                    NexLog.d(LOG_TAG, "stlanguage: " + audioInfo.getLanguageType());
                }
            }
        }
        return audioStreamList;
    }

    /**
     * Gets the track id list.
     *
     * @return the track id list
     */
    public static ArrayList<Track> getTrackList(NexContentInformation info) {

        NexLog.d(LOG_TAG, "getTrackList call");

        ArrayList<Track> trackIdList = new ArrayList<Track>();

        if (info != null) {
            // Indexes the first mStreamNum entries, so mStreamNum must not exceed the array
            // length, or an ArrayIndexOutOfBoundsException is thrown.
            for (int i = 0; i < info.mStreamNum; i++) {
                // Only the stream whose ID equals mCurrVideoStreamID is expanded, and only if it
                // is of video type; all other streams add nothing.
                if (info.mCurrVideoStreamID == info.mArrStreamInformation[i].mID) {
                    NexStreamInformation curStreamInfo = info.mArrStreamInformation[i];
                    // stream type 1: video
                    if (curStreamInfo.mType == 1) {
                        // mTrackCount likewise bounds the index into mArrTrackInformation and must
                        // not exceed that array's length.
                        for (int tracknum = 0; tracknum < curStreamInfo.mTrackCount; tracknum++) {
                            NexTrackInformation trackStreamInfo = curStreamInfo.mArrTrackInformation[tracknum];
                            // A track is listed only if it reports positive bandwidth, has mValid
                            // equal to 1 and is not an I-frame-only track. For example, a track
                            // with mBandWidth 0 or mValid 0 is skipped.
                            if (trackStreamInfo.mBandWidth > 0 && trackStreamInfo.mValid == 1 && !trackStreamInfo.mIFrameTrack) {
                                // Width and height come from the content's current video size, so
                                // every listed track carries the same dimensions; only the ID and
                                // bitrate vary per track.
                                int videoWidth = info.mVideoWidth;
                                int videoHeight = info.mVideoHeight;

                                int trackID = trackStreamInfo.mTrackID;
                                int trackBandwidth = trackStreamInfo.mBandWidth;

                                Track trackInfo = new Track();
                                trackInfo.setId(trackID);
                                trackInfo.setBitrate(trackBandwidth);
                                trackInfo.setWidth(videoWidth);
                                trackInfo.setHeight(videoHeight);
                                trackIdList.add(trackInfo);

                                NexLog.d(LOG_TAG, "getTrackList | trackID: " + trackID);
                                NexLog.d(LOG_TAG, "getTrackList | videoWidth: " + videoWidth);
                                NexLog.d(LOG_TAG, "getTrackList | videoHeight: " + videoHeight);
                                // Logs mVideoBitRate beside the per-track bandwidth so the two can
                                // be compared in the log.
                                NexLog.d(LOG_TAG, "getTrackList | trackBandwidh: " + info.mVideoBitRate + " curStreamInfo : " + trackStreamInfo.mBandWidth);
                            }
                        }
                    }
                }
            }
        }

        return trackIdList;
    }
}
