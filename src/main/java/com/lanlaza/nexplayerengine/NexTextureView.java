/*
 * Displays NexPlayer video in a TextureView in one of two ways: it hands the player a Surface
 * built on the view's SurfaceTexture, or, when the player's render mode is 32, it runs a private
 * GL thread that owns an EGL context on that texture and calls the player's GLInit and GLDraw. The
 * player's renderer callbacks (create, prepared, render, delete) choose the mode and keep the size
 * bookkeeping. The SurfaceTextureListener supplies and withdraws the texture, and each side
 * attaches the output if the other is already present. The UI side and the GL thread share
 * surfaceSize and the draw-request and reinit flags under glLock, and the GL thread polls them
 * every few milliseconds. init must run first, since the callbacks and setOutputPos use the player
 * it stores, and release tears down GL before dropping the player and, where held, the surface.
 */
package com.lanlaza.nexplayerengine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * {@link android.view.TextureView TextureView}를 이용해 비디오의 출력을 위한 클래스.<p>
 */
@SuppressWarnings("deprecation")
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class NexTextureView extends TextureView implements NexVideoViewFactory.INexVideoView {

    protected final String LOG_TAG = "NexTextureView";
    /**
     * These flags are fixed at compile time; LOG_RENDERER gates the GL-thread start/end and
     * clear-screen logs, and together with LOG_RENDERER_DRAW_FRAME also the per-frame onDrawFrame
     * log.
     */
    protected static final boolean LOG_ATTACH_DETACH = true;
    protected static final boolean LOG_THREADS = true;
    protected static final boolean LOG_EGL = true;
    protected static final boolean LOG_SURFACE = false;
    protected static final boolean LOG_RENDERER = true;
    protected static final boolean LOG_RENDERER_DRAW_FRAME = false;
    protected static final boolean LOG_PAUSE_RESUME = true;
    protected final String GLT_LOG_TAG = "NexGLThread";


    /**
     * Set when the TextureView reports the texture destroyed, and cleared when a texture becomes
     * available or resetSurface reattaches it; the GL thread skips eglSwapBuffers while it is
     * true.
     */
    boolean surfaceDestroyed = true;
    /**
     * Set only on API 16 and up when the texture is destroyed while a player is still attached;
     * release() then frees mSurface and mSurfaceTexture itself.
     */
    boolean shouldReleaseSurface = false;
    /**
     * Written from the UI side and polled by the GL thread's loop condition, hence volatile;
     * initOpenGLRenderer clears it before starting or reusing the thread.
     */
    volatile boolean shouldExitGLThread = false;
    /**
     * Set by onPause and cleared by onResume; while true the GL thread does no GL work and polls
     * every 10 ms instead of every 1 ms.
     */
    boolean backgroundThreadSleep = false;

    /** @hide */
    private NexPlayer mNexPlayer = null;

    /** @hide */
    private NexVideoRenderer.IListener videoSizeListener = null;
    /** @hide */
    private NexPlayer.IVideoRendererListener iVideoRendererListener = null;
    /** @hide */
    private NexPlayer.IVideoRendererListener postNexPlayerVideoRendererListener = null;
    /** @hide */
    private NexPlayer.IVideoRendererListener preNexPlayerVideoRendererListener = null;
    /** @hide */
    private final Object glLock = new Object();
    /** @hide */
    private GLSurfaceView.EGLConfigChooser eglConfigChooser = null;
    /** @hide */
    private EGLManager eglManager = null;
    /** @hide */
    private GL10 gl10 = null;
    /** @hide */
    private Thread backgroundThread = null;
    /** @hide */
    private Renderer openglRenderer = null;
    /** @hide */
    private boolean requestedDrawFrame = false;
    /** @hide */
    private boolean openGLInitialized = false;
    /** @hide */
    private boolean mClearScreen = false;
    /** @hide */
    private boolean mReInitRenderer = false;
    /** @hide */
    private boolean mTextureLoaded = false;
    /** @hide */
    private Surface mSurface = null;
    /** @hide */
    private SurfaceTexture mSurfaceTexture = null;
    /** @hide */
    private Handler mHandler = new Handler();
    /** @hide */
    private Point surfaceSize = new Point(0, 0);
    /** @hide */
    private Point videoSize = new Point(0, 0);
    /** @hide */
    private Rect displayedRect = new Rect(0, 0, 0, 0);
    /** @hide */
    private int videoRenderMode = 0;
    /** @hide */
    private NexVideoViewFactory.NexVideoRendererStatus videoRendererStatus = NexVideoViewFactory.NexVideoRendererStatus.VIDEO_RENDERER_NONE;
    /** @hide */
    private boolean activityPaused = false;
    /** @hide */
    private boolean firstVideoRenderCreate = false;
    /** @hide */
    private Matrix transformMatrix = null;

    /** @hide */
    public boolean isUIThread() {
        // Compares the calling thread with the main looper's thread; setOutputPos uses this to
        // decide whether to post, and EGLManager.unbind uses it to choose which context to
        // restore.
        return Thread.currentThread().equals(Looper.getMainLooper().getThread());
    }

    /**
     *
     * @param context context
     * @param attrs attributes
     * @param defStyle def Style
     */
    public NexTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Creates a new image display surface and configures it to be attached to a specific parent container.
     * @param context context
     */
    public NexTextureView(Context context) {
        // None of the constructors wire a player; init must follow before the view can show video.
        super(context);
    }

    /**
     *
     * @param context context
     * @param attrs attributes
     */
    public NexTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Registers the texture listener, a release listener and the renderer listener on the given
     * player. mNexPlayer is assigned last, and setOutputPos and the callbacks dereference it.
     */
    @Override
    @SuppressLint("InlinedApi")
    /** @hide */
    public void init(NexPlayer player){
        NexLog.d(LOG_TAG, "NexTextureView.init:" + player.toString());

        // The listener is the only place mSurfaceTexture is ever assigned, so every output path
        // depends on its callbacks.
        setSurfaceTextureListener(new ITextureListener());

        player.addReleaseListener(new NexPlayer.IReleaseListener() {

            @Override
            public void onPlayerRelease(NexPlayer nexplayer) {

                // Only a release of the player this view is bound to tears it down; after
                // release() nulls mNexPlayer, releases of any player no longer match.
                if (nexplayer.equals(mNexPlayer)) {
                    NexLog.d(LOG_TAG, "onPlayerRelease : nexplayer is released");
                    release();
                }

            }
        });

        // The same listener object is kept in a field as well as registered with the player.
        iVideoRendererListener = new IVideoRendererListener();
        player.setVideoRendererListener(iVideoRendererListener);
        mNexPlayer = player;
    }

    /** @hide */
    private void internal_init() {
    }

    // The display's pixel format is queried on older platforms, but RGBA_8888 is always used.
    private int getScreenPixelFormatFromDefaultDisplay() {
        if (Build.VERSION.SDK_INT < 17) {
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getPixelFormat();
        }
        NexLog.d(LOG_TAG, "888 : DevicePixelFormat:" + 1 + "  ScreenPixelFormat:" + 1);
        return android.graphics.PixelFormat.RGBA_8888;
    }

    /** @hide */
    @Override
    public void keepScreenOn(boolean enable) {

    }
    /** @hide */
    private class IVideoRendererListener implements NexPlayer.IVideoRendererListener {

        /**
         * Forwards the raw size to the pre listener, corrects the height by the player's SAR, then
         * records the size and notifies listeners unless the activity is paused. The post listener
         * receives the corrected size whether paused or not.
         */
        @Override
        public void onVideoRenderCreate(NexPlayer obj, int videoWidth, int videoHeight, Object param) {

            if(preNexPlayerVideoRendererListener != null) {
                preNexPlayerVideoRendererListener.onVideoRenderCreate(obj, videoWidth, videoHeight, param);
            }

            int[] originVideoSar = new int[2];
            // getSARInfo fills the two-element array; the ratio below is element 1 divided by
            // element 0.
            obj.getSARInfo(originVideoSar);
            int width = videoWidth;
            int height = videoHeight;

            NexLog.d(LOG_TAG, "orignal onVideoRenderCreate W : " + width +" H : " +height);

            // Example: SAR {4, 3} gives 0.75, so a 1920x1080 frame is reported as 1920x810, while
            // SAR {1, 1} leaves it unchanged. If both entries are 0 the ratio is NaN, the test
            // below fails and the raw height is kept.
            float videoSorOffset = (float) originVideoSar[1] / (float) originVideoSar[0];
            if (0 < videoSorOffset) {
                width = videoWidth;
                height = (int) (videoHeight * videoSorOffset);
            }

            NexLog.d(LOG_TAG, "onVideoRenderCreate W : " + width +" H : " +height + " offset " +videoSorOffset);

            // While paused, the status and the stored size stay untouched and only the post
            // listener hears about the new renderer.
            if (activityPaused) {
                if(postNexPlayerVideoRendererListener != null) {
                    postNexPlayerVideoRendererListener.onVideoRenderCreate(obj, width, height, param);
                }
                return;
            }
            videoRendererStatus = NexVideoViewFactory.NexVideoRendererStatus.VIDEO_RENDERER_INITED;
            setVideoSize(width, height);

            // onFirstVideoRenderCreate fires once per preparation: the flag stays set until
            // onVideoRenderPrepared clears it, so repeated create callbacks in between only update
            // the size.
            if(firstVideoRenderCreate == false) {
                firstVideoRenderCreate = true;

                if (videoSizeListener != null) {
                    videoSizeListener.onFirstVideoRenderCreate();
                }
            }

            if(postNexPlayerVideoRendererListener != null) {
                postNexPlayerVideoRendererListener.onVideoRenderCreate(obj, width, height, param);
            }
        }

        /**
         * Reads the player's render mode and switches output on mHandler's thread: mode 32 starts
         * the GL path, and any other mode stops a running GL thread and gives the player the plain
         * Surface. The pre and post listeners are not called here.
         */
        @Override
        public void onVideoRenderPrepared(NexPlayer obj) {
            videoRendererStatus = NexVideoViewFactory.NexVideoRendererStatus.VIDEO_RENDERER_PREPARED;
            firstVideoRenderCreate = false;

            videoRenderMode = mNexPlayer.GetRenderMode();
            NexLog.d(LOG_TAG, "onVideoRenderPrepared! mode:0x"+Integer.toHexString(videoRenderMode));
            if (videoRenderMode == 32) {
                NexLog.d(LOG_TAG, "UseOpenGL! OpenGL Mode start");
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Without a texture yet, onSurfaceTextureAvailable starts GL when it comes.
                        if (mSurfaceTexture != null) {
                            initOpenGLRenderer();
                        }
                    }
                });
            }else{
                NexLog.d(LOG_TAG, "Native window Mode start");
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // A GL thread left over from an earlier mode-32 session is stopped, and
                        // its EGL surface and context destroyed, before the player gets the
                        // Surface.
                        if (openGLInitialized) {
                            releaseOpenGLRenderer();
                        }
                        // If the texture has not arrived yet, onSurfaceTextureAvailable hands the
                        // Surface over later.
                        if (mSurface != null) {
                            mNexPlayer.setDisplay(mSurface);
                        }
                    }
                });
            }
        }

        /**
         * Marks the renderer deinited between the pre and post listener calls and clears
         * mTextureLoaded; the GL thread and the Surface stay in place until release or the next
         * prepared callback.
         */
        @Override
        public void onVideoRenderDelete(NexPlayer obj) {
            NexLog.d(LOG_TAG, "onVideoRenderDelete:");
            if(preNexPlayerVideoRendererListener != null) {
                preNexPlayerVideoRendererListener.onVideoRenderDelete(obj);
            }

            videoRendererStatus = NexVideoViewFactory.NexVideoRendererStatus.VIDEO_RENDERER_DEINITED;
            mTextureLoaded = false;

            if(postNexPlayerVideoRendererListener != null) {
                postNexPlayerVideoRendererListener.onVideoRenderDelete(obj);
            }
        }

        /**
         * In mode 32 each decoded frame only raises requestedDrawFrame, and the GL thread draws
         * and swaps on its next pass. Several frames arriving before that pass collapse into one
         * draw.
         */
        @Override
        public void onVideoRenderRender(NexPlayer obj) {
            if (videoRenderMode == 32 && openGLInitialized) {
                mTextureLoaded = true;
                requestGLRender();
            }
        }

        /**
         * Only logs; captures are not handled by this view.
         */
        @Override
        public void onVideoRenderCapture(NexPlayer obj, int width, int height, int angle, Object param) {
            NexLog.d(LOG_TAG, "onVideoRenderCapture called");
        }


    }

    /** @hide */
    @Deprecated
    public void setActivityPaused(boolean value) {
        // Unlike onPause, this only gates onVideoRenderCreate and leaves the GL thread running.
        activityPaused = value;

    }

    /** @hide */
    private void setSurfaceSize(int width, int height) {
        // The GL thread compares surfaceSize with its last applied size on each pass and reacts to
        // any change.
        surfaceSize.set(width,height);
    }

    /** @hide */
    private void setVideoSize(int width, int height) {
        // Every call notifies the listener, even when the size is the same as before.
        videoSize.set(width, height);
        if (videoSizeListener != null) {
            videoSizeListener.onVideoSizeChanged();
        }

    }

    /** @hide */
    @Override
    public void setListener(NexVideoRenderer.IListener listener) {
        this.videoSizeListener = listener;
    }

    /** @hide */
    @Override
    public void setPreNexPlayerVideoRendererListener(NexPlayer.IVideoRendererListener listener) {
        preNexPlayerVideoRendererListener = listener;
    }

    @Override
    public void setPostNexPlayerVideoRendererListener(NexPlayer.IVideoRendererListener listener) {
        postNexPlayerVideoRendererListener = listener;
    }

    /** @hide */
    @Override
    public void getVideoSize(Point size) {
        // Copies into the caller's Point rather than exposing the internal one.
        size.set(videoSize.x, videoSize.y);
    }

    @Override
    public View getView() {
        return this;
    }

    /** @hide */
    @Override
    public Rect getDisplayedRect() {
        // Returns the stored Rect itself, the object setOutputPos last created.
        return displayedRect;
    }

    /** @hide */
    @Override
    public void setScreenPixelFormat(int pixelFormat) {

    }

    /** @hide */
    private void setDisplayedRect(Rect newRect) {
        // A null rect is ignored and the listener is not notified.
        if (newRect != null) {
            displayedRect = newRect;
            if (videoSizeListener != null) {
                videoSizeListener.onDisplayedRectChanged();
            }
        }
    }

    /** @hide */
    @Override
    public boolean isInitialized() {
        // True only while the status is VIDEO_RENDERER_INITED; once onVideoRenderPrepared moves it
        // to PREPARED, this returns false.
        NexLog.d(LOG_TAG, "isInitialized - videoRendererStatus:" + videoRendererStatus);
        return videoRendererStatus == NexVideoViewFactory.NexVideoRendererStatus.VIDEO_RENDERER_INITED;
    }

    /**
     * The player is told to fill the whole surface, and the view's transform matrix then scales
     * and shifts the result into the requested rect. The transform touches the view, so off the UI
     * thread both steps are posted through mHandler.
     */
    @Override
    public void setOutputPos(final int left, final int top, final int width, final int height) {
        NexLog.d(LOG_TAG, "setOutputPos"
                + " mode:0x" + Integer.toHexString(videoRenderMode)
                + " left:" + left + " top:" + top
                + " width:" + width + " height:" + height
                + " getW:" + getWidth() + " getH:" + getHeight()
        );

        // Before layout the view size is 0 and the scale factors in setOutputPosTransform would
        // divide by zero, so nothing is recorded.
        if (getWidth() == 0 || getHeight() == 0) {
            NexLog.d(LOG_TAG, "NexTextureView has not size");
            return;
        }

        // A zero-sized rect would scale the video to nothing; the call is dropped and the previous
        // rect kept.
        if (width == 0 || height == 0) {
            NexLog.d(LOG_TAG, "setOutputPos : width or height is zero. width and height should be bigger than zero");
            return;
        }

        // The displayed rect is updated and listeners are notified at once, even when the
        // transform itself is applied later by the posted runnable.
        setDisplayedRect(new Rect(left, top, left + width, top + height));

        if (isUIThread()) {
            mNexPlayer.setOutputPos(0, 0, surfaceSize.x, surfaceSize.y);
            setOutputPosTransform(left, top, width, height);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mNexPlayer.setOutputPos(0, 0, surfaceSize.x, surfaceSize.y);
                    setOutputPosTransform(left, top, width, height);
                }
            });
        }

    }

    // The player renders to the whole surface; the view transform places it at the requested rect.
    private void setOutputPosTransform(int left, int top, int width, int height) {

        NexLog.d(LOG_TAG, "setOutputPosTransform"
                + " left:" + left + " top:" + top
                + " width:" + width + " height:" + height
                + " getW:" + getWidth() + " getH:" + getHeight()
        );

        Matrix transform = new Matrix(getMatrix());
        // setScale replaces the copied matrix with a pure scale about the origin, and
        // postTranslate then moves it. Example: a 1080x1920 view with rect (0, 656, 1080, 608)
        // gives scale 1.0 x 0.3167 and a shift of 656 px down, so the full-surface frame shows as
        // a 1080x608 band.
        transform.setScale((float) width / getWidth(),(float) height / getHeight());
        transform.postTranslate(left, top);
        setTransform(transform);


        invalidate();
    }

    /** @hide */
    @Override
    public void clearCanvas() {
        // Does nothing before any renderer exists. In mode 32 it only logs and in mode 64 it does
        // nothing; other modes paint the whole canvas black and post it.
        if (videoRendererStatus == NexVideoViewFactory.NexVideoRendererStatus.VIDEO_RENDERER_NONE) {
            return;
        } else
        if (videoRenderMode == 32) {
            if (LOG_RENDERER) {
                NexLog.d(LOG_TAG, "Clear Screen at OpenGL.");
            }
        } else {
            NexLog.d(LOG_TAG, "---->> clearCanvas()");
            if (videoRenderMode != 64) {
                Canvas c = lockCanvas();
                Paint p = new Paint();
                // lockCanvas returns null when the surface is not available, and then nothing is
                // drawn.
                if (c != null) {

                    NexLog.d(LOG_TAG, "---->> clearCanvas() 001");
                    p.setColor(Color.BLACK);
                    c.drawRect(0, 0, c.getWidth(), c.getHeight(), p);
                    unlockCanvasAndPost(c);
                    draw(c);
                }
            }
        }

        NexLog.d(LOG_TAG, "clearCanvas end");
    }

    /**
     * Called from onResume to reattach, through setSurfaceTexture, a texture that
     * onSurfaceTextureDestroyed kept (API 16 and up, player still set), and to refresh the stored
     * size. It does nothing if the texture was dropped or was never destroyed.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    /** @hide */
    public void resetSurface() {

        if (mSurfaceTexture != null) {

            if (surfaceDestroyed == true) {
                surfaceDestroyed = false;
                setSurfaceTexture(mSurfaceTexture);
                setSurfaceSize(getWidth(), getHeight());
                if (videoSizeListener != null) {
                    videoSizeListener.onSizeChanged();
                }
            }
        }
    }

    /** @hide */
    @Override
    public void release() {
        // The status goes to NONE first, so onSurfaceTextureAvailable and clearCanvas stop acting
        // on a renderer once the player is gone.
        videoRendererStatus = NexVideoViewFactory.NexVideoRendererStatus.VIDEO_RENDERER_NONE;

        // The GL thread is joined while mNexPlayer is still set, so its final onSurfaceDestroyed
        // can still reach the player with GLInit(-1, -1).
        if (openGLInitialized) {
            releaseOpenGLRenderer();
        }
        mNexPlayer = null;
        setListener(null);

        // The surface is freed here only when onSurfaceTextureDestroyed deferred it; otherwise
        // both references are kept.
        if (shouldReleaseSurface == true) {
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }

            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }
        }
        // Dropping queued runnables keeps a posted setOutputPos or render-mode switch from running
        // against the now-null player.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * No Effect. TextureView does not support secure surfaces.
     * @param isSecure true is Secure.
     */
    @Override
    public void setSurfaceSecure(Boolean isSecure) {
        NexLog.e(LOG_TAG,"TextureView do not support setSecure api");
    }

    /**
     * Set the Surface render.
     * @param renderer Renderer Object
     */
    public void setRenderer(Renderer renderer) {
        openglRenderer = renderer;
    }

    /**
     * Set the Surface spec.
     * @param screenPixelFormat screen pixel format
     * @param useDepthBuffer use depth buffer
     * @param useStencilBuffer use stencil buffer
     */
    public void setSurfaceSpec(int screenPixelFormat, boolean useDepthBuffer, boolean useStencilBuffer) {
        // Depth 16 and stencil 8 act as minimums in the chooser, while the colour sizes must match
        // exactly. Formats other than RGBA_8888 and RGB_565 leave the current chooser unchanged.
        int depthSize=(useDepthBuffer)?16:0, stencilSize = (useStencilBuffer)?8:0;
        if(android.graphics.PixelFormat.RGBA_8888 == screenPixelFormat) {
            setEGLConfigChooser(new SimpleConfigChooser(8, 8, 8, 8, depthSize, stencilSize));
        }else if(android.graphics.PixelFormat.RGB_565 == screenPixelFormat) {
            setEGLConfigChooser(new SimpleConfigChooser(5, 6, 5, 0, depthSize, stencilSize));
        }
    }

    /**
     * Set the {@link android.opengl.GLSurfaceView.EGLConfigChooser EGLConfigChooser}.
     * @param chooser GLSurfaceView.EGLConfigChooser EGLConfigChooser
     * @throws java.lang.UnsupportedOperationException Already initialized.
     */
    public void setEGLConfigChooser(GLSurfaceView.EGLConfigChooser chooser) {
        // The chooser takes effect only when a new EGLManager is initialised on the GL thread. The
        // guard checks the video renderer status, not whether GL is running.
        synchronized (glLock) {
            if (isInitialized()) {
                throw new UnsupportedOperationException("GLTextureView Initialized");
            }
            eglConfigChooser = chooser;
        }
    }

    /** @hide */
    protected void initOpenGLRenderer() {

        // Creates the default renderer and EGL manager on first use. It then either starts a fresh
        // GL thread or, if one is still running, asks that thread through mReInitRenderer to rerun
        // onSurfaceCreated and onSurfaceChanged. All EGL setup happens on the GL thread.
        NexLog.w(LOG_TAG, "initOpenGLRenderer Start eglManager:" + eglManager);
        if (null == openglRenderer) {
            /* default renderer is set */
            openglRenderer = new Renderer();
        }

        if(null == eglManager) {
            eglManager = new EGLManager();

            // The value returned is always RGBA_8888, so with no chooser set the default becomes
            // SimpleConfigChooser(8, 8, 8, 8, 0, 0).
            int pixelformat = getScreenPixelFormatFromDefaultDisplay();
            if(null == eglConfigChooser){
                /* set default */
                setSurfaceSpec(pixelformat, false, false);
            }
        }

        // A flag left set by an earlier release would make the new thread skip its loop and exit
        // at once, so it is cleared before the thread starts.
        shouldExitGLThread = false;
        if (backgroundThread == null) {
            backgroundThread = createGLThread();
            backgroundThread.start();
        } else {
            // The running thread keeps its EGL surface and picks this flag up on its next pass
            // under glLock.
            mReInitRenderer = true;
        }
        openGLInitialized = true;
        NexLog.w(LOG_TAG, "initOpenGLRenderer end ");
    }

    /** @hide */
    protected void releaseOpenGLRenderer() {
        // Stops the GL thread, waits for it, then destroys the EGL surface and context. Setting
        // the flag under glLock waits for any frame in progress. join lets the thread run
        // onSurfaceDestroyed and releaseThread before destroy, and the finally block resets the
        // state even if waiting fails.
        NexLog.w(LOG_TAG, "releaseOpenGLRenderer start");
        try {
            synchronized (glLock) {
                shouldExitGLThread = true;
            }

            if (backgroundThread != null) {
                try {
                    NexLog.d(LOG_TAG, "wait rendering thread");
                    backgroundThread.join();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            synchronized (glLock) {
                if (eglManager != null) {
                    eglManager.destroy();
                }
                eglManager = null;
                backgroundThread = null;
                openGLInitialized = false;
            }
            NexLog.w(LOG_TAG, "releaseOpenGLRenderer end");
        }
    }

    /**
     * Draws the {@link Renderer Renderer} set by {@link #setRenderer(Renderer) setRenderer}.<p>
     * {@link #releaseOpenGLRenderer()} 함수를 사용할 때는 {@link #requestGLRender() requestGLRender()}함수를 차후에 호출할 수 없다.<p>
     */
    public void requestGLRender() {
        // Only raises requestedDrawFrame, and the GL thread draws on its next pass. The flag is
        // set even when GL is not initialised, so a thread started later draws on its first pass.
        synchronized (glLock) {
            if (!openGLInitialized) {
                NexLog.e(LOG_TAG, "requestGLRender : GLTextureView not initialized");
            }
            requestedDrawFrame = true;
        }
    }

    /** @hide */
    private class ITextureListener implements TextureView.SurfaceTextureListener {

        /**
         * Records the size and notifies listeners on every call, but adopts only a texture that
         * arrives while none is held; if one is still held from before, the new one is ignored. If
         * the player already has a renderer, output is attached right away: to the GL thread in
         * mode 32, or as the player's display otherwise.
         */
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture newSurfaceTexture, int width, int height) {
            NexLog.d(LOG_TAG, "------> onSurfaceTextureAvailable. width:" + width + ",height:" + height + " VideoRendrer Status:" + videoRendererStatus);
            NexLog.d(LOG_TAG, "SurfaceTexture:" + newSurfaceTexture);
            setSurfaceSize(width, height);
            if (videoSizeListener != null) {
                videoSizeListener.onSizeChanged();
            }
            if (mSurfaceTexture == null) {
                mSurfaceTexture = newSurfaceTexture;
                mSurface = new Surface(mSurfaceTexture);
                surfaceDestroyed = false;

                // With status NONE, the attach waits for onVideoRenderPrepared, which finds the
                // texture and does it.
                if (videoRendererStatus != NexVideoViewFactory.NexVideoRendererStatus.VIDEO_RENDERER_NONE) {
                    if (videoRenderMode == 32) {
                        initOpenGLRenderer();
                    } else {
                        mNexPlayer.setDisplay(mSurface);
                    }
                }
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            NexLog.d(LOG_TAG, "------> onSurfaceTextureDestroyed.");
            // Below API 16 the texture cannot be reattached later, so the references are dropped,
            // the GL thread is stopped or the player's display is cleared with the now-null
            // surface, and returning true lets the TextureView release it. On API 16 and up the
            // texture is kept for resetSurface and freed in release(), or here once no player is set.
            surfaceDestroyed = true;
            if (Build.VERSION.SDK_INT < 16) {
                mSurface = null;
                mSurfaceTexture = null;
                if (videoRenderMode == 32) {
                    releaseOpenGLRenderer();
                } else if(mNexPlayer != null){
                    mNexPlayer.setDisplay(mSurface);
                }
            } else if (mNexPlayer == null) {
                if (mSurface != null) {
                    mSurface.release();
                }
                mSurface = null;
                mSurfaceTexture = null;
            } else {
                shouldReleaseSurface = true;
            }
            transformMatrix = getMatrix();
            // Keep the SurfaceTexture alive while it is still held for reuse.
            return mSurfaceTexture == null ? true : false;
        }

        /**
         * Only the stored size changes here; in GL mode the render thread sees the new size on its
         * next pass and reruns onSurfaceChanged and the player's setOutputPos.
         */
        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            NexLog.d(LOG_TAG, "------> onSurfaceTextureSizeChanged. width:" + width + ",height:" + height);
            setSurfaceSize(width, height);
            if (videoSizeListener != null) {
                videoSizeListener.onSizeChanged();
            }
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    }

    /**
     * Init the EGL Thread
     * @return Thread for render
     */
    protected Thread createGLThread() {
        // The returned thread makes every EGL call. It creates the context and a window surface on
        // mSurfaceTexture, makes them current on itself, then loops until shouldExitGLThread,
        // doing reinit, resize and draw work under glLock. Its width and height start at 0, so any
        // nonzero surface size is applied on the first pass.
        return new Thread() {
            int width = 0;
            int height = 0;

            @Override
            public void run() {
                setName("GLThread " + getId());
                if (LOG_RENDERER) {
                    NexLog.d(GLT_LOG_TAG, "<-Rendering Thead Start");
                }

                // This must run before the GL object is fetched, because getContext returns null
                // until initialize creates the context. A failure here throws and ends the thread
                // without reaching onSurfaceDestroyed.
                eglManager.initialize(eglConfigChooser);
                gl10 = (GL10) eglManager.getContext().getGL();
                eglManager.resize(mSurfaceTexture);
                // bind makes the context current on this thread, which onSurfaceCreated and every
                // later GL call rely on.
                eglManager.bind();

                openglRenderer.onSurfaceCreated(gl10, eglManager.getConfig());

                while (shouldExitGLThread == false) {
                    int sleep = 1;
                    if (!backgroundThreadSleep) {
                        synchronized (glLock) {
                            // Set by initOpenGLRenderer when it reuses a running thread; it
                            // rebuilds the renderer state at the last applied size before size
                            // changes are checked.
                            if (mReInitRenderer) {
                                openglRenderer.onSurfaceCreated(gl10, eglManager.getConfig());
                                openglRenderer.onSurfaceChanged(gl10, width, height);
                                mNexPlayer.setOutputPos(0, 0, surfaceSize.x, surfaceSize.y);
                                mReInitRenderer = false;
                            }

                            // Example: after a rotation surfaceSize becomes 1920x1080 while the
                            // thread still holds 1080x1920, so onSurfaceChanged and setOutputPos
                            // run once with the new size.
                            if (width != surfaceSize.x || height != surfaceSize.y) {
                                width = surfaceSize.x;
                                height = surfaceSize.y;
                                openglRenderer.onSurfaceChanged(gl10, width, height);
                                mNexPlayer.setOutputPos(0, 0, surfaceSize.x, surfaceSize.y);
                            }

                            if (requestedDrawFrame) {
                                if (LOG_RENDERER && LOG_RENDERER_DRAW_FRAME) {
                                    NexLog.d(GLT_LOG_TAG, "onDrawFrame()");
                                }
                                openglRenderer.onDrawFrame(gl10);
                                // After the texture is destroyed, frames are still drawn but not
                                // swapped, and the draw request is still consumed.
                                if (surfaceDestroyed == false) {
                                    int swapBuffersError = eglManager.swapBuffers();
                                    // Swap failures, a lost context among them, are only logged,
                                    // and the loop carries on with the same context.
                                    if (swapBuffersError != EGL10.EGL_SUCCESS) {
                                        switch (swapBuffersError) {
                                            case EGL11.EGL_CONTEXT_LOST:
                                                NexLog.i(GLT_LOG_TAG, "egl context lost tid=" + getId());
                                                break;
                                            default:
                                                NexLog.i(GLT_LOG_TAG, "eglSwapBuffers error" + swapBuffersError);
                                        }
                                    }
                                }
                                requestedDrawFrame = false;
                            }
                        }      // synchronized (glLock)
                    } else {
                        sleep = 10;
                    }
                    // The sleep happens outside glLock, so the UI side can take the lock between
                    // passes.
                    try {
                        Thread.sleep(sleep);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Teardown runs on this thread because the context is current here; releaseThread
                // detaches it so that releaseOpenGLRenderer can destroy the surface and context
                // after join.
                synchronized (glLock) {
                    if (LOG_RENDERER) {
                        NexLog.d(GLT_LOG_TAG, "<-Rendering Thead End");
                    }

                    openglRenderer.onSurfaceDestroyed(gl10);
                    eglManager.releaseThread();

                    if (LOG_RENDERER) {
                        NexLog.d(GLT_LOG_TAG, "Rendering Thead End->");
                    }
                }

            }    // public void run()

        };
    }

    /** @hide */
    @Override
    public void onPause() {
        // Unlike releaseOpenGLRenderer, pausing keeps the GL thread and the EGL objects alive and
        // only idles the loop.
        NexLog.d(LOG_TAG, "onPause called");
        activityPaused = true;
        backgroundThreadSleep = true;
    }

    /** @hide */
    @Override
    public void onResume() {
        NexLog.d(LOG_TAG, "onResume called");
        activityPaused = false;
        backgroundThreadSleep = false;
        // resetSurface reattaches a texture kept across the pause, if onSurfaceTextureDestroyed
        // held on to one.
        resetSurface();
    }

    /**
     * To do OpenGL rendering, have your own {@link android.opengl.GLSurfaceView.Renderer GLSurfaceView.Renderer}
     */
    public class Renderer implements GLSurfaceView.Renderer {

        /**
         * Draws the current frame.
         *
         * @param gl The GL object that lets you access the OpenGL API.
         * @see javax.microedition.khronos.opengles.GL10
         */
        @Override
        public void onDrawFrame(GL10 gl) {

            // GLDraw(1) is passed on the first frame after mClearScreen is set; the flag then
            // resets and later frames pass 0.
            if (mNexPlayer != null) {
                if (mClearScreen) {
                    mNexPlayer.GLDraw(1);
                    mClearScreen = false;
                } else {
                    mNexPlayer.GLDraw(0);
                }
            }
        }

        /**
         * Initializes GL state.
         *
         * @param gl     the {@link javax.microedition.khronos.opengles.GL10 GL10} object that lets you access the OpenGL API
         * @param config the {@link javax.microedition.khronos.egl.EGLConfig EGLConfig} object that is configured for this OpenGL ES surface.
         *               You usually define this in the {@link android.opengl.GLSurfaceView#setEGLConfigChooser(android.opengl.GLSurfaceView.EGLConfigChooser) setEGLConfigChooser()}
         *               method of the {@link android.opengl.GLSurfaceView GLSurfaceView} class
         */
        @Override
        public void onSurfaceCreated(GL10 gl, javax.microedition.khronos.egl.EGLConfig config) {

            NexLog.d(LOG_TAG, "GL Surface Create!");
            // These callbacks all run on the GL thread: this one passes GLInit(0, 0),
            // onSurfaceChanged follows with the real size, and onSurfaceDestroyed passes -1, -1.
            if (mNexPlayer != null) {
                mNexPlayer.GLInit(0, 0);
            }
        }

        /**
         * Surface Changed...
         * @param gl gl
         *
         * @param width the new width, in pixels
         * @param height the new height, in pixels
         */
        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            NexLog.d(LOG_TAG, "GL Surface Change!"
                    +"  w:"+width
                    +"  h:"+height);
            if (mNexPlayer != null) {
                mNexPlayer.GLInit(width, height);
            }
            NexLog.d(LOG_TAG, "GL Surface Change! Done.");
        }



        /**
         * Surface Destroyed...
         * @param gl gl
         */
        public void onSurfaceDestroyed(GL10 gl) {

            NexLog.d(LOG_TAG, "GL Surface Destroyed!");
            if (mNexPlayer != null) {

                mNexPlayer.GLInit(-1, -1);
            }

        }
    }

    /**
     * An EGL helper class.
     */
    public class EGLManager {
        /**
         * EGL10 does not define EGL_CONTEXT_CLIENT_VERSION, so it is declared here for the
         * attribute list in initialize.
         */
        private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        /**
         * Serialises the manager's own calls; it is separate from glLock, which guards the view's
         * GL-thread state.
         */
        private final Object lock = new Object();

        private void checkEglError(String prompt, EGL10 egl) {

            int error;
            // Logs and clears pending error codes until eglGetError returns EGL_SUCCESS.
            while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
                NexLog.e(LOG_TAG, String.format("%s: EGL error: 0x%x", prompt, error));
            }
        }

        EGL10 egl = null;
        EGLDisplay eglDisplay = null;
        EGLSurface eglSurface = null;
        EGLContext eglContext = null;
        EGLConfig eglConfig = null;

        /**
         * These hold whatever display, surfaces and context were current on the calling thread
         * when initialize ran; unbind restores them on the UI thread.
         */
        EGLDisplay systemDisplay = null;
        EGLSurface systemReadSurface = null;
        EGLSurface systemDrawSurface = null;
        EGLContext systemContext = null;

        /**
         * initialize
         * @param chooser  The EGLConfigChooser EGL10.eglChooseConfig
         */
        public void initialize(GLSurfaceView.EGLConfigChooser chooser){
            // A second call only logs and then replaces the stored handles. Each failed step (no
            // display, eglInitialize, no config, no context) throws RuntimeException.
            synchronized (lock) {
                if (egl != null) {
                    NexLog.e(LOG_TAG, "error : egl already initalized");

                }
                egl = (EGL10) EGLContext.getEGL();
                systemDisplay = egl.eglGetCurrentDisplay();
                systemReadSurface = egl.eglGetCurrentSurface(EGL10.EGL_READ);
                systemDrawSurface = egl.eglGetCurrentSurface(EGL10.EGL_DRAW);
                systemContext = egl.eglGetCurrentContext();

                // Initialize EGL for a chosen context version.

                NexLog.w(LOG_TAG, "creating OpenGL ES display");
                eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                if (eglDisplay == EGL10.EGL_NO_DISPLAY) {
                    throw new RuntimeException("EGL_NO_DISPLAY");
                }

                int[] version = new int[2];
                if (egl.eglInitialize(eglDisplay, version) == false) {
                    throw new RuntimeException("eglInitialize");
                }

                // SimpleConfigChooser itself throws IllegalArgumentException when no config meets
                // its base attributes, and returns null when none has the exact sizes; that null
                // is caught here.
                eglConfig = chooser.chooseConfig(egl, eglDisplay);
                if (eglConfig == null) {
                    throw new RuntimeException("chooseConfig");
                }

                // Create an OpenGL ES 2.0 context.
                NexLog.w(LOG_TAG, "creating OpenGL ES 2.0 context");
                // Requests a client version 2 context; the attribute list must end with EGL_NONE.
                int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};


                checkEglError("Before eglCreateContext", egl);
                eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
                checkEglError("After eglCreateContext", egl);
                if (eglContext == EGL10.EGL_NO_CONTEXT) {
                    throw new RuntimeException("eglCreateContext");
                }
            }
        }

        /**
         * Get the EGLConfig
         * @return EGLConfig
         */
        public EGLConfig getConfig(){
            return eglConfig;
        }

        /**
         * Get the EGLSurface
         * @return EGLSurface
         */
        public EGLSurface getSurface(){
            return eglSurface;
        }

        /**
         * Get the EGLContext
         * @return EGLContext;
         */
        public EGLContext getContext(){
            return eglContext;
        }

        /**
         * Create or replace the EGLSurface
         * @param surfaceTexture The new surfaceTexture for render
         */
        public void resize(SurfaceTexture surfaceTexture){
            // Destroys any previous window surface before creating one on the given texture, so a
            // repeat call swaps targets. It does not make the new surface current; bind does that.
            synchronized (lock) {
                if (eglSurface != null) {
                    egl.eglDestroySurface(eglDisplay, eglSurface);
                }
                NexLog.w(LOG_TAG, "creating OpenGL ES window surface");

                eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, surfaceTexture, null);
                if (eglSurface == EGL10.EGL_NO_SURFACE) {
                    throw new RuntimeException("eglCreateWindowSurface");
                }
            }

        }

        /**
         * Destroy the EGLSurface and EGLContext
         */
        public void destroy(){
            synchronized (lock) {
                // Returns at once if the manager was never initialised or was already destroyed,
                // so a second call does nothing.
                if (egl == null) {
                    return;
                }
                //Destroy surface first!!
                if(eglSurface != null){
                    egl.eglDestroySurface(eglDisplay, eglSurface);
                    eglSurface = null;
                    NexLog.w(LOG_TAG, "eglDestroy Surface");
                }


                if (eglContext != null) {
                    egl.eglDestroyContext(eglDisplay, eglContext);
                    eglContext = null;
                    NexLog.w(LOG_TAG, "eglDestroy Context");
                }
                // Clearing egl marks the manager as uninitialised; the saved system handles are
                // kept.
                egl = null;
                eglConfig = null;

            }
        }

        /**
         * Bind the EGLSurface and EGLContext
         */
        public void bind() {
             synchronized (lock) {
                 // The same surface is used for both drawing and reading.
                 egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
            }
        }

        /**
         * UnBind the EGLSurface and EGLContext
         */

        public void unbind() {
             synchronized (lock) {
                // On the main thread the handles saved in initialize are made current again; on
                // any other thread the context is simply detached.
                if(isUIThread()) {
                    egl.eglMakeCurrent(systemDisplay, systemDrawSurface, systemReadSurface, systemContext);
                }else{
                    egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                }
            }
        }

        /**
         * Release the EGLSurface and EGLContext before End of Thread
         */
        public void releaseThread() {
             synchronized (lock) {
                // Detaches the context from the calling thread so it can be destroyed afterwards
                // from another thread.
                egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            }
        }


        /**
         * Request for bg thread to swapBuffers.
         * @return EGL_SUCCESS if no error, otherwise the EGL error code.
         */
        public int swapBuffers() {
             synchronized (lock) {
                 // eglGetError is read right after the failed swap, before any other EGL call can
                 // change it.
                 if (!egl.eglSwapBuffers(eglDisplay, eglSurface)) {
                    return egl.eglGetError();
                 }
                 return EGL10.EGL_SUCCESS;

            }
        }
    }

    /**
     * To choose the EGL config for NexTextureView.
     */
    private static class SimpleConfigChooser implements GLSurfaceView.EGLConfigChooser {

        protected int mRedSize;
        protected int mGreenSize;
        protected int mBlueSize;
        protected int mAlphaSize;
        protected int mDepthSize;
        protected int mStencilSize;

        /**
         * s_configAttribs2 asks for at least 4 bits per colour channel and an ES 2 renderable
         * type; the exact sizes are filtered afterwards.
         */
        private static int EGL_OPENGL_ES2_BIT =4;
        private static int[] s_configAttribs2 = {
                EGL10.EGL_RED_SIZE, 4,
                EGL10.EGL_GREEN_SIZE, 4,
                EGL10.EGL_BLUE_SIZE, 4,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };

        private int[] mValue = new int[1];

        /**
         * Init The ConfigChooser
         * @param r red
         * @param g green
         * @param b blue
         * @param a alpha
         * @param depth depth
         * @param stencil stencil
         */
        public SimpleConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
            mRedSize = r;
            mGreenSize = g;
            mBlueSize = b;
            mAlphaSize = a;
            mDepthSize = depth;
            mStencilSize = stencil;


        }

        /**
         * Chooses the config used for the EGL surface.
         * @param egl egl
         * @param display display
         * @return EGLConfig
         */
        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            // Two-pass query: the first call with a null array only counts the matches, and the
            // second fills an array of that size.
            int[] config_spec = s_configAttribs2;
            // Get the number of minimally matching EGL configurations
            int[] num_config = new int[1];
            egl.eglChooseConfig(display, config_spec, null, 0, num_config);

            int numConfigs = num_config[0];

            // Throws IllegalArgumentException when the display offers no config meeting the base
            // attributes.
            if (numConfigs <= 0) {
                throw new IllegalArgumentException("No configs match configSpec");
            }

            // Allocate then read the array of minimally matching EGL configs
            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(display, config_spec, configs, numConfigs, num_config);

            // Now return the "best" one
            return chooseConfig(egl, display, configs);
        }

        /**
         * Return the "best" one
         * @param egl egl
         * @param display display
         * @param configs candidate configs
         * @return the first config matching the requested sizes, or null
         */
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display,EGLConfig[] configs) {
            // Returns the first config, in EGL's order, whose depth and stencil are at least the
            // requested sizes and whose red, green, blue and alpha match exactly. Example: for (8,
            // 8, 8, 8, 0, 0) an 8-8-8-0 config is skipped because its alpha of 0 is not 8, while
            // for RGB_565 the alpha must be 0. Returns null if none fits.
            for (EGLConfig config : configs) {
                int d = findConfigAttrib(egl, display, config,EGL10.EGL_DEPTH_SIZE, 0);
                int s = findConfigAttrib(egl, display, config,EGL10.EGL_STENCIL_SIZE, 0);
                if ((d >= mDepthSize) && (s >= mStencilSize)) {

                    int r = findConfigAttrib(egl, display, config,EGL10.EGL_RED_SIZE, 0);
                    int g = findConfigAttrib(egl, display, config,EGL10.EGL_GREEN_SIZE, 0);
                    int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE,0);
                    int a = findConfigAttrib(egl, display, config,EGL10.EGL_ALPHA_SIZE, 0);
                    if ((r == mRedSize) && (g == mGreenSize) && (b == mBlueSize)&& (a == mAlphaSize)) {
                        return config;
                    }
                }
            }
            return null;
        }

        /**
         * Simple EGLConfig attribute finder.
         * @param egl          EGL.
         * @param display      EGL display.
         * @param config       EGLConfig settings.
         * @param attribute    EGL attribute name.
         * @param defaultValue found attribute value or defaultValue.
         */
        private int findConfigAttrib(EGL10 egl, EGLDisplay display,EGLConfig config, int attribute, int defaultValue) {
            // Reuses the one-element mValue buffer for each query and returns defaultValue when
            // the attribute cannot be read; every caller here passes 0.
            if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
                return mValue[0];
            }
            return defaultValue;
        }
    }
}
