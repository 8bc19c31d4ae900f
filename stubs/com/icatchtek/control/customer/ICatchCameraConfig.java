// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.control.customer;

/** Transport options the camera's sessions use; the in-process camera needs none of them. */
public class ICatchCameraConfig {
    public void enablePTPIP() {
    }

    public void disablePTPIP() {
    }
}
