/*
 * Stand-in for the video engine SDK's video view factory (README: stand-ins). A
 * NEXVIEW_SURFACETEXTURE view draws nothing itself: the player hands it each video frame, it
 * tells its listener of a new video size and of the first frame, and signals the frame to the
 * bound SurfaceTexture as the native frame queue does.
 */
package com.lanlaza.nexplayerengine;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.view.View;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class NexVideoViewFactory {
    public enum NexVideoViewType {NEXVIEW_SURFACETEXTURE}

    public interface INexVideoView {
        void init(NexPlayer player);

        void setVisibility(int visibility);

        void setListener(NexVideoRenderer.IListener listener);

        void getVideoSize(Point size);
    }

    public static INexVideoView createNexVideoView(Context context, NexVideoViewType type) {
        return new SurfaceTextureView(context);
    }

    static final class SurfaceTextureView extends View implements INexVideoView, NexSurfaceTextureBinder {
        private NexVideoRenderer.IListener mListener;
        private SurfaceTexture mSurfaceTexture;
        private int mWidth;
        private int mHeight;

        SurfaceTextureView(Context context) {
            super(context);
        }

        @Override
        public void init(NexPlayer player) {
            player.mView = this;
        }

        @Override
        public void setListener(NexVideoRenderer.IListener listener) {
            mListener = listener;
        }

        @Override
        public void getVideoSize(Point size) {
            size.set(mWidth, mHeight);
        }

        @Override
        public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
            mSurfaceTexture = surfaceTexture;
        }

        /** Called by the player on its thread for each video frame. */
        void onFrame(int width, int height, boolean first) {
            if (width != mWidth || height != mHeight) {
                mWidth = width;
                mHeight = height;
                if (mListener != null) mListener.onVideoSizeChanged();
            }
            if (first && mListener != null) mListener.onFirstVideoRenderCreate();
            if (mSurfaceTexture != null) {
                try {
                    Method m = SurfaceTexture.class.getDeclaredMethod("postEventFromNative", WeakReference.class);
                    m.setAccessible(true);
                    m.invoke(null, new WeakReference<>(mSurfaceTexture));
                } catch (ReflectiveOperationException e) {
                    NexLog.e("NexVideoView", "frame not signalled: " + e);
                }
            }
        }
    }
}
