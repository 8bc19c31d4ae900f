// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.reliant.customer.type;

/** Asks for an H.264 preview stream of this size and rate; bitrate 0 lets the camera choose. */
public class ICatchH264StreamParam {
    private final int width;
    private final int height;
    private final int frameRate;
    private final int bitrate;

    public ICatchH264StreamParam(int width, int height, int frameRate) {
        this(width, height, frameRate, 0);
    }

    public ICatchH264StreamParam(int width, int height, int frameRate, int bitrate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getBitrate() {
        return bitrate;
    }
}
