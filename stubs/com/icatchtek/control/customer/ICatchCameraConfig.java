// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.control.customer;

/** Transport options the camera's sessions use. */
public class ICatchCameraConfig {
    public void enablePTPIP() {
        SimulatedCamera.get().setPtpIp(true);
    }

    public void disablePTPIP() {
        SimulatedCamera.get().setPtpIp(false);
    }
}
