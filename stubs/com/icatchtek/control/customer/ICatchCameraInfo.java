// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.control.customer;

import com.icatchtek.reliant.customer.exception.IchInvalidSessionException;

/** The camera's identity. */
public class ICatchCameraInfo {
    private final ICatchCameraSession session;

    ICatchCameraInfo(ICatchCameraSession session) {
        this.session = session;
    }

    public String getCameraProductName() throws IchInvalidSessionException {
        session.check();
        return "Simulated 360 Camera";
    }

    public String getCameraFWVersion() throws IchInvalidSessionException {
        session.check();
        return "1.0.0-sim";
    }
}
