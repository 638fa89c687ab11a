/*
 * Stand-in for the video engine SDK's player (README: stand-ins). It decodes no media: content
 * is this JSON description, read from the opened file, asset or http(s) URL body:
 *   {"duration": ms, "width": px, "height": px,
 *    "streams": [{"type": 0 audio | 1 video | 2 text, "id": n, "name": s, "lang": s,
 *                 "tracks": [{"id": n, "bw": bits/s, "iframe": bool, "valid": 1}]}],
 *    "captions": [{"start": ms, "end": ms, "text": s, "enc": n}],
 *    "drm": "Base64 licence challenge"}
 * Anything else is UNSUPPORTED_CONTENT. An external subtitle file holds "captions" alike.
 * States: 0 none, 1 closed (after init), 2 opened or stopped, 3 playing, 4 paused. Commands
 * change the state at once; their completions (1 open local, 2 open streaming, 5/6 start
 * local/streaming, 7 close, 8 stop, 9 pause, 10 resume, 11 seek, 15 external subtitle,
 * 49 media stream) and playback (onTime every TICK ms, captions, end of content) reach the
 * listener on the player's own thread. getContentInfoInt: 0 media type, 1 duration, 2 width,
 * 3 height, 4 current video bandwidth. getBufferInfo index 6: ms of content buffered ahead.
 */
package com.lanlaza.nexplayerengine;

import static com.lanlaza.nexplayerengine.NexPlayer.NexErrorCategory.*;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Each public command checks mState, returns an error code as an int when the state does not allow
 * it, and otherwise changes the state at once and queues its completion on the single-thread
 * executor that init creates. open and openFD run load on that executor, which reads the bytes,
 * asks NexWVDRM.sActive for a licence when the description has a "drm" entry, and moves to state 2
 * only after that check and the parse both succeed. play schedules tick, which advances mPosition,
 * hands frames to the bound view, sends captions and ends playback at the duration. selectTrack
 * serves NexABRController's target bandwidth, and getContentInfo builds a new snapshot from the
 * parsed fields on each call.
 */
public class NexPlayer {
    private static final int TICK = 100;
    /** Engine property id that enables a DRM module for protected content (value 2: Widevine). */
    private static final int PROPERTY_ENABLE_MEDIA_DRM = 215;
    /** Engine property id: 1 shows the first frame when a start waits paused. */
    private static final int PROPERTY_FIRST_DISPLAY_VIDEO_FRAME = 60;

    public enum NexErrorCategory {NO_ERROR, BASE, API, INTERNAL, NETWORK, PROTOCOL, AUTH, CONTENT_ERROR, NOT_SUPPORT, GENERAL, DOWNLOADER, SYSTEM}

    public enum NexErrorCode {
        NONE(0x0, NO_ERROR, "No error"),
        INVALID_PARAMETER(0x1, API, "Invalid parameter"),
        INVALID_STATE(0x2, API, "Not allowed in the player's state"),
        PLAYER_ERROR_INIT(0x3, INTERNAL, "The player could not be initialised"),
        LICENSE_INVALID(0x4, GENERAL, "The player's licence was refused"),
        SOURCE_OPEN_FAILED(0x100, GENERAL, "The content could not be read"),
        UNSUPPORTED_CONTENT(0x101, NOT_SUPPORT, "The content format is not supported"),
        NETWORK_ERROR(0x200, NETWORK, "The server could not be reached"),
        HTTP_STATUS_ERROR(0x201, PROTOCOL, "The server answered with an error status"),
        DRM_INIT_FAILED(0x300, AUTH, "No DRM module is set up for protected content"),
        DRM_LICENSE_REFUSED(0x301, AUTH, "The licence server refused the licence"),
        UNKNOWN(0xFFFF, GENERAL, "Unknown error");

        private final int mCode;
        private final NexErrorCategory mCategory;
        private final String mDesc;

        NexErrorCode(int code, NexErrorCategory category, String desc) {
            mCode = code;
            mCategory = category;
            mDesc = desc;
        }

        public int getIntegerCode() {
            return mCode;
        }

        public NexErrorCategory getCategory() {
            return mCategory;
        }

        public String getDesc() {
            return mDesc;
        }

        public static NexErrorCode fromIntegerValue(int code) {
            for (NexErrorCode e : values()) {
                if (e.mCode == code) return e;
            }
            return UNKNOWN;
        }
    }

