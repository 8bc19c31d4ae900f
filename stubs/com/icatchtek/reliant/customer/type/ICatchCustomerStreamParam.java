// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.reliant.customer.type;

/** Asks for the camera's own H.264 preview stream at this size. */
public class ICatchCustomerStreamParam {
    private final int width;
    private final int height;

    public ICatchCustomerStreamParam(int width, int height) {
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
