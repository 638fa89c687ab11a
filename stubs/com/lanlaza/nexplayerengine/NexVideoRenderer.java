/*
 * Stand-in for the video engine SDK's video renderer (README: stand-ins): only its listener,
 * which a video view tells about the video size and the first frame.
 */
package com.lanlaza.nexplayerengine;

public interface NexVideoRenderer {
    interface IListener {
        void onSizeChanged();

        void onVideoSizeChanged();

        void onDisplayedRectChanged();

        void onFirstVideoRenderCreate();
    }
}
