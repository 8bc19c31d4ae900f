// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.pancam.customer;

import com.icatchtek.control.customer.SimulatedCamera;

/** Event listeners of a media session (ids in ICatchPancamEventID). */
public class ICatchIPancamControl {
    private final ICatchPancamSession session;

    ICatchIPancamControl(ICatchPancamSession session) {
        this.session = session;
    }

    /** False if it was already added. */
    public boolean addEventListener(int eventId, ICatchIPancamListener listener) {
        return SimulatedCamera.get().addListener(session, eventId, listener);
    }

    public boolean removeEventListener(int eventId, ICatchIPancamListener listener) {
        return SimulatedCamera.get().removeListener(session, eventId, listener);
    }
}
