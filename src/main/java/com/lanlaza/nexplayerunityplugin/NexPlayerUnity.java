/*
 * Connects a Unity app to the NexPlayer engine on Android. It creates and initializes the engine,
 * opens local, asset or streamed content with optional DRM, copies decoded video into a
 * Unity-owned GL texture, and turns engine callbacks into events that Unity reads. Setup starts at
 * setTextureFromUnity, which stores the texture and viewport and calls setPlayer to build the
 * player, its AL factory, the ABR controller, the video view and the SurfaceTexture. Opens run on
 * a single-thread executor, and engine callbacks append NexPlayerAsyncEvent objects to eventQueue,
 * which getAsyncCmdType and the getAsyncCmd* readers drain. Frames reach the Unity texture through
 * updateFrame, coordinated by syncObj and the mUpdateST flag, and shutDownPlayer tears everything
 * down so a later setup builds a fresh player.
 */
package com.lanlaza.nexplayerunityplugin;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.lanlaza.nexplayerengine.INexDRMLicenseListener;
import com.lanlaza.nexplayerengine.NexABRController;
import com.lanlaza.nexplayerengine.NexALFactory;
import com.lanlaza.nexplayerengine.NexClosedCaption;
import com.lanlaza.nexplayerengine.NexContentInformation;
import com.lanlaza.nexplayerengine.NexDateRangeData;
import com.lanlaza.nexplayerengine.NexID3TagInformation;
import com.lanlaza.nexplayerengine.NexLog;
import com.lanlaza.nexplayerengine.NexPictureTimingInfo;
import com.lanlaza.nexplayerengine.NexPlayer;
import com.lanlaza.nexplayerengine.NexPlayer.NexErrorCode;
import com.lanlaza.nexplayerengine.NexSessionData;
import com.lanlaza.nexplayerengine.NexSurfaceTextureBinder;
import com.lanlaza.nexplayerengine.NexVideoRenderer;
import com.lanlaza.nexplayerengine.NexVideoViewFactory;
import com.lanlaza.nexplayerengine.NexWVDRM;

import java.io.File;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

/**
 * NexPlayerUnity is communication interface of NexPlayerEngine
 * and through this class, unity application execute and control playback with NexPlayerEngine.
 *
 */
public class NexPlayerUnity implements NexPlayer.IListener, NexPlayer.IVideoRendererListener {

/**
 * Tag used by every NexLog call in this class.
 */
public static final String LOG_TAG = "NexPlayerUnity|Java";

    /**
     * Engine property id for enabling the media DRM.
     */
    private static final int NEXPLAYER_PROPERTY_ENABLE_MEDIA_DRM = 215;

    /**
     * Default view scale mode.
     */
    private static final int PLAYER_SCALE_MODE_STRETCH_TO_SCREEN = 3;

    /**
     * Engine property id for showing the first video frame, used by setThumbnail().
     */
    private static final int PLAYER_PROPERTY_FirstDisplayVideoFrame = 60;

    /**
     * Player property ids accepted by setPlayerProperty().
     */
    private static final int PLAYER_PROPERTY_StartNearestBW = 11;

    /**
     * The ids from StartNearestBW down to MaxBW are the option numbers setPlayerProperty accepts;
     * each maps there to one NexPlayer.NexProperty, except DRMLicenseTimeout, which sets the DRM
     * request timeout instead.
     */
    private static final int PLAYER_PROPERTY_TimestampDifferenceVDispWait = 9;

    private static final int PLAYER_PROPERTY_TimestampDifferenceVDispSkip = 10;

    private static final int PLAYER_PROPERTY_TrackdownVideoRatio = 8;

    private static final int PLAYER_PROPERTY_EnableTrackdown = 7;

    private static final int PLAYER_PROPERTY_ReBufferingDuration = 6;

    private static final int PLAYER_PROPERTY_InitialBufferingDuration = 5;

    private static final int PLAYER_PROPERTY_PreferBandwidth = 4;

    private static final int PLAYER_PROPERTY_PreferLanguage = 3;

    private static final int PLAYER_PROPERTY_AVSyncOffset = 2;

    /**
     * PLAYER_PROPERTY_DRMLicenseTimeout
     * The value is given in seconds.
     */
    private static final int PLAYER_PROPERTY_DRMLicenseTimeout = 12;

    /**
     * Bandwidth limit options 1 and 0, forwarded to MIN_BW and MAX_BW unchanged.
     */
    private static final int PLAYER_PROPERTY_MinBW = 1;

    private static final int PLAYER_PROPERTY_MaxBW = 0;

    /**
     * NexPlayerUnity behavior state enum.
     */
    private enum PLAYER_FLOW_STATE {
        /**
         * Player start play.
         */
        START_PLAY,
        /**
         * Player detect complete playback state.
         */
        BEGINNING_OF_COMPLETE,
        /**
         * Finsihed complete state processing.
         */
        END_OF_COMPLETE,
        /**
         * Player finish activity.
         */
        FINISH_ACTIVITY,
        /**
         * Player detect playback error.
         */
        BEGINNING_OF_ONERROR,
        /**
         * Finished error state processing.
         */
        END_OF_ONERROR
    }

    /**
     * Video View instance variable.
     */
    private NexVideoViewFactory.INexVideoView mVideoView = null;

    /**
     * NexPlayerUnity Activity instance variable
     */
    private Activity currentActivity;

    /**
     * NexPlayer instance variables.
     */
    protected NexPlayer mNexPlayer = null;

    /**
     * AlFactory for Unity instance variable.
     */
    private NexALFactory mNexALFactory = null;

    /**
     * NexWVDRM instance variable.
     */
    private NexWVDRM mNexWVDRM = null;

    /**
     * Result code of the last initialization
     */
    private int isCreated;

    /**
     * Queue of events polled by Unity.
     */
    private Queue<NexPlayerAsyncEvent> eventQueue = new ConcurrentLinkedQueue<NexPlayerAsyncEvent>();

    private NexPlayerAsyncEvent polledEvent; /*Event caught by getAsyncCmdType only*/

    /**
     * Object for synchronization
     */
    private final Object syncObj = new Object();
    /**
     * NexContentInformation instance viriable
     */
    private NexContentInformation mContentInfo = null;

    /**
     * ABR API
     */
    private NexABRController mABRController;

    /**
     * Per-content lists built by createStreamAndTrack when an open completes; they stay null
     * before that, so the index getters return their defaults until the first successful open.
     */
    private ArrayList<AudioStream> mAudioStreamList;
    /**
     * Holder created together with the lists; the getCurrentAudioStream* methods write the
     * engine's current values into it and read them back out.
     */
    private AudioStream mAudioStream;
    private ArrayList<Track> mTrackList;
    private Track mTrack;

    /**
     * ABR flag
     */
    private boolean isABREnabled = false;

    /**
     * Headers for license requests, filled by setWVDRMOptionalHeaders and handed to NexWVDRM in
     * setdrm; the default license listener also reads several keys from it to build the signature
     * and adds license-signature. closeInternal empties it.
     */
    private HashMap<String, String> optionalHeaders = new HashMap<>();

    /**
     * Audio Mute flag.
     * true: Audio Mute Set
     * false: Audio UnMute
     */
    private boolean mMute = false;


    /**
     * Current Audio Volume
     */
    private float mVolumeSize = 0;


    /**
     * Player Status Variables
     */
    private boolean mAutoPlay = false;                     // Auto playback flag
    /**
     * Read by setThumbnail when an open completes, so it must be set before the open to take
     * effect.
     */
    private boolean mShowFirstFrame;                       // Show first frame flag

    /**
     * Flow state: openPlayer and openFD reset it to START_PLAY, onError moves it to
     * BEGINNING_OF_ONERROR and, for engine states 1 and 2, on to END_OF_ONERROR. startPlayer
     * refuses both error states and removeDRMCache runs only in START_PLAY.
     */
    private PLAYER_FLOW_STATE mPlayerState = PLAYER_FLOW_STATE.START_PLAY;

    /**
     * Decoded video size reported by the video view; the aspect-keeping scale modes in
     * setTransformMatrix divide by these, so their results depend on onVideoSizeChanged or
     * onFirstVideoRenderCreate having run.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    /**
     * Size of the Unity texture, set by setTextureFromUnity and updateTextureFromUnity and passed
     * to copyFrameToTexture in updateFrame.
     */
    private int mViewPortWidth = 0;
    private int mViewPortHeight = 0;

    /**
     * Engine log level from Unity; it stays -1 until setTextureFromUnity, and setPlayer turns any
     * value of 0 or less into -1 before handing it to the engine.
     */
    private int mLogLevel = -1;                        // loc level
    private String mCurrentPath = null;                    // media path to be player
    /**
     * Stored by setSubtitlePath and applied when an open completes; an asset descriptor in
     * mAssetSubtitleDescriptor takes precedence over this path.
     */
    private String mSubtitlePath = null;
    private AssetFileDescriptor mAssetSubtitleDescriptor = null;
    private String mDownloadSubtitlePath = null;

    /**
     * Latest caption from onTextRenderRender, overwritten by each new caption and read back
     * through the getCurrentSubtitle* getters.
     */
    private byte[] mCurrentSubtitleData;
    private int mCurrentSubtitleStartTime = 0;
    private int mCurrentSubtitleEndTime = 0;
    private int mCurrentSubtitleRemoveTime = 0;
    private int mCurrentSubtitleEncodingType = 0;

    /**
     * License file passed to the player in setPlayer before init; when null the call is skipped.
     */
    private String mLicenseFilePath = null;
    /**
     * Key server for DRM; a non-empty value given to setKeyServerUri also sets mIsDRMContent,
     * which makes openPlayer and openFD run setdrm before opening.
     */
    private String mKeyServer = null;

    private boolean mIsDRMContent = false;

    /**
     * Raised under syncObj by the SurfaceTexture frame listener and by setOutPlayPosition, and
     * lowered by updateFrame after a copy, so several frames arriving between two updateFrame
     * calls lead to a single copy.
     */
    private boolean mUpdateST = false;
    /**
     * Timestamp of the last latched frame; updateFrame only compares against it to log a repeated
     * frame.
     */
    private long lastSurfaceTexTimeStamp = 0;