    public enum NexProperty {
        LOG_LEVEL, MAX_BW, MIN_BW, AV_SYNC_OFFSET, PREFER_LANGUAGE_AUDIO, PREFER_BANDWIDTH, PREFER_AV,
        INITIAL_BUFFERING_DURATION, RE_BUFFERING_DURATION, ENABLE_TRACKDOWN, TRACKDOWN_VIDEO_RATIO,
        TIMESTAMP_DIFFERENCE_VDISP_WAIT, TIMESTAMP_DIFFERENCE_VDISP_SKIP, START_NEARESTBW, LIVE_VIEW_OPTION,
        PARTIAL_PREFETCH
    }

    public interface IListener {
        void onEndOfContent(NexPlayer mp);
        void onStartVideoTask(NexPlayer mp);
        void onStartAudioTask(NexPlayer mp);
        void onTime(NexPlayer mp, int sec);
        void onError(NexPlayer mp, NexErrorCode errorcode);
        void onSignalStatusChanged(NexPlayer mp, int pre, int now);
        void onStateChanged(NexPlayer mp, int pre, int now);
        void onRecordingErr(NexPlayer mp, int err);
        void onRecordingEnd(NexPlayer mp, int success);
        void onRecording(NexPlayer mp, int recDuration, int recSize);
        void onTimeshiftErr(NexPlayer mp, int err);
        void onTimeshift(NexPlayer mp, int currTime, int TotalTime);
        void onAsyncCmdComplete(NexPlayer mp, int command, int result, int param1, int param2);
        void onRTSPCommandTimeOut(NexPlayer mp);
        void onPauseSupervisionTimeOut(NexPlayer mp);
        void onDataInactivityTimeOut(NexPlayer mp);
        void onBufferingBegin(NexPlayer mp);
        void onBufferingEnd(NexPlayer mp);
        void onBuffering(NexPlayer mp, int progress_in_percent);
        void onAudioRenderPrepared(NexPlayer mp);
        void onAudioRenderCreate(NexPlayer mp, int samplingRate, int channelNum);
        void onAudioRenderDelete(NexPlayer mp);
        void onTextRenderInit(NexPlayer mp, int numTracks);
        void onTextRenderRender(NexPlayer mp, int trackIndex, NexClosedCaption textInfo);
        void onTimedMetaRenderRender(NexPlayer mp, NexID3TagInformation TimedMeta);
        void onStatusReport(NexPlayer mp, int msg, int param1);
        void onDownloaderError(NexPlayer mp, int msg, int param1);
        void onDownloaderAsyncCmdComplete(NexPlayer mp, int msg, int param1, int param2);
        void onDownloaderEventBegin(NexPlayer mp, int param1, int param2);
        void onDownloaderEventProgress(NexPlayer mp, int param1, int param2, long param3, long param4);
        void onDownloaderEventComplete(NexPlayer mp, int param1);
        void onDownloaderEventState(NexPlayer mp, int param1, int param2);
        void onHTTPRequest(NexPlayer mp, String strRequest);
        void onHTTPResponse(NexPlayer mp, String strResponse);
        String onModifyHttpRequest(NexPlayer mp, int param1, Object obj);
        void onSessionData(NexPlayer mp, NexSessionData[] data);
        void onDateRangeData(NexPlayer mp, NexDateRangeData[] data);
        void onPictureTimingInfo(NexPlayer mp, NexPictureTimingInfo[] arrPictureTimingInfo);
        void onProgramTime(NexPlayer mp, String strTag, long offset);
    }

    public interface IVideoRendererListener {
        void onVideoRenderPrepared(NexPlayer mp);
        void onVideoRenderCreate(NexPlayer mp, int width, int height, Object rgbBuffer);
        void onVideoRenderDelete(NexPlayer mp);
        void onVideoRenderRender(NexPlayer mp);
        void onVideoRenderCapture(NexPlayer mp, int width, int height, int pixelbyte, Object bitmap);
    }

    /** A failed read, with the error it gives. */
    private static final class Failure extends Exception {
        final NexErrorCode code;

        Failure(NexErrorCode code) {
            super(code.getDesc());
            this.code = code;
        }
    }

    private interface Source {
        byte[] read() throws Failure;
    }

    private final Map<Object, Integer> mProperties = new HashMap<>();
    private ScheduledExecutorService mThread;
    private ScheduledFuture<?> mPlayback;
    private IListener mListener;
    private NexALFactory mFactory;
    private String mLicenseFile;
    private float mVolume = 1f;
    NexVideoViewFactory.SurfaceTextureView mView;

