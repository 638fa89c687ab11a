/*
 * Stand-in for the video engine SDK's binder interface (README: stand-ins): a view that sends
 * its video frames to the given SurfaceTexture.
 */
package com.lanlaza.nexplayerengine;

import android.graphics.SurfaceTexture;

public interface NexSurfaceTextureBinder {
    void setSurfaceTexture(SurfaceTexture surfaceTexture);
}
