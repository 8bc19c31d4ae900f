// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.reliant.customer.type;

/** Asks for an MJPG preview stream (one JPEG per frame) of this size. */
public class ICatchJPEGStreamParam {
    private final int width;
    private final int height;

    public ICatchJPEGStreamParam(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