    private volatile int mState;
    private volatile boolean mOpening;
    private boolean mStreaming;
    private volatile int mPosition;
    private boolean mFirstFrameShown;
    private int mDuration, mWidth, mHeight, mBandWidth;
    private NexStreamInformation[] mStreams;
    private int mAudioID, mVideoID, mTextID;
    private List<NexClosedCaption> mCaptions;

    public void setLicenseFile(String path) {
        mLicenseFile = path;
    }

    public void setNexALFactory(NexALFactory factory) {
        mFactory = factory;
    }

    /** Licences stay in force: the stand-in accepts no licence file. */
    public NexErrorCode init(Context context, int logLevel) {
        if (mLicenseFile != null) return NexErrorCode.LICENSE_INVALID;
        if (context == null || mFactory == null || !mFactory.mInitialized) return NexErrorCode.PLAYER_ERROR_INIT;
        mProperties.put(NexProperty.LOG_LEVEL, logLevel);
        mThread = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "NexPlayer");
            t.setDaemon(true);
            return t;
        });
        mState = 1;
        return NexErrorCode.NONE;
    }

    public boolean isInitialized() {
        return mState > 0;
    }

    public void setListener(IListener listener) {
        mListener = listener;
    }

    public int getState() {
        return mState;
    }

    public void setProperty(NexProperty property, int value) {
        mProperties.put(property, value);
    }

    public void setProperties(int property, int value) {
        mProperties.put(property, value);
    }

    public void setDebugLogs(int codecLog, int rendererLog, int protocolLog) {
        NexLog.Debug = true;
    }

    public void setVolume(float volume) {
        mVolume = volume;
    }

    public int open(String path, String smiPath, String externalPDPath, int type, int transportType) {
        if (mState != 1 || mOpening) return NexErrorCode.INVALID_STATE.getIntegerCode();
        if (path == null || path.isEmpty()) return NexErrorCode.INVALID_PARAMETER.getIntegerCode();
        mOpening = true;
        mStreaming = type == 1;
        mThread.execute(() -> load(mStreaming ? 2 : 1, () -> read(path)));
        return 0;
    }

    /** Reads the bytes before returning: the caller may close the descriptor then. */
    public int openFD(FileDescriptor fd, long offset, long length) {
        if (mState != 1 || mOpening) return NexErrorCode.INVALID_STATE.getIntegerCode();
        byte[] content;
        try {
            content = read(fd, offset, length);
        } catch (Failure f) {
            return f.code.getIntegerCode();
        }
        mOpening = true;
        mStreaming = false;
        mThread.execute(() -> load(1, () -> content));
        return 0;
    }

    private void load(int command, Source source) {
        NexErrorCode result = NexErrorCode.NONE;
        try {
            JSONObject content = new JSONObject(new String(source.read(), StandardCharsets.UTF_8));
            if (content.has("drm")) result = licence(content.getString("drm"));
            if (result == NexErrorCode.NONE) {
                parse(content);
                mState = 2;
            }
        } catch (Failure f) {
            result = f.code;
        } catch (JSONException | IllegalArgumentException e) {
            result = NexErrorCode.UNSUPPORTED_CONTENT;
        }
        mOpening = false;
        mListener.onAsyncCmdComplete(this, command, result.getIntegerCode(), 0, 0);
    }

    private NexErrorCode licence(String challenge) {
        NexWVDRM drm = NexWVDRM.sActive;
        Integer mode = mProperties.get(PROPERTY_ENABLE_MEDIA_DRM);
        if (drm == null || mode == null || mode != 2) return NexErrorCode.DRM_INIT_FAILED;
        return drm.requestLicense(Base64.decode(challenge, Base64.DEFAULT));
    }

    private void parse(JSONObject content) throws JSONException {
        mDuration = content.getInt("duration");
        mWidth = content.optInt("width");
        mHeight = content.optInt("height");
        JSONArray streams = content.optJSONArray("streams");
        mStreams = new NexStreamInformation[streams == null ? 0 : streams.length()];
        for (int i = 0; i < mStreams.length; i++) {
            mStreams[i] = new NexStreamInformation(streams.getJSONObject(i));
        }
        mCaptions = captions(content);
        mAudioID = first(0);
        mVideoID = first(1);
        mTextID = first(2);
        mBandWidth = 0;
        NexStreamInformation video = stream(mVideoID, 1);
        for (int i = 0; video != null && i < video.mTrackCount && mBandWidth == 0; i++) {
            if (video.mArrTrackInformation[i].playable()) mBandWidth = video.mArrTrackInformation[i].mBandWidth;
        }
        mPosition = 0;
        mFirstFrameShown = false;
    }

    private static List<NexClosedCaption> captions(JSONObject content) throws JSONException {
        List<NexClosedCaption> list = new ArrayList<>();
        JSONArray captions = content.optJSONArray("captions");
        for (int i = 0; captions != null && i < captions.length(); i++) {
            list.add(new NexClosedCaption(captions.getJSONObject(i)));
        }
        return list;
    }

    private static byte[] read(String path) throws Failure {
        if (!path.startsWith("http")) {
            try {
                return Files.readAllBytes(Paths.get(path));
            } catch (IOException e) {
                throw new Failure(NexErrorCode.SOURCE_OPEN_FAILED);
            }
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new Failure(NexErrorCode.HTTP_STATUS_ERROR);
            return connection.getInputStream().readAllBytes();
        } catch (IOException e) {
            throw new Failure(NexErrorCode.NETWORK_ERROR);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static byte[] read(FileDescriptor fd, long offset, long length) throws Failure {
        try {
            // not closed: the descriptor stays the caller's
            FileChannel channel = new FileInputStream(fd).getChannel();
            ByteBuffer buffer = ByteBuffer.allocate((int) length);
            while (buffer.hasRemaining() && channel.read(buffer, offset + buffer.position()) > 0) {
            }
            return buffer.array();
        } catch (IOException | RuntimeException e) {
            throw new Failure(NexErrorCode.SOURCE_OPEN_FAILED);
        }
    }

    private int first(int type) {
        for (NexStreamInformation s : mStreams) {
            if (s.mType == type) return s.mID;
        }
        return -1;
    }

    private NexStreamInformation stream(int id, int type) {
        for (NexStreamInformation s : mStreams) {
            if (s.mID == id && s.mType == type) return s;
        }
        return null;
    }

    private void complete(int command, int result, int param1) {
        mThread.execute(() -> mListener.onAsyncCmdComplete(this, command, result, param1, 0));
    }

    public int start(int msec) {
        return start(msec, false);
    }

    /** With pause set, playback waits paused at msec (state 4). */
    public int start(int msec, boolean pause) {
        if (mState != 2) return NexErrorCode.INVALID_STATE.getIntegerCode();
        mPosition = Math.max(0, Math.min(msec, mDuration));
        if (!pause) {
            play();
        } else {
            mState = 4;
            Integer firstFrame = mProperties.get(PROPERTY_FIRST_DISPLAY_VIDEO_FRAME);
            if (firstFrame != null && firstFrame == 1) mThread.execute(this::frame);
        }
        complete(mStreaming ? 6 : 5, 0, mPosition);
        return 0;
    }

    public int pause() {
        if (mState != 3) return NexErrorCode.INVALID_STATE.getIntegerCode();
        halt(4);
        complete(9, 0, mPosition);
        return 0;
    }

    public int resume() {
        if (mState != 4) return NexErrorCode.INVALID_STATE.getIntegerCode();
        play();
        complete(10, 0, mPosition);
        return 0;
    }

    public int stop() {
        if (mState < 3) return NexErrorCode.INVALID_STATE.getIntegerCode();
        halt(2);
        mPosition = 0;
        complete(8, 0, 0);
        return 0;
    }

    public int seek(int msec) {
        if (mState < 3) return NexErrorCode.INVALID_STATE.getIntegerCode();
        mPosition = Math.max(0, Math.min(msec, mDuration));
        complete(11, 0, mPosition);
        return 0;
    }

    public int close() {
        if (mState < 2) return NexErrorCode.INVALID_STATE.getIntegerCode();
        halt(1);
        complete(7, 0, 0);
        return 0;
    }

    public void release() {
        if (mThread != null) mThread.shutdownNow();
        mState = 0;
    }

    private void play() {
        mState = 3;
        mPlayback = mThread.scheduleAtFixedRate(this::tick, TICK, TICK, TimeUnit.MILLISECONDS);
    }

    private void halt(int state) {
        mState = state;
        if (mPlayback != null) mPlayback.cancel(false);
    }

    private void frame() {
        if (mView == null || mWidth == 0) return;
        mView.onFrame(mWidth, mHeight, !mFirstFrameShown);
        mFirstFrameShown = true;
    }

    private void tick() {
        if (mState != 3) return;
        int from = mPosition;
        mPosition = Math.min(from + TICK, mDuration);
        frame();
        mListener.onTime(this, mPosition);
        for (int i = 0; mTextID != -2 && i < mCaptions.size(); i++) {
            int start = mCaptions.get(i).getCaptionTime()[0];
            if (start >= from && start < mPosition) mListener.onTextRenderRender(this, i, mCaptions.get(i));
        }
        if (mPosition >= mDuration) {
            halt(2);
            mPosition = 0;
            mListener.onEndOfContent(this);
        }
    }

    /** Ids: -2 switches the stream off, -1 keeps it (or switches it on), others pick that stream. */
    public int setMediaStream(int audioID, int textID, int videoID, int videoSmilID) {
        if (mState < 2) return NexErrorCode.INVALID_STATE.getIntegerCode();
        int audio = pick(audioID, mAudioID, 0), text = pick(textID, mTextID, 2), video = pick(videoID, mVideoID, 1);
        boolean valid = audio != Integer.MIN_VALUE && text != Integer.MIN_VALUE && video != Integer.MIN_VALUE;
        if (valid) {
            mAudioID = audio;
            mTextID = text;
            mVideoID = video;
        }
        complete(49, valid ? 0 : NexErrorCode.INVALID_PARAMETER.getIntegerCode(), 0);
        return 0;
    }

    private int pick(int wanted, int current, int type) {
        if (wanted == -2) return -2;
        if (wanted == -1) return current == -2 ? first(type) : current;
        return stream(wanted, type) == null ? Integer.MIN_VALUE : wanted;
    }

    public int changeSubtitlePath(String path) {
        return subtitle(() -> read(path));
    }

    public int changeSubtitleFD(AssetFileDescriptor afd) {
        return subtitle(() -> read(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()));
    }

    private int subtitle(Source source) {
        if (mState < 2) return NexErrorCode.INVALID_STATE.getIntegerCode();
        NexErrorCode result = NexErrorCode.NONE;
        try {
            mCaptions = captions(new JSONObject(new String(source.read(), StandardCharsets.UTF_8)));
        } catch (Failure f) {
            result = f.code;
        } catch (JSONException e) {
            result = NexErrorCode.UNSUPPORTED_CONTENT;
        }
        complete(15, result.getIntegerCode(), 0);
        return 0;
    }

    /** Applies a target bandwidth for NexABRController. */
    NexErrorCode selectTrack(int bandWidth) {
        NexStreamInformation video = mState < 2 ? null : stream(mVideoID, 1);
        if (video == null) return NexErrorCode.INVALID_STATE;
        int best = -1, lowest = -1;
        for (NexTrackInformation t : video.mArrTrackInformation) {
            if (!t.playable()) continue;
            if (t.mBandWidth <= bandWidth && t.mBandWidth > best) best = t.mBandWidth;
            if (lowest < 0 || t.mBandWidth < lowest) lowest = t.mBandWidth;
        }
        if (lowest < 0) return NexErrorCode.INVALID_PARAMETER;
        mBandWidth = best >= 0 ? best : lowest;
        mThread.execute(() -> mListener.onStatusReport(this, 9, 0));
        return NexErrorCode.NONE;
    }

    public NexContentInformation getContentInfo() {
        if (mState < 2) return null;
        NexContentInformation info = new NexContentInformation();
        info.mMediaType = (first(0) != -1 ? 1 : 0) | (first(1) != -1 ? 2 : 0);
        info.mVideoWidth = mWidth;
        info.mVideoHeight = mHeight;
        info.mVideoBitRate = mBandWidth;
        info.mStreamNum = mStreams.length;
        info.mArrStreamInformation = mStreams;
        info.mCurrAudioStreamID = mAudioID;
        info.mCurrVideoStreamID = mVideoID;
        info.mCurrTextStreamID = mTextID;
        return info;
    }

    public int getContentInfoInt(int index) {
        NexContentInformation info = getContentInfo();
        if (info == null || index < 0 || index > 4) return 0;
        int[] values = {info.mMediaType, mDuration, mWidth, mHeight, mBandWidth};
        return values[index];
    }

    /** mediaType 0 audio, 1 video. */
    public int getBufferInfo(int mediaType, int index) {
        NexContentInformation info = getContentInfo();
        if (info == null || index != 6 || (info.mMediaType & (mediaType == 1 ? 2 : 1)) == 0) return 0;
        return mDuration - mPosition;
    }
}
