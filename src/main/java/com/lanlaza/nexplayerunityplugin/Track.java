/*
 * A mutable holder for one video track's id, bitrate, width and height with no checks on the
 * values; each getter returns what its setter last stored, and 0 for a field never set.
 */
package com.lanlaza.nexplayerunityplugin;

/**
 * A video track of the content as Unity lists it.
 */
public class Track {
    private int id;
    private int bitrate;
    private int width;
    private int height;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