    /*
     * Transform matrices for NexTextureProgram
     */
    private float[] mTransMatrix = new float[16];
    /**
     * Texture-coordinate matrix read from the SurfaceTexture on each copy, while mTransMatrix
     * holds the scale and offset built by setTransformMatrix; both go to copyFrameToTexture.
     */
    private float[] texMatrix = new float[16];

    /**
     * View ScaleMode parameters
     */
    private int mScaleMode = PLAYER_SCALE_MODE_STRETCH_TO_SCREEN;

    /**
     * Owns the GL side: the texture and SurfaceTexture the video is rendered into, and the copy
     * into Unity's texture. shutDownPlayer sets it to null and setTextureFromUnity recreates it.
     */
    private NexTextureProgram mTextureProgram;
    private SurfaceTexture mSurfaceTexture;

    /**
     * Optional custom license listener; when null, setdrm installs its own listener that signs the
     * request. closeInternal resets it to null.
     */
    private INexDRMLicenseListener mLicenseRequestListener = null;
    /**
     * Secret added into the signature string; the default license listener signs only when this is
     * non-null.
     */
    private String mAlticastSecret = null;

    /**
     * Chooses the checkFlag given to initDRMManager: 3 when true, 0 when false.
     */
    private boolean mUseLicenseCache = false;
    /**
     * License and key wait timeout in milliseconds, applied to each new NexWVDRM in setdrm; option
     * 12 of setPlayerProperty replaces it with its value in seconds times 1000.
     */
    private int mLicenseRequestTimeout = 30000;

    /**
     * One worker thread runs the open tasks, so opens from openPlayer and openFD run one after
     * another, in submission order, away from the calling thread.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();


    /**
     * Constructor
     */
    public NexPlayerUnity() {
        NexLog.d(LOG_TAG, "new NexPlayerUnity");

        // Identity until a size is known, so a frame copied before any setTransformMatrix call is
        // drawn without scaling or offset.
        Matrix.setIdentityM(mTransMatrix, 0);
        // Created here and again in setTextureFromUnity, because shutDownPlayer sets it to null.
        mTextureProgram = new NexTextureProgram();
    }

    /**
     * Builds mTransMatrix, a scale plus translation placing the video rectangle inside a
     * videoWidth by videoHeight target in GL clip space (-1..1). Each mode computes a destination
     * rectangle in pixels, then converts it to a scale (destination size over target size) and an
     * offset. Example, mode 2 with a 1600x900 video in an 800x800 target: ratio = min(0.5, 0.889)
     * = 0.5, destination 800x450, top = 175; scale_y = 0.5625, off_y = 0.4375, translation y = 1 -
     * 0.5625 - 0.4375 = 0, so the picture is centred with bars above and below.
     */
    private void setTransformMatrix(int videoWidth, int videoHeight) {
        int dst_left, dst_top;
        int dst_width, dst_height;

        // Mode 1 keeps the video at its own pixel size, centred; a video larger than the target
        // gets a negative left or top and overflows the target on both sides.
        if (mScaleMode == 1 /* Original */) {
            dst_width = mVideoWidth;
            dst_height = mVideoHeight;
            dst_left = (videoWidth - dst_width) / 2;
            dst_top = (videoHeight - dst_height) / 2;
        }
        else if (mScaleMode == 2 /* Fit to Sreen */) {
            // Largest uniform scale that still fits both dimensions, so one side fills the target
            // and the other is padded equally on both ends.
            float ratio = Math.min((float) videoWidth / mVideoWidth, (float) videoHeight / mVideoHeight);
            dst_width = (int)(mVideoWidth * ratio);
            dst_height = (int)(mVideoHeight * ratio);
            dst_left = (videoWidth - dst_width) / 2;
            dst_top = (videoHeight - dst_height) / 2;
        }
        else if (mScaleMode == PLAYER_SCALE_MODE_STRETCH_TO_SCREEN) {
            dst_width = videoWidth;
            dst_height = videoHeight;
            dst_left = 0;
            dst_top = 0;
        }
        else if (mScaleMode == 4 /* Fit Vertically */) {
            // Mode 4 matches heights; a video wider than the target overflows left and right, and
            // the negative left offset keeps that overflow even on both sides.
            float ratio = (float) videoHeight / mVideoHeight;
            dst_width = (int)(mVideoWidth * ratio);
            dst_height = videoHeight;
            dst_left = (videoWidth - dst_width) / 2;
            dst_top = 0;
        }
        else if (mScaleMode == 5 /* Fit Horizontally*/) {
            float ratio = (float) videoWidth / mVideoWidth;
            dst_width = videoWidth;
            dst_height = (int)(mVideoHeight * ratio);
            dst_left = 0;
            dst_top = (videoHeight - dst_height) / 2;
        }
        else if (mScaleMode == 6 /* Test */) {
            dst_width =  videoHeight /2;
            dst_height = dst_width;
            dst_left = (videoWidth - dst_width) / 2;
            dst_top = (videoHeight - dst_width) / 2;
        }
        else { /* Unknown Scale Mode */
            // Any other mode gives a zero scale, so the picture collapses to nothing.
            dst_width = 0;
            dst_height = 0;
            dst_left = 0;
            dst_top = 0;
        }

        // Pixel offsets become clip-space units: the full width spans 2 units, hence 2 times left
        // divided by width.
        float dst_off_x = 2f * dst_left / videoWidth;
        float dst_off_y = 2f * dst_top / videoHeight;

        float dst_scale_x = (float)dst_width / (float)videoWidth;
        float dst_scale_y = (float)dst_height / (float)videoHeight;

        mTransMatrix[0] = dst_scale_x;
        mTransMatrix[5] = dst_scale_y;
        mTransMatrix[10] = 1f;
        // Column-major translation. For a -1..1 quad, the scaled left edge lands at -1 + off_x and
        // the top at 1 - off_y; y is mirrored because pixel top counts downward while clip y
        // points up. For stretch, scale 1 and offsets 0 give 1 + 0 - 1 = 0 and 1 - 1 - 0 = 0, i.e.
        // no translation.
        mTransMatrix[12] = dst_scale_x + dst_off_x - 1f;
        mTransMatrix[13] = 1f - dst_scale_y - dst_off_y;
        mTransMatrix[15] = 1f;
    }

    /**
     * Takes effect at the next setTransformMatrix call, which happens on setOutPlayPosition, on a
     * texture update from Unity or on a video size change.
     */
    public void setScaleMode(int scaleMode) {
        mScaleMode = scaleMode;
    }

    /**
     * Recomputes the matrix for a new target size; in engine state 4, the state resumePlayer
     * resumes from, it also forces a copy so the held frame is redrawn with the new placement
     * without waiting for a new frame. The forced copy happens only where a GL context is current,
     * as updateFrame requires.
     */
    public void setOutPlayPosition(int videoWidth, int videoHeight) {
        setTransformMatrix(videoWidth, videoHeight);

        if (mNexPlayer != null && mNexPlayer.getState() == 4) {
            synchronized (syncObj) {
                mUpdateST = true;
                updateFrame();
            }
        }
    }

