// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.pancam.customer;

import com.icatchtek.control.customer.SimulatedCamera;
import com.icatchtek.pancam.customer.type.ICatchGLColor;
import com.icatchtek.pancam.customer.type.ICatchGLDisplayPPI;
import com.icatchtek.reliant.customer.exception.IchInvalidSessionException;
import com.icatchtek.reliant.customer.exception.IchTransportException;
import com.icatchtek.reliant.customer.transport.ICatchITransport;

/**
 * A media session with the camera (preview and card-video playback). Valid from prepareSession()
 * until destroySession() or until the camera's link drops.
 */
public class ICatchPancamSession {
    private int epoch = -1;
    private boolean destroyed;
    private final ICatchIPancamControl control = new ICatchIPancamControl(this);
    private ICatchIPancamPreview preview;
    private ICatchIPancamVideoPlayback playback;

    public static ICatchPancamSession createSession() {
        return new ICatchPancamSession();
    }

    /** Colour and display density are for the SDK's own rendering, which callers disable. */
    public synchronized boolean prepareSession(ICatchITransport transport, ICatchGLColor background,
                                               ICatchGLDisplayPPI displayPPI) throws IchTransportException {
        if (transport == null) {
            throw new IchTransportException("no transport");
        }
        if (destroyed) {
            return false;
        }
        epoch = SimulatedCamera.get().linkEpoch();
        return true;
    }

    /** Stops its preview and playback and drops its listeners. */
    public boolean destroySession() throws IchInvalidSessionException {
        ICatchIPancamPreview preview;
        ICatchIPancamVideoPlayback playback;
        synchronized (this) {
            if (epoch < 0 || destroyed) {
                throw new IchInvalidSessionException("session not prepared");
            }
            destroyed = true;
            preview = this.preview;
            playback = this.playback;
        }
        if (preview != null) {
            preview.close();
        }
        if (playback != null) {
            playback.close();
        }
        SimulatedCamera.get().removeListeners(this);
        return true;
    }

    synchronized boolean isValid() {
        return epoch >= 0 && !destroyed && epoch == SimulatedCamera.get().linkEpoch();
    }

    void check() throws IchInvalidSessionException {
        if (!isValid()) {
            throw new IchInvalidSessionException("session not valid");
        }
    }

    public ICatchIPancamControl getControl() {
        return control;
    }

    public synchronized ICatchIPancamPreview getPreview() throws IchInvalidSessionException {
        check();
        if (preview == null) {
            preview = new ICatchIPancamPreview(this);
        }
        return preview;
    }

    public synchronized ICatchIPancamVideoPlayback getVideoPlayback() throws IchInvalidSessionException {
        check();
        if (playback == null) {
            playback = new ICatchIPancamVideoPlayback(this);
        }
        return playback;
    }
}