    public void pausePlayer() {
        NexLog.d(LOG_TAG, "pausePlayer");

        // syncObj covers only the posting; the runnable runs later on the UI thread without the
        // lock, so it rechecks the player and its state there, since either may have changed by
        // then.
        synchronized (syncObj) {

            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                NexLog.d(LOG_TAG, "pausePlay called");

                // pause is sent only from state 3; calls in any other state are dropped without a
                // message to Unity.
                if (mNexPlayer != null && mNexPlayer.getState() == 3) {
                    mNexPlayer.pause();
                }
                }
            });
        }
    }

    public void resumePlayer() {
        NexLog.d(LOG_TAG, "resumePlayer");
        synchronized (syncObj) {

            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                NexLog.d(LOG_TAG, "resumePlay called");

                // resume is sent only from state 4; other states ignore the call.
                if (mNexPlayer != null && mNexPlayer.getState() == 4) {
                    mNexPlayer.resume();
                }
                }

            });
        }
    }

    /**
     * Has no effect after shutDownPlayer has cleared the program, until setTextureFromUnity
     * creates a new one.
     */
    public void setOpenGLVersion(boolean isOpenGL3) {
        if (mTextureProgram != null) {
            mTextureProgram.setOpenGL3(isOpenGL3);
        }
    }

    /**
     * Must be called after setPlayer, because mNexPlayer is used directly. When enabled, value
     * sets both the initial and the re-buffering duration, alongside live view option 3 and
     * partial prefetch 1; passing false sets nothing and leaves earlier values in place.
     */
    public void setLowLatency( boolean isLowLatency, int value){
        if (isLowLatency){
            mNexPlayer.setProperty(NexPlayer.NexProperty.LIVE_VIEW_OPTION, 3);
            mNexPlayer.setProperty(NexPlayer.NexProperty.INITIAL_BUFFERING_DURATION, value);
            mNexPlayer.setProperty(NexPlayer.NexProperty.RE_BUFFERING_DURATION, value);
            mNexPlayer.setProperty(NexPlayer.NexProperty.PARTIAL_PREFETCH, 1);
        }
        NexLog.d(LOG_TAG, "set LowLatency : " + isLowLatency + " value : "+ value);
    }

    /**
     * Stores a "key,value" pair as optional header field sent with license requests.
     */
    public void setWVDRMOptionalHeaders(String argument) {
        // Expects "key,value": for example "license-pid,42" stores license-pid with value 42. Only
        // the first two comma pieces are used, a repeated key replaces the earlier value, and
        // input without a comma fails on split[1] with an ArrayIndexOutOfBoundsException.
        String[] split = argument.split(",");
        optionalHeaders.put(split[0], split[1]);
    }

    /**
     * Set player volume
     *
     * @param value : volume value, clamped to 0.0 ~ 1.0.
     */
    public void setVolume(float value) {
        // The raw value is stored; clamping happens in setVolumeSize, and only once a player
        // exists.
        mVolumeSize = value;
        setVolumeSize();
    }

    /**
     * Set player audio mute
     *
     * @param bMute : Mute enable/disable flag. true: Mute enabled, false : Mute disabled
     */
    public void setMute(boolean bMute) {
        mMute = bMute;
        setVolumeSize();
    }

    /**
     * Sete player volume
     */
    private void setVolumeSize() {
        // Applies mute and volume together: mute sends 0 without touching mVolumeSize, so unmuting
        // restores the last volume. Example: setVolume(1.5) clamps the stored value to 1.0 here
        // and keeps 1.0. setPlayer does not call this, so values set before the player existed
        // reach the engine only at the next setVolume or setMute.
        if (mNexPlayer != null) {
            if (mMute) {
                mNexPlayer.setVolume(0);
            } else {
                if (mVolumeSize > 1.0) {
                    mVolumeSize = 1.0f;
                } else if (mVolumeSize < 0.0) {
                    mVolumeSize = 0.0f;
                }
                mNexPlayer.setVolume(mVolumeSize);
            }
        }
    }

    /**
     * Set auto playback flag
     *
     * @param autoPlayback : Auto play back flag.
     */
    public void setAutoPlayback(boolean autoPlayback) {
        // Read when an open completes, where start receives !mAutoPlay, so it must be set before
        // opening.
        mAutoPlay = autoPlayback;
    }

    public void setFirstFrame(boolean firstFrame) {
        mShowFirstFrame = firstFrame;
    }


    /**
     * Get player status
     */
    public int getPlayerStatus() {
        // 0 when no player exists, otherwise the engine's own state number.
        int ret = 0;
        if (mNexPlayer != null) {
            ret = mNexPlayer.getState();
            NexLog.d(LOG_TAG, "getPlayerStatus" + ret);
        }
        return ret;
    }

    /**
     * Close NexPlayerUnity instance
     */
    private void closeInternal() {
        // Closes the opened content but keeps the player instance. Headers are cleared, close runs
        // only above state 1, the DRM manager is released after the close and dropped so the next
        // DRM open creates a new one, and pending events and a custom license listener are
        // discarded. An exception from close is logged and the queue is still cleared.
        NexLog.d(LOG_TAG, "closePlayer called");
        if (optionalHeaders != null) {

            optionalHeaders.clear();
        }
        try {
            if (mNexPlayer != null && mNexPlayer.getState() > 1) {


                mNexPlayer.close();


                if (mNexWVDRM != null) {
                    NexLog.d(LOG_TAG, "DRM module is released");
                    mNexWVDRM.releaseDRMManager();
                    mNexWVDRM = null;
                }
            }
        } catch (Exception e) {
            NexLog.e(LOG_TAG, "Exception occurred when player is close : " + e.getMessage());
        }
        if (eventQueue != null) {
            eventQueue.clear();
        }

        if (mLicenseRequestListener != null) {
            mLicenseRequestListener = null;
        }
    }

    /**
     * Used by shutDownPlayer and by onError for state 2; without a player it does nothing.
     */
    private void closePlayer() {
        NexLog.d(LOG_TAG, "closePlayer");
        if (mNexPlayer != null) {
            closeInternal();
        }
    }

    /**
     * Stop Player.
     */
    public void stopPlayer() {
        NexLog.d(LOG_TAG, "stopPlayer");
        synchronized (syncObj) {

            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                NexLog.d(LOG_TAG, "stopPlay called.");

                // stop is sent only above state 2, which includes states 3 and 4 used by
                // pausePlayer and resumePlayer.
                if (mNexPlayer != null && mNexPlayer.getState() > 2) {
                    mNexPlayer.stop();
                }
                }
            });

        }
    }

    /**
     * Support seek function. time unit : ms
     *
     * @param msec : seek time. unit is ms.
     */
    public void seekPlayer(final int msec) {
        NexLog.d(LOG_TAG, "seekPlayer");
        synchronized (syncObj) {

            // msec is captured as final so the UI-thread runnable seeks to the position requested
            // at call time; the seek is ignored in state 2 or below.
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                NexLog.d(LOG_TAG, "seekPlayer called.");

                if (mNexPlayer != null && mNexPlayer.getState() > 2) {
                    mNexPlayer.seek(msec);
                }
                }
            });
        }
    }

    /**
     * Set Engine Log Level and enable app debug logs.
     * 0 disables the engine log, 1, 2, 4 and 8 are passed to the engine,
     * any other value falls back to 1.
     */
    public void setLogLevel(int value) {
        NexLog.d(LOG_TAG, "setLogLevel : " + value);
        // Negative values and a missing player change nothing. Any accepted value, 0 included,
        // sets NexLog.Debug, while setDebugLogs runs only for 1, 2, 4 and 8; for example 3 takes
        // the default branch and sets engine level 1.
        if (value > -1) {
            if (mNexPlayer != null) {
                switch (value) {
                    case 0:
                        if (mNexPlayer != null) {
                            mNexPlayer.setProperty(NexPlayer.NexProperty.LOG_LEVEL, 0);
                        }
                        break;
                    case 1:
                    case 2:
                    case 4:
                    case 8: {
                        mNexPlayer.setProperty(NexPlayer.NexProperty.LOG_LEVEL, value);
                        mNexPlayer.setDebugLogs(5, -1, 11);
                    }
                    break;
                    default:
                        mNexPlayer.setProperty(NexPlayer.NexProperty.LOG_LEVEL, 1);
                        break;
                }
                NexLog.Debug = true;
            }

        }

    }

    public int setPlayerProperty(int option, int value) {

        // Returns -1 only when no player exists; an unknown option is logged and still returns 0.
        if (mNexPlayer == null) {
            NexLog.d(LOG_TAG, "mNexPlayer null - cannot set property");
            return -1;
        }

        NexLog.d(LOG_TAG, "setProperty  called");

        switch (option) {
            case PLAYER_PROPERTY_MaxBW:
                mNexPlayer.setProperty(NexPlayer.NexProperty.MAX_BW, value);
                break;

            case PLAYER_PROPERTY_MinBW:
                mNexPlayer.setProperty(NexPlayer.NexProperty.MIN_BW, value);
                break;

            case PLAYER_PROPERTY_AVSyncOffset:
                mNexPlayer.setProperty(NexPlayer.NexProperty.AV_SYNC_OFFSET, value);
                break;
            case PLAYER_PROPERTY_PreferLanguage:
                mNexPlayer.setProperty(NexPlayer.NexProperty.PREFER_LANGUAGE_AUDIO, value);
                break;

            case PLAYER_PROPERTY_PreferBandwidth:
                mNexPlayer.setProperty(NexPlayer.NexProperty.PREFER_BANDWIDTH, value);
                break;

            case PLAYER_PROPERTY_InitialBufferingDuration:
                mNexPlayer.setProperty(NexPlayer.NexProperty.INITIAL_BUFFERING_DURATION, value);
                break;

            case PLAYER_PROPERTY_ReBufferingDuration:
                mNexPlayer.setProperty(NexPlayer.NexProperty.RE_BUFFERING_DURATION, value);
                break;

            case PLAYER_PROPERTY_EnableTrackdown:
                mNexPlayer.setProperty(NexPlayer.NexProperty.ENABLE_TRACKDOWN, value);
                break;

            case PLAYER_PROPERTY_TrackdownVideoRatio:
                mNexPlayer.setProperty(NexPlayer.NexProperty.TRACKDOWN_VIDEO_RATIO, value);
                break;

            case PLAYER_PROPERTY_TimestampDifferenceVDispWait:
                mNexPlayer.setProperty(NexPlayer.NexProperty.TIMESTAMP_DIFFERENCE_VDISP_WAIT, value);
                break;

            case PLAYER_PROPERTY_TimestampDifferenceVDispSkip:
                mNexPlayer.setProperty(NexPlayer.NexProperty.TIMESTAMP_DIFFERENCE_VDISP_SKIP, value);
                break;


            case PLAYER_PROPERTY_StartNearestBW:
                mNexPlayer.setProperty(NexPlayer.NexProperty.START_NEARESTBW, value);
                break;

            case PLAYER_PROPERTY_DRMLicenseTimeout:

                if (optionalHeaders != null) {

                    optionalHeaders.clear();
                }
                // Seconds to milliseconds, e.g. 30 becomes 30000. Without a DRM module the value
                // is kept for setdrm, which applies it to the next module it creates.
                mLicenseRequestTimeout = value * 1000;
                if (mNexWVDRM != null) {
                    mNexWVDRM.setLicenseRequestTimeout(mLicenseRequestTimeout);
                }
                break;

            default:
                NexLog.d(LOG_TAG, "setProperty | property not found");
                break;
        }

        return 0;
    }

    /**
     * enable ABR API
     *
     * @param setABR true to let the engine control the bandwidth
     */
    public void enableABRAPI(boolean setABR) {
        NexLog.d(LOG_TAG, "enableABRAPI");
        // The controller is created only on the first call, bound to the player that exists at
        // that moment. Later calls only toggle ABR, until shutDownPlayer drops it.
        if (mABRController == null) {
            mABRController = new NexABRController(mNexPlayer);
            mABRController.setIABREventListener(new NexABRController.IABREventListener() {
                @Override
                public void onMinMaxBandWidthChanged(NexErrorCode rst, int minBW, int maxBW) {
                    NexLog.d(LOG_TAG, "onMinMaxBandWidthChanged (Result : " + rst + ", Min : " + minBW + ",  Max : " + maxBW + ")");
                }

                @Override
                public void onTargetBandWidthChanged(NexErrorCode rst, int minBW, int maxBW) {
                    NexLog.d(LOG_TAG, "onTargetBandwidthChanged (Result : " + rst + ", Min : " + minBW + ",  Max : " + maxBW + ")");
                }
            });
        }
        // isABREnabled also gates setTrack: a manual target bandwidth is applied only while engine
        // ABR is off.
        isABREnabled = setABR;
        mABRController.setABREnabled(setABR);
    }

    public void setTrack(final int bitrate) {

        synchronized (syncObj) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Manual bitrate selection needs the controller and is ignored while ABR is
                    // on; the request uses the default segment option and the MATCH target option,
                    // and its result is only logged.
                    if (mABRController == null || isABREnabled)
                        return;

                    NexLog.d(LOG_TAG, "onTargetBandWidthUpdated setTargetBandWidth result : "
                            + mABRController.setTargetBandWidth(bitrate, NexABRController.SegmentOption.DEFAULT, NexABRController.TargetOption.MATCH));
                }
            });
        }
    }

    /**
     * 0 before the first successful open. Valid indexes for the getTrack* methods run from 0 to
     * count - 1; an index outside that range throws from ArrayList.get.
     */
    public int getTrackCount() {
        int count = 0;
        if ( mTrackList != null && mTrackList.size() >0) {
            count = mTrackList.size();
        }
        return count;
    }

    public int getTrackID(int trackIndex) {
        NexLog.d(LOG_TAG, "ID index : " + trackIndex);
        int id = 0;
        if ( mTrackList != null) {
            id = mTrackList.get(trackIndex).getId();
        }
        NexLog.d(LOG_TAG, "java getTrackID : " + id);
        return id;
    }

    public int getTrackBitrate(int trackIndex) {
        NexLog.d(LOG_TAG, "ID index : " + trackIndex);
        int bitrate = 0;
        if ( mTrackList != null) {
            bitrate = mTrackList.get(trackIndex).getBitrate();
        }
        NexLog.d(LOG_TAG, "java getTrackBitrate : " + bitrate);
        return bitrate;
    }

    public int getTrackWidth(int trackIndex) {
        NexLog.d(LOG_TAG, "ID index : " + trackIndex);
        int width = 0;
        if ( mTrackList != null) {
            width = mTrackList.get(trackIndex).getWidth();
        }
        NexLog.d(LOG_TAG, "java getTrackWidth : " + width);
        return width;
    }

    public int getTrackHeight(int trackIndex) {
        NexLog.d(LOG_TAG, "ID index : " + trackIndex);
        int height = 0;
        if ( mTrackList != null) {
            height = mTrackList.get(trackIndex).getHeight();
        }
        NexLog.d(LOG_TAG, "java getTrackHeight : " + height);
        return height;
    }

    public int getCurrentAudioStreamID() {
        int id = 0;
        // Asks StreamHelper for the current stream on every call, stores it in mAudioStream and
        // returns the stored value; before an open completes there is no holder or content info
        // and 0 is returned.
        if (mAudioStream != null && mContentInfo != null) {
            id = StreamHelper.getAudioStreamID(mContentInfo);
            mAudioStream.setId(id);
            id = mAudioStream.getId();
        }
        NexLog.d(LOG_TAG, "java getCurrentAudioStreamID : " + id);
        return id;
    }

    public String getCurrentAudioStreamName() {
        String name = "UnknownName";

        // Same pattern as getCurrentAudioStreamID, with "UnknownName" before an open completes.
        if (mAudioStream != null && mContentInfo != null) {
            name = StreamHelper.getAudioStreamName(mContentInfo);
            mAudioStream.setName(name);
            name = mAudioStream.getName();
        }

        NexLog.d(LOG_TAG, "java getCurrentAudioStreamName : " + name);
        return name;
    }

    public String getCurrentAudioStreamLanguage() {
        String language = "unKnownLanguage";
        if (mAudioStream != null && mContentInfo != null) {
            language = StreamHelper.getAudioStreamLanguage(mContentInfo);
            mAudioStream.setLanguageType(language);
            language = mAudioStream.getLanguageType();
        }
        NexLog.d(LOG_TAG, "java getCurrentAudioStreamLanguage : " + language);
        return language;
    }

    public int getAudioStreamCount() {
        int count = 0;
        // 0 before the first successful open; indexes for the getAudioStream* methods run from 0
        // to count - 1, and ArrayList.get throws outside that range.
        if ( mAudioStreamList != null && mAudioStreamList.size() >0 ) {
            count = mAudioStreamList.size();
        }
        return count;
    }

    public int getAudioStreamID(int streamIndex) {
        NexLog.d(LOG_TAG, "ID index : " + streamIndex);
        int id = 0;
        if ( mAudioStreamList != null) {
            id = mAudioStreamList.get(streamIndex).getId();
        }
        return id;
    }

    public String getAudioStreamName(int streamIndex) {
        String name = "UnknownName";
        if ( mAudioStreamList != null) {
            name = mAudioStreamList.get(streamIndex).getName();
        }
        NexLog.d(LOG_TAG, "java getAudioStreamName : " + name);
        return name;
    }

    public String getAudioStreamLanguage(int streamIndex) {
        String language = "UnknownLanguage";
        if ( mAudioStreamList != null) {
            language = mAudioStreamList.get(streamIndex).getLanguageType();
        }
        NexLog.d(LOG_TAG, "java getAudioStreamLanguage : " + language);
        return language;
    }

    /**
     * Set UnityPlayer's GL context
     */
    @Keep
    public int setTextureFromUnity(final int extTextureId, int viewPortWidth, int viewPortHeight, int logLevel) {
        // Entry point from Unity with the texture to draw into. It resets the pending new texture
        // id to 0, stores viewport and log level, builds the matrix for the viewport, then builds
        // the player; the returned code is setPlayer's, 0 on success or when a player already
        // exists.
        if (mTextureProgram == null) {
            mTextureProgram = new NexTextureProgram();
        }
        mTextureProgram.setTextureId(extTextureId);
        mTextureProgram.setTextureNewId(0);
        mViewPortWidth = viewPortWidth;
        mViewPortHeight = viewPortHeight;
        mLogLevel = logLevel;
        NexLog.d(LOG_TAG, "setTextureFromUnity : " + viewPortWidth + "," + viewPortHeight);
        setTransformMatrix(mViewPortWidth, mViewPortHeight);
        return setPlayer();
    }

    /**
     * Switches to a new Unity texture and size without rebuilding the player; it needs
     * mTextureProgram, so it must follow setTextureFromUnity and cannot follow shutDownPlayer.
     */
    public void updateTextureFromUnity(int extTextureId, int viewPortWidth, int viewPortHeight) {
        mTextureProgram.setTextureNewId(extTextureId);
        mViewPortWidth = viewPortWidth;
        mViewPortHeight = viewPortHeight;
        NexLog.d(LOG_TAG, "updateTextureFromUnity : "  + viewPortWidth + "," + viewPortHeight);
        setTransformMatrix(mViewPortWidth, mViewPortHeight);
    }

    public int getContentInfoInt(int infoType) {
        NexLog.d(LOG_TAG, "getContentInfoInt. index:" + infoType);
        // -1 until the engine reports that it is initialized.
        int value = -1;

        if (mNexPlayer != null && mNexPlayer.isInitialized())
        {
            synchronized (syncObj) {

                value = mNexPlayer.getContentInfoInt(infoType);
                NexLog.d(LOG_TAG, "getContentInfoInt. value : " + value);
            }
        }
        return value;
    }
    public int getBufferInfo() {
        NexLog.d(LOG_TAG, "getBufferInfo");
        // Asks for buffer info of media type 1 when the content's media type is 2 and of type 0
        // otherwise; without content info it returns 0.
        int value = 0;
        if (mNexPlayer != null && mNexPlayer.getContentInfo() !=null)
                {
            synchronized (syncObj) {
                int contentMediaType = mNexPlayer.getContentInfo().mMediaType;
                int mediaType = 0;
                if (contentMediaType == 2)
                    mediaType = 1;
                value = mNexPlayer.getBufferInfo(mediaType, 6);
                NexLog.d(LOG_TAG, "getBufferInfo. value : " + value);
            }
        }
        return value;
    }
    /**
     * Only stored; the default license listener made in setdrm reads it, so it must be set before
     * opening DRM content.
     */
    public void setSecretValueForSignature(String secretValue) {
        mAlticastSecret = secretValue;
    }

    /**
     * Read by setdrm, so it must be set before the open it should affect.
     */
    public void setmUseLicenseCache(boolean isUseLicenseCache) {
        this.mUseLicenseCache = isUseLicenseCache;
    }

    /**
     * Read in setPlayer before init, so it must be set before setTextureFromUnity.
     */
    public void setmLicenseFilePath(String licenseFilePath) {
        this.mLicenseFilePath = licenseFilePath;
    }



    /**
     * NexPlayerUnity initialize
     */
    public int setPlayer() {
        int result = 0;
        Activity unityActivity;
        try {
            // UnityPlayer is found by reflection; currentActivity is a static field, so the object
            // given to Field.get is ignored. A missing class or field yields PLAYER_ERROR_INIT.
            Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
            Field activityfield = classtype.getField("currentActivity");

            // All three objects exist together only after a complete setup and are cleared by
            // shutDownPlayer, so a repeat call returns 0 without rebuilding.
            if (mNexALFactory != null && mNexPlayer != null && mSurfaceTexture != null) {
                NexLog.d(LOG_TAG, "shutdown was not called. player was created already");
                return result;
            }

            unityActivity = (Activity) activityfield.get(this);
            result = setPlayer(unityActivity);

            if (result != 0) {
                NexLog.d(LOG_TAG, "Something wrong with initialization : " + Integer.toHexString(result));
            }
        } catch (ClassNotFoundException e) {
            result = NexErrorCode.PLAYER_ERROR_INIT.getIntegerCode();
            NexLog.d(LOG_TAG, "ClassNotFoundException");
        } catch (IllegalAccessException e) {
            result = NexErrorCode.PLAYER_ERROR_INIT.getIntegerCode();
            NexLog.d(LOG_TAG, "IllegalAccessException");
        } catch (NoSuchFieldException e) {
            result = NexErrorCode.PLAYER_ERROR_INIT.getIntegerCode();
            NexLog.d(LOG_TAG, "NoSuchFieldException");
        }

        return result;
    }



    /**
     * NexPlayerUnity initialize
     * Instance creation, player initialization and video view setup
     */
    private int setPlayer(Activity _activity) {

        // Local copy so the stored level is left as is: values above 0 enable NexLog.Debug and
        // reach the AL factory and engine unchanged, anything else becomes -1.
        int LogSettings = mLogLevel;

        NexLog.d(LOG_TAG, "setPlayer with activity ");

        currentActivity = _activity;
        isCreated = 0;
        NexLog.Debug = false;
        // Create NexVideoView
        if (mVideoView == null) {
            // The view survives shutDownPlayer and is reused; its SurfaceTexture type is what lets
            // setupGLProgram cast it to NexSurfaceTextureBinder.
            mVideoView = NexVideoViewFactory.createNexVideoView(currentActivity.getBaseContext(), NexVideoViewFactory.NexVideoViewType.NEXVIEW_SURFACETEXTURE);
        }
        System.gc();

        // create a NexPlayer Instance
        mNexPlayer = new NexPlayer();

        mNexALFactory = new NexALFactory();

        if (LogSettings > 0) {
            NexLog.Debug = true;
        } else {
            LogSettings = -1;
        }

        if (mNexPlayer != null && mNexALFactory != null) {
            // The AL factory is initialized with the device model; a failure returns
            // INVALID_PARAMETER at once, with mNexPlayer and mNexALFactory already assigned.
            if (mNexALFactory.init(currentActivity.getBaseContext(), Build.MODEL, "Auto", LogSettings, 1) == false) {
                NexLog.d(LOG_TAG, "ALFactory initialization failed");
                return NexErrorCode.INVALID_PARAMETER.getIntegerCode();
            }
            if (mLicenseFilePath != null) {
                mNexPlayer.setLicenseFile(mLicenseFilePath);
            }

            // The license file and the factory are given to the player before init.
            mNexPlayer.setNexALFactory(mNexALFactory);

            NexErrorCode result = mNexPlayer.init(currentActivity.getBaseContext(), LogSettings);

            // An init failure is both queued as an error event for Unity and returned; the
            // listeners, ABR controller and video view are not set up in that case.
            if (result != NexErrorCode.NONE) {
                NexPlayerAsyncEvent asyncCmd = new NexPlayerAsyncEvent(NexPlayerUnityEvent.NEXUNITY_EVENT_ERROR, result.getIntegerCode(), 0, 0);
                eventQueue.add(asyncCmd);
                isCreated = result.getIntegerCode();
            } else {
                setProperties();
                // Creates the ABR controller for this player with ABR off, so setTrack can act
                // right after setup.
                enableABRAPI(false);

                mNexPlayer.setListener(this);
                if (mVideoView != null) {
                    // Init
                    mVideoView.init(mNexPlayer);
                    mVideoView.setVisibility(View.VISIBLE);
                    // Both size callbacks record the decoded video size and rebuild the matrix, so
                    // the aspect-keeping scale modes get real dimensions once video rendering
                    // starts.
                    mVideoView.setListener(new NexVideoRenderer.IListener() {
                        @Override
                        public void onSizeChanged() {

                        }

                        @Override
                        public void onVideoSizeChanged() {
                            Point videoSize = new Point();
                            mVideoView.getVideoSize(videoSize);
                            mVideoWidth = videoSize.x;
                            mVideoHeight = videoSize.y;
                            setTransformMatrix(mVideoWidth, mVideoHeight);
                        }

                        @Override
                        public void onDisplayedRectChanged() {

                        }

                        @Override
                        public void onFirstVideoRenderCreate() {
                            Point videoSize = new Point();
                            mVideoView.getVideoSize(videoSize);
                            mVideoWidth = videoSize.x;
                            mVideoHeight = videoSize.y;
                            setTransformMatrix(mVideoWidth, mVideoHeight);
                        }
                    });

                    // Creates mSurfaceTexture, the last of the three objects setPlayer() checks,
                    // so only a setup that reaches this point counts as complete.
                    setupGLProgram();
                }
            }
        } else {
            NexLog.e(LOG_TAG, "Error occurred when player is init : ");
            return NexErrorCode.PLAYER_ERROR_INIT.getIntegerCode();
        }

        // 0 on success, otherwise the engine's init error code.
        return isCreated;
    }

    /**
     * Set Initial NexPlayer properties
     */
    private void setProperties() {
        // Applied right after a successful init and before any open.
        if (mNexPlayer != null) {
            mNexPlayer.setProperty(NexPlayer.NexProperty.PREFER_BANDWIDTH, 100);
            mNexPlayer.setProperty(NexPlayer.NexProperty.PREFER_AV, 1);
        }
    }



    private void setSubtitlePath(String fileURI) {

        // Empty input is ignored and the previous path kept; the path is applied when an open
        // completes.
        if (!TextUtils.isEmpty(fileURI)) {
            NexLog.d(LOG_TAG, "subtitle uri path : " + fileURI);
            mSubtitlePath = fileURI;
        }
    }

    private void setSubtitleFD(String assetPath) {
        if (!TextUtils.isEmpty(assetPath)) {

            NexLog.d(LOG_TAG, "subtitle asset path : " + assetPath);
            // The asset is opened now so the descriptor is ready at open completion; on failure
            // the stack trace is printed and any earlier descriptor stays in place.
            try {
                mAssetSubtitleDescriptor = currentActivity.getBaseContext().getAssets().openFd(NexUtil.getAssetFilePath(assetPath));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private void OnOffSubtitle (boolean tOnOff) {

        // Does nothing before content info exists. Both branches keep audio and video at -2 when
        // they currently are -2 and use -1 otherwise; only the text id differs, -1 to turn text on
        // and -2 to turn it off.
        if (mNexPlayer != null && mContentInfo != null) {

            if (tOnOff){
                NexLog.d(LOG_TAG, "Turn On text stream");
                int audioID = mContentInfo.mCurrAudioStreamID == -2 ? -2 : -1;
                int textID = -1;
                int videoID = mContentInfo.mCurrVideoStreamID == -2 ? -2 : -1;
                int videoSmilID = -1;

                mNexPlayer.setMediaStream(audioID, textID, videoID, videoSmilID);
            }
            else{
                NexLog.d(LOG_TAG, "Turn Off text stream");
                int audioID = mContentInfo.mCurrAudioStreamID == -2 ? -2 : -1;
                int textID = -2;
                int videoID = mContentInfo.mCurrVideoStreamID == -2 ? -2 : -1;
                int videoSmilID = -1;

                mNexPlayer.setMediaStream(audioID, textID, videoID, videoSmilID);
            }
        }

    }

    private void changeSubtitlePath(String fileURI) {
        if (mNexPlayer != null && !TextUtils.isEmpty(fileURI)) {
            // Applied to the player at once, unlike setSubtitlePath, which waits for the next open
            // to complete.
            mNexPlayer.changeSubtitlePath(fileURI);
        }
    }

    private void changeSubtitleFD(String assetPath) {
        if (mNexPlayer != null && !TextUtils.isEmpty(assetPath)) {

            NexLog.d(LOG_TAG, "subtitle asset path : " + assetPath);
            try {
                // A new descriptor is opened on each call and handed straight to the player;
                // failures are printed and the subtitle is left unchanged.
                AssetFileDescriptor afd = currentActivity.getBaseContext().getAssets().openFd(NexUtil.getAssetFilePath(assetPath));
                mNexPlayer.changeSubtitleFD(afd);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private byte[] getCurrentSubtitleByteArray() {
        return mCurrentSubtitleData;
    }

    private int getCurrentSubtitleDataLength() {
        // Valid only after a caption has arrived; before that mCurrentSubtitleData is null and
        // reading its length throws.
        return mCurrentSubtitleData.length;
    }

    private int getCurrentSubtitleStartTime() {
        return mCurrentSubtitleStartTime;
    }

    private int getCurrentSubtitleRemoveTime() {
        return mCurrentSubtitleRemoveTime;
    }

    private int getCurrentSubtitleEndTime() {
        return mCurrentSubtitleEndTime;
    }

    private int getCurrentSubtitleEncodingType() {
        return mCurrentSubtitleEncodingType;
    }

    /**
     * Lower-case hex, two characters per byte. The do/while runs twice per byte (two_halfs 0, then
     * 1): high nibble, then low nibble. Example: byte 0xAF is -81 as a Java byte; >>> 4 acts on
     * the sign-extended int, so the & 0x0F mask is what yields 0xA, written as 'a', then 0xF as
     * 'f', giving "af".
     */
    private String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aByte : data) {
            int halfByte = (aByte >>> 4) & 0x0F;
            int two_halfs = 0;

            do {
                if ((0 <= halfByte) && (halfByte <= 9)) {
                    buf.append((char) ('0' + halfByte));
                } else {
                    buf.append((char) ('a' + (halfByte - 10)));
                }
                halfByte = aByte & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Concatenates, in this order, the optional header values that are present (gamecode, pid,
     * system-id, content-id, content-type), the secret, license-timestamp and the message, hashes
     * that with SHA-1 and returns 40 lower-case hex characters. Missing optional headers are
     * skipped, but license-timestamp is appended unconditionally, so when absent Java
     * concatenation adds the text null. Any change in order changes the hash. getBytes uses the
     * platform default charset; NoSuchAlgorithmException yields an empty string.
     */
    private String generateHashForAlticast(String message) {
        String signatureString = "";
        if (optionalHeaders.containsKey("license-gamecode"))
            signatureString += optionalHeaders.get("license-gamecode");

        if (optionalHeaders.containsKey("license-pid"))
            signatureString += optionalHeaders.get("license-pid");

        if (optionalHeaders.containsKey("license-system-id"))
            signatureString += optionalHeaders.get("license-system-id");

        if (optionalHeaders.containsKey("license-content-id"))
            signatureString += optionalHeaders.get("license-content-id");

        if (optionalHeaders.containsKey("license-content-type"))
            signatureString += optionalHeaders.get("license-content-type");

        signatureString += mAlticastSecret;
        signatureString += optionalHeaders.get("license-timestamp");
        signatureString += message;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] sha1hash;
            byte[] bytes = signatureString.getBytes();
            md.update(bytes, 0, bytes.length);
            sha1hash = md.digest();
            return convertToHex(sha1hash);
        } catch (NoSuchAlgorithmException e) {
            NexLog.e(LOG_TAG, "SHA1 error : " + e.toString());
            return "";
        }

    }

    /**
     * Empty input leaves both the server and the DRM flag unchanged; once set, the flag is not
     * cleared anywhere in this class, so every later open also runs setdrm.
     */
    private void setKeyServerUri(String keyServer) {

        if (!TextUtils.isEmpty(keyServer)) {
            mKeyServer = keyServer;
            mIsDRMContent = true;
        }
    }

    @NonNull
    private String setDRMFolder() {
        // Returns the app's files directory plus /wvcert, creating it when no file or folder of
        // that name exists; the path is returned whether or not creation succeeded.
        String cacheFolderPath = currentActivity.getFilesDir().getAbsolutePath() + "/wvcert";
        NexLog.d(LOG_TAG, "Set DRM Folder Path : " + cacheFolderPath);
        try {
            File certCacheFolder = new File(cacheFolderPath);
            if (!certCacheFolder.isDirectory() && !certCacheFolder.isFile()) {
                // create cert cache folder for save new certification to target device
                NexLog.d(LOG_TAG, "make DRM cache folder: " + cacheFolderPath);
                certCacheFolder.mkdirs();
            }
        } catch (Exception e) {
            NexLog.e(LOG_TAG, "Set DRM Folder Path : " + e.getMessage());
            e.printStackTrace();
        }
        return cacheFolderPath;
    }

    /**
     * Remove DRM Cache
     * removes all files in the cache folder except cert.bin, including sub folders.
     */
    private void removeDRMCache() {
        // Runs only in START_PLAY. Top-level files other than cert.bin are deleted; for each
        // subfolder its direct children are deleted, then the subfolder. File.delete removes a
        // folder only when it is empty, so a subfolder holding a nested folder stays. A cert.bin
        // inside a subfolder is deleted like any other file.
        if (mPlayerState != PLAYER_FLOW_STATE.START_PLAY) {
            return;
        }

        String deleteFolderPath = setDRMFolder();
        File deleteDirectory = new File(deleteFolderPath);
        File[] deleteFileArray = deleteDirectory.listFiles();
        if (deleteFileArray != null) {

            for (int i = 0; i < deleteFileArray.length; i++) {
                File currentFile = deleteFileArray[i];
                NexLog.d(LOG_TAG, "Remove Target file : " + currentFile.getName());
                if (currentFile.isFile()) {
                    if (!currentFile.getName().equals("cert.bin")) {
                        NexLog.d(LOG_TAG, "Remove Cache file : " + currentFile.getName());
                        currentFile.delete();
                    }
                } else if (currentFile.isDirectory()) {
                    File[] childFileList = currentFile.listFiles();
                    for (int j = 0; j < childFileList.length; j++) {
                        NexLog.d(LOG_TAG, "Remove Certification File : " + childFileList[j].getName());
                        childFileList[j].delete();
                    }
                    currentFile.delete();
                }
            }
        }
    }



    /**
     * Opens the content with NexPlayer.open on the executor thread.
     * Paths starting with "http" are opened as streaming content.
     */
    private void openPlayer(final String urlPath) {

        Runnable openRunnable = new Runnable() {
        @Override
        public void run() {

        NexLog.d(LOG_TAG, "Content Uri : " + urlPath);
        try {
            // DRM is set up first so the DRM property and license listener are on the player
            // before open is called.
            if (mIsDRMContent)
                setdrm();

            mCurrentPath = urlPath;

            // Resetting the flow state re-enables onError and startPlayer after an earlier error.
            mPlayerState = PLAYER_FLOW_STATE.START_PLAY;
            int openRes;

            // Any path not starting with "http" is opened as local with arguments 0 and 1; "http"
            // and "https" URLs use 1 and 0.
            if (!mCurrentPath.startsWith("http"))
                openRes = mNexPlayer.open(mCurrentPath, null, null, 0, 1);
            else
                openRes = mNexPlayer.open(mCurrentPath, null, null, 1, 0);

            // A non-zero immediate result goes through onError, which queues the error and cleans
            // up on the UI thread; success arrives later through onAsyncCmdComplete.
            if (openRes != 0) {
                onError(mNexPlayer, NexErrorCode.fromIntegerValue(openRes));
            }
        }
        catch (Exception e) {
            if (mNexPlayer == null)
                NexLog.e(LOG_TAG, "mNexPlayer is null");
            if (mCurrentPath == null || mCurrentPath.length() == 0)
                NexLog.e(LOG_TAG, "Media URL/path not set for playback");
            NexLog.e(LOG_TAG, "Exception occurred when player is opend : " + e.getMessage());
            onError(mNexPlayer, NexErrorCode.PLAYER_ERROR_INIT);
        }
        }
        };

        executorService.execute(openRunnable);
    }

    /**
     * set wide vine drm properties
     */
    private void setdrm() {
        NexLog.d(LOG_TAG, "DRM module is created");
        // A new NexWVDRM is created on each DRM open; the cache flag is 3 with license caching on
        // and 0 otherwise.
        int checkFlag = mUseLicenseCache ? 3 : 0;

        String cacheFolderPath = setDRMFolder();
        mNexWVDRM = new NexWVDRM();
        mNexWVDRM.setLicenseRequestTimeout(mLicenseRequestTimeout);
        mNexWVDRM.setWaitForGetKeyTimeOut(mLicenseRequestTimeout);
        // Headers are handed over only when some exist.
        if (optionalHeaders.size() > 0) {
            mNexWVDRM.setNexWVDrmOptionalHeaderFields(optionalHeaders);
        }

        // The service certificate file is named after the content id inside the DRM folder, e.g.
        // wvcert/abc for license-content-id abc; without that header the name becomes the text
        // null.
        String serviceCertFilePath = cacheFolderPath + "/" + optionalHeaders.get("license-content-id");
        mNexWVDRM.setServiceCertFilePath(serviceCertFilePath);

        if(mLicenseRequestListener == null) {
            // Default listener: with a secret set, it Base64-encodes the client token without line
            // wraps, signs it, stores the result as license-signature and pushes the updated
            // headers to the DRM module. It returns an empty array in every case.
            mNexWVDRM.setLicenseRequestListener(new INexDRMLicenseListener() {
                @Override
                public byte[] onLicenseRequest(byte[] client_token) {
                    if (mAlticastSecret != null) {
                        String base64Encoded = Base64.encodeToString(client_token, Base64.NO_WRAP);
                        String signature = generateHashForAlticast(base64Encoded);
                        optionalHeaders.put("license-signature", signature);
                        mNexWVDRM.setNexWVDrmOptionalHeaderFields(optionalHeaders);
                    }
                    return new byte[0];
                }
            });
        }
        else{
            mNexWVDRM.setLicenseRequestListener(mLicenseRequestListener);
        }

        // Only a 0 result enables DRM logging and sets property 215 to 2 on the player; on failure
        // the module stays in mNexWVDRM and the open still goes ahead.
        int result = mNexWVDRM.initDRMManager(Util.getEnginePath(currentActivity), cacheFolderPath, mKeyServer, checkFlag);

        NexLog.d(LOG_TAG, "init DRM result : " + result);

        if (result == 0) {
            mNexWVDRM.enableWVDRMLogs(true);
            if (mNexPlayer != null) {
                mNexPlayer.setProperties(NEXPLAYER_PROPERTY_ENABLE_MEDIA_DRM, 2); //enable WVDRM
            }
        } else {
            NexLog.d(LOG_TAG, "init DRM is fail : " + result);
        }
    }

    private void openFD(final String filePath) {

        Runnable openFDRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    NexLog.d(LOG_TAG, "AssetFile Name : " + filePath);
                    if (mIsDRMContent) {
                        setdrm();
                    }
                    mPlayerState = PLAYER_FLOW_STATE.START_PLAY;
                    // An asset is a region inside a file, so the engine receives the descriptor
                    // together with the region's start offset and length rather than a path.
                    AssetFileDescriptor afd = currentActivity.getBaseContext().getAssets().openFd(NexUtil.getAssetFilePath(filePath));
                    int ret = mNexPlayer.openFD(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    if(ret !=0)
                        onError(mNexPlayer, NexErrorCode.fromIntegerValue(ret));
                } catch (Exception e) {
                    // Exceptions, including a failed asset lookup, are reported through onError
                    // with PLAYER_ERROR_INIT, as in openPlayer.
                    NexLog.e(LOG_TAG, "Open FD Error" + e.getMessage());
                if(mNexPlayer == null)
                    NexLog.e(LOG_TAG,"mNexPlayer is null");
                    onError(mNexPlayer, NexErrorCode.PLAYER_ERROR_INIT);
                }
            }
        };

        executorService.execute(openFDRunnable);
    }

    /**
     * Start Player prepare.
     * if contents is up state, start playback.
     */
    private void startPlayer(int startPos) {

        NexLog.d(LOG_TAG, "StartPlay");
        // Starts only from state 2 and never during error handling, so a late call after onError
        // cannot restart failed content.
        if ((mNexPlayer.getState() == 2)&&(mPlayerState != PLAYER_FLOW_STATE.BEGINNING_OF_ONERROR)&&(mPlayerState != PLAYER_FLOW_STATE.END_OF_ONERROR)) {
            NexLog.d(LOG_TAG, "StartPlay Called");
            mNexPlayer.start(startPos);
        }
    }


    /**
     * NexPlayer instance shutdown.
     * release and delete all player relative variables.
     */
    private void shutDownPlayer() {
        NexLog.d(LOG_TAG, "shutDownPlayer");

        // Clearing the program and mSurfaceTexture makes the check in setPlayer() fail, so the
        // next setTextureFromUnity builds a new player; updateFrame also returns early from here
        // on.
        if(mTextureProgram!=null){
            mTextureProgram.destoryFBO();
            mTextureProgram = null;
        }
        mSurfaceTexture = null;
        if (mNexPlayer != null && currentActivity != null) {

        // A player above state 1 is closed first; that path releases the DRM manager and sets
        // mNexWVDRM to null, so the block below reaches a DRM module only when no close happened.
        if (mNexPlayer.getState() > 1) {
        closePlayer();
        }

        // DRM requests are stopped before the player is released
        if (mNexWVDRM != null) {
            mNexWVDRM.stopDRMRequest();
            mNexWVDRM.releaseDRMManager();
        }

            // The player is released before its AL factory, and the ABR controller is dropped so
            // the next setup binds a new one to the new player; mVideoView is kept for reuse.
            mNexPlayer.release();
            mNexPlayer = null;
            NexLog.d(LOG_TAG, "mNexPlayer release" + " : ");
            mNexALFactory.release();
            mNexALFactory = null;
            mABRController = null;
            NexLog.d(LOG_TAG, "mNexALFactory release" + " : ");
        }
    }

    /**
     * Event Queue externally available method
     *
     * @return : true if no event is pending
     */
    private boolean checkQueueIsEmpty() {
        // A missing queue counts as empty.
        if (eventQueue == null || eventQueue.isEmpty()) {
            return true;
        }
        return false;
    }

    /*
     * Polls the next pending event for Unity and returns its type.
     * If no event is pending, the queue is cleared and 6 is returned.
     * If there is no queue, 0 is returned.
     */
    private int getAsyncCmdType() {

        // Must be called before the other getAsyncCmd* readers: it stores the removed event in
        // polledEvent, and getAsyncCmdResult, getAsyncCmdParam1 and getAsyncCmdVal read that same
        // event until the next call. An empty poll sets polledEvent to null, so those readers
        // return their fallback values.
        int command = 0;

        if (eventQueue != null) {
            polledEvent = eventQueue.poll();
            if (polledEvent != null) {
                command = polledEvent.type;
            } else {
                command = NexPlayerUnityEvent.NEXUNITY_EVENT_ERROR;
                eventQueue.clear();
            }
        }

        return command;
    }

    private int getAsyncCmdResult() {
        // Falls back to 0 when the last poll found no event.
        if (polledEvent != null)
            return polledEvent.result;
        else
            return 0;
    }

    private int getAsyncCmdParam1() {
        if (polledEvent != null)
            return polledEvent.param1;
        else
            return 23;
    }

    private int getAsyncCmdVal() {
        if (polledEvent != null)
            return polledEvent.command;
        else
            return 0;
    }

    /**
     * Update GL rendering with surfacetexture
     * This function must be called in unity thread.
     */
    private void updateFrame() {
        // Needs a SurfaceTexture and a current EGL context on the calling thread, because
        // updateTexImage and the copy are GL calls; without either it returns before touching the
        // flag.
        if (mSurfaceTexture == null) {
            NexLog.d(LOG_TAG, "It must be set to Surface");
            return;
        }

        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLContext glContext = egl.eglGetCurrentContext();
        if (glContext.equals(EGL10.EGL_NO_CONTEXT)) {
            NexLog.d(LOG_TAG, "It it not set up GL correctly");
            return;
        }
        synchronized (syncObj) {

            // Copies only when a frame was flagged; clearing the flag afterwards stops the same
            // frame from being copied again on the next call.
            if (mUpdateST) {
                // Latches the newest frame into the texture; the SurfaceTexture matrix then
                // corrects texture coordinates, while mTransMatrix places the picture in the
                // viewport.
                mSurfaceTexture.updateTexImage();

                long timeStamp = mSurfaceTexture.getTimestamp();
                if (timeStamp == lastSurfaceTexTimeStamp) {
                    NexLog.d(LOG_TAG, "It it previous frame");
                }
                lastSurfaceTexTimeStamp = timeStamp;

                mSurfaceTexture.getTransformMatrix(texMatrix);
                mTextureProgram.copyFrameToTexture(mTransMatrix, texMatrix, mViewPortWidth, mViewPortHeight);
                mUpdateST = false;
            }
        }
    }

    /**
     * Callback for receiving end of media event from the Engine.
     */
    @Override
    public void onEndOfContent(NexPlayer nexplayer) {
        // Only queues the event; no player call is made here.
        NexPlayerAsyncEvent asyncCmd = new NexPlayerAsyncEvent(NexPlayerUnityEvent.NEXUNITY_EVENT_END_OF_CONTENT, 0, 0, 0);
        eventQueue.add(asyncCmd);
    }

    /**
     * Callback for receiving time event from the Engine.
     */
    @Override
    public void onTime(NexPlayer nexplayer, int time) {
        // Each time report is queued as a separate event carrying the time; nothing merges them,
        // so the queue grows until it is drained.
        NexPlayerAsyncEvent asyncCmd = new NexPlayerAsyncEvent(NexPlayerUnityEvent.NEXUNITY_EVENT_TIME, time, 0, 0);
        eventQueue.add(asyncCmd);

    }

    /**
     * Callback for receiving error event from the Engine.
     *
     * @param arg1 Error code. You can identify the detailed error information by NexErrorCode.
     * @see NexErrorCode
     */
    @Override
    public void onError(NexPlayer nexplayer, NexErrorCode arg1) {

        NexLog.e(LOG_TAG, "onError: " + arg1);
        // Re-entry guard: while BEGINNING_OF_ONERROR, later errors are dropped. For states 3 and 4
        // the runnable below only stops the player and leaves this state in place, so further
        // errors stay ignored until the next open resets the flow to START_PLAY.
        if (mPlayerState == PLAYER_FLOW_STATE.BEGINNING_OF_ONERROR) {
            return;
        }

        mPlayerState = PLAYER_FLOW_STATE.BEGINNING_OF_ONERROR;

        // The error is queued for Unity as type 6 with the integer error code as its result, -1
        // for an engine code that has no NexErrorCode value.
        NexPlayerAsyncEvent asyncCmd = new NexPlayerAsyncEvent(NexPlayerUnityEvent.NEXUNITY_EVENT_ERROR, arg1 == null ? -1 : arg1.getIntegerCode(), 0, 0);
        eventQueue.add(asyncCmd);


        if (arg1 == null) {
            NexLog.d(LOG_TAG, "onError : Unknown Error Occured with Invalid errorcode object");
        } else {
            switch (arg1.getCategory()) {
                case NO_ERROR:
                case BASE:
                case API:
                case INTERNAL:
                    NexLog.d(LOG_TAG, "An internal error occurred while attempting to open the media: " + arg1.name());
                    break;

                case NETWORK:
                    NexLog.d(LOG_TAG, "The content cannot be played back because of a problem with the network.  This may be temporary, and trying again later may resolve the problem.\n\n(" + arg1.getDesc() + ")");
                    break;

                case PROTOCOL:
                    NexLog.d(LOG_TAG, "The content cannot be played back because of a protocol error.  This may be due to a problem with the network or a problem with the server you are trying to access.  Trying again later may resolve the problem.\n\n(" + arg1.name() + ")");
                    break;

                case AUTH:
                    NexLog.d(LOG_TAG, "You are not authorized to view this content, or it was not possible to verify your authorization, for the following reason:\n\n" + arg1.getDesc());
                    break;
                case CONTENT_ERROR:
                    NexLog.d(LOG_TAG, "The content cannot be played back, probably because of an error in the format of the content (0x" + Integer.toHexString(arg1.getIntegerCode()) + ": " + arg1.name() + ").");
                    break;
                case NOT_SUPPORT:
                    NexLog.d(LOG_TAG, "The content cannot be played back because it uses a feature which is not supported by NexPlayer.\n\n(" + arg1.getDesc() + ")");
                    break;
                case GENERAL:
                    NexLog.d(LOG_TAG, "The content cannot be played back for the following reason:\n\n" + arg1.getDesc());
                    break;

                case DOWNLOADER:
                    NexLog.d(LOG_TAG, "Download has the problem" + "\n\n(" + arg1.name() + ")");
                    break;
                case SYSTEM:
                    NexLog.d(LOG_TAG, "SYSTEM has the problem" + "\n\n(" + arg1.name() + ")");
                    break;
                default:
                    break;
            }
        }

        // Cleanup runs on the UI thread after the event has been queued, so the error can be
        // polled before the player has changed state.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mNexPlayer == null)
                    return;

                int state = mNexPlayer.getState();
                // States 3 and 4 are stopped, 2 is closed, 1 is only marked handled; any other
                // state is left as it is.
                if (state == 3 || state == 4) {
                    mNexPlayer.stop();
                } else if (state == 2) {
                    // an opened player is closed so the error is not raised again
                    closePlayer();
                    mPlayerState = PLAYER_FLOW_STATE.END_OF_ONERROR;
                } else if (state == 1) {
                    mPlayerState = PLAYER_FLOW_STATE.END_OF_ONERROR;
                }
            }
        });
    }



    /**
     * Logs id, name and language of each audio stream; does nothing before the list exists.
     */
    private void debugArrayList (){
        if (mAudioStreamList != null){
            NexLog.d(LOG_TAG, "mAudioStreamList size" + mAudioStreamList.size());
            for (int i = 0; i < mAudioStreamList.size(); i++){
                NexLog.d(LOG_TAG, "mAudioStreamList id" + mAudioStreamList.get(i).getId());
                NexLog.d(LOG_TAG, "mAudioStreamList name" + mAudioStreamList.get(i).getName());
                NexLog.d(LOG_TAG, "mAudioStreamList language" + mAudioStreamList.get(i).getLanguageType());
            }
        }
    }
    public void setAudioStream (final int id) {

        synchronized (syncObj) {

            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

            // id becomes the audio stream id; text and video keep -2 when they currently are -2
            // and otherwise get -1. Ignored before content info exists; the result arrives as
            // command 49, which refreshes mContentInfo.
            if (mNexPlayer !=null && mContentInfo != null) {
                int audioID = id;
                int textID = mContentInfo.mCurrTextStreamID == -2 ? -2 : -1;
                int videoID = mContentInfo.mCurrVideoStreamID == -2 ? -2 : -1;
                int videoSmilID = -1;

                mNexPlayer.setMediaStream(audioID, textID, videoID, videoSmilID);
            }
                }
            });

        }
    }

    /**
     * Callback for receiving command complete event from the Engine.
     *
     * @param command Command type.
     * @param result Execution status.
     */
    @Override
    public void onAsyncCmdComplete(NexPlayer mediaPlayer, int command, int result, int param1, int param2) {
        NexLog.d(LOG_TAG, "onAsyncCmdComplete : mp : " + mediaPlayer + " command : " + command + ", result : " + result);

        // Only successful completions are queued for Unity; failed open and set-media-stream
        // commands reach Unity through onError instead, and other failures are only logged.
        if (result == 0) {
            NexPlayerAsyncEvent asyncCmd = new NexPlayerAsyncEvent(NexPlayerUnityEvent.NEXUNITY_EVENT_ASYNC_COMPLETE, command, result, param1);
            eventQueue.add(asyncCmd);
        }


        switch (command) {
            case 1:
            // On success, content info is read first because createStreamAndTrack uses it;
            // subtitles and the first-frame property are then set before start, which begins at 0
            // and receives !mAutoPlay. An asset subtitle descriptor wins over a subtitle path.
            case 2: {
                NexLog.d(LOG_TAG, "onAsyncCmdComplete : OPEN");
                if (result == 0) {        // success
                    mContentInfo = mNexPlayer.getContentInfo();
                    createStreamAndTrack();
                    if (mAssetSubtitleDescriptor != null) {
                        mNexPlayer.changeSubtitleFD(mAssetSubtitleDescriptor);
                    }
                    else if (mSubtitlePath != null){
                        mNexPlayer.changeSubtitlePath(mSubtitlePath);
                    }
                    setThumbnail();
                    mNexPlayer.start(0, !mAutoPlay);

                } else {
                    onError(mediaPlayer, NexErrorCode.fromIntegerValue(result));
                }
            }
            break;

            case 8: {
                NexLog.d(LOG_TAG, "onAsyncCmdComplete : Stop");
            }

            break;

            case 9: {
                NexLog.d(LOG_TAG, "onAsyncCmdComplete : PAUSE");
            }
            break;

            case 11: {
                NexLog.d(LOG_TAG, "onAsyncCmdComplete : SEEK");
            }
            break;

            case 49: {
                NexLog.d(LOG_TAG, "onAsyncCmdComplete : SET_MEDIA_STREAM");
                if (result == 0) {
                    // A successful stream change refreshes mContentInfo so the
                    // getCurrentAudioStream* methods report the new stream.
                    mContentInfo = mNexPlayer.getContentInfo();
                }else {
                    onError(mediaPlayer, NexErrorCode.fromIntegerValue(result));
                }

            }

            break;

            case 15: {
                NexLog.d(LOG_TAG, "onAsynCmdComplete : Set ExtSubtitle");
            }
            break;
            default:
                break;
        }
    }



    private void setThumbnail() {
        // Property 60 becomes 1 or 0 from setFirstFrame's flag; called on open completion just
        // before start.
        int firstFrameFlag = (mShowFirstFrame) ? 1 : 0;
            if (mNexPlayer != null)
                mNexPlayer.setProperties(PLAYER_PROPERTY_FirstDisplayVideoFrame, firstFrameFlag);
    }

    /**
     * Create video stream and audio stream array list
     */
    private void createStreamAndTrack (){
        // Rebuilt on each successful open from the current content info; the fresh AudioStream and
        // Track objects replace those of earlier content.
        mAudioStreamList = StreamHelper.getAudioStreamList(mContentInfo);
        mTrackList = StreamHelper.getTrackList(mContentInfo);
        mAudioStream = new AudioStream();
        mTrack = new Track();
    }


    /***********************************************************************************************
     * Will be called when a subtitle is rendered.
     * Stores the caption data and timing and queues an event for Unity.
     *
     * @param mediaPlayer   the player that rendered the caption
     * @param closedCaption caption data
     */
    @Override
    public void onTextRenderRender(NexPlayer mediaPlayer, int index, NexClosedCaption closedCaption) {
        // Each caption overwrites the previous one; a caption not read before the next arrives is
        // lost, though its queued event remains.
        mCurrentSubtitleData = closedCaption.getTextData();
        int[] closedCaptionTiming = closedCaption.getCaptionTime();
        mCurrentSubtitleStartTime = closedCaptionTiming[0];
        mCurrentSubtitleEndTime = closedCaptionTiming[1];
        mCurrentSubtitleRemoveTime = closedCaptionTiming[0];
        mCurrentSubtitleEncodingType = closedCaption.getEncodingType();


        // Subtitle events are queued as type 256.
        NexPlayerAsyncEvent asyncCmd = new NexPlayerAsyncEvent(NexPlayerUnityEvent.NEXUNITY_EVENT_TEXT_RENDER, 0, 0, 0);
        eventQueue.add(asyncCmd);
    }


    /**
     * Status report from the engine. When the content information is ready,
     * it is refreshed and an event is queued for Unity.
     *
     * @param infoType info type
     * @param tagInfo  info value
     */
    @Override
    public void onStatusReport(NexPlayer mediaPlayer, int infoType, int tagInfo) {

        // Only infoType 9 is handled: content info is refreshed and an event queued; all other
        // reports are ignored.
        switch (infoType) {
            case 9: {
                mContentInfo = mNexPlayer.getContentInfo();
                NexPlayerAsyncEvent asyncCmd = new NexPlayerAsyncEvent(NexPlayerUnityEvent.NEXUNITY_EVENT_UPDATE_CONTENT_INFO, 0, 0, 0);
                eventQueue.add(asyncCmd);
            }
            break;
        }

    }

    /**
     * Create NexTextureProgram
     */
    private void setupGLProgram() {
        // The SurfaceTexture belongs to the texture program and is handed to the video view as its
        // output. The frame listener only raises mUpdateST under syncObj; the copy itself waits
        // for updateFrame on a thread with a GL context.
        if (mVideoView != null) {
            mSurfaceTexture = mTextureProgram.getSurfaceTexture();
            ((NexSurfaceTextureBinder) mVideoView).setSurfaceTexture(mSurfaceTexture);
            mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    synchronized (syncObj) {
                        mUpdateST = true;
                    }

                }
            });
        }
    }

    /**
     * The engine callbacks from here to the end only satisfy the two listener interfaces and have
     * no effect; every callback that feeds the event queue appears above.
     */
    @Override
    public void onAudioRenderPrepared(NexPlayer mp) {
        //do noting
    }

    @Override
    public void onVideoRenderPrepared(NexPlayer mp) {
        //do noting
    }

    @Override
    public void onStateChanged(NexPlayer mp, int oldState, int newState) {
        //do noting
    }

    @Override
    public void onTextRenderInit(NexPlayer mp, int codecType) {
        //do noting
    }

    @Override
    public void onTimedMetaRenderRender(NexPlayer mp, NexID3TagInformation id3Info) {
        //do noting
    }

    @Override
    public void onVideoRenderCreate(NexPlayer mp, int _width, int _height, Object nativeDisplay) {
        //do noting
    }

    @Override
    public void onVideoRenderDelete(NexPlayer mp) {
        //do noting
    }

    @Override
    public void onVideoRenderCapture(NexPlayer mp, int captureWidth, int captureHeight, int captureMode, Object surface) {
        //do noting
    }

    @Override
    public void onVideoRenderRender(NexPlayer mp) {
        //do noting
    }

    /**
     * Callback for audio data render
     *
     * @param nsamplerate sample rate
     * @param nchannel    channel count
     */
    @Override
    public void onAudioRenderCreate(NexPlayer mp, int nsamplerate, int nchannel) {
        //do noting
    }

    /**
     * Callback for release audio data render
     */
    @Override
    public void onAudioRenderDelete(NexPlayer mp) {
        //do noting
    }

    /**
     * Buffering callbacks are ignored, so no buffering events reach the queue.
     */
    @Override
    public void onBufferingBegin(NexPlayer player) {

    }

    @Override
    public void onBufferingEnd(NexPlayer player) {

    }

    @Override
    public void onBuffering(NexPlayer player, int percent) {

    }

    @Override
    public void onSignalStatusChanged(NexPlayer player, int cldcDataLength, int qualityLevel) {

    }

    @Override
    public void onStartVideoTask(NexPlayer player) {

    }

    @Override
    public void onStartAudioTask(NexPlayer player) {

    }

    @Override
    public void onSessionData(NexPlayer player, NexSessionData[] nexSessionData) {

    }

    @Override
    public void onTimeshift(NexPlayer player, int cmd, int info) {

    }

    @Override
    public void onTimeshiftErr(NexPlayer player, int error) {

    }

    @Override
    public void onRecording(NexPlayer player, int programID, int stats) {

    }

    @Override
    public void onRecordingEnd(NexPlayer player, int programID) {

    }

    @Override
    public void onRecordingErr(NexPlayer player, int error) {

    }

    @Override
    public void onHTTPRequest(NexPlayer player, String error) {

    }

    @Override
    public void onHTTPResponse(NexPlayer player, String error) {

    }

    @Override
    public void onPauseSupervisionTimeOut(NexPlayer player) {

    }

    /**
     * Downloader callbacks are ignored as well.
     */
    @Override
    public void onDownloaderAsyncCmdComplete(NexPlayer player, int command, int result, int param) {

    }

    @Override
    public void onDownloaderError(NexPlayer player, int sessionID, int error) {

    }

    /**
     * Returns null for every request; no request changes are made in this class.
     */
    @Override
    public String onModifyHttpRequest(NexPlayer player, int requestSource, Object nexHttpRequestHeader) {
        return null;
    }

    @Override
    public void onRTSPCommandTimeOut(NexPlayer player) {

    }

    @Override
    public void onDateRangeData(NexPlayer nexPlayer, NexDateRangeData[] nexDataRangeArray) {

    }

    @Override
    public void onDataInactivityTimeOut(NexPlayer player) {

    }

    @Override
    public void onProgramTime(NexPlayer player, String tagName, long timeSecond) {

    }

    @Override
    public void onDownloaderEventBegin(NexPlayer player, int downloaderSessionId, int downloaderType) {

    }

    @Override
    public void onDownloaderEventProgress(NexPlayer player, int downloaderSessionId, int downloaderType, long downloadedSize, long remainedByteSize) {

    }

    @Override
    public void onDownloaderEventState(NexPlayer player, int downloaderSessionId, int downloaderType) {

    }

    @Override
    public void onDownloaderEventComplete(NexPlayer player, int downloaderSessionId) {

    }

    @Override
    public void onPictureTimingInfo(NexPlayer nexPlayer, NexPictureTimingInfo[] nexPictureTimingArray) {

    }
}
