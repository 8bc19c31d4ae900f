// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.control.customer;

import com.icatchtek.reliant.customer.exception.IchInvalidSessionException;
import com.icatchtek.reliant.customer.exception.IchTransportException;
import com.icatchtek.reliant.customer.transport.ICatchITransport;

/**
 * A control session with the camera. It is valid from prepareSession() until destroySession() or
 * until the camera's link drops; its clients then throw IchInvalidSessionException.
 */
public class ICatchCameraSession {
    private int epoch = -1;
    private boolean destroyed;
    private ICatchCameraInfo info;
    private ICatchCameraState state;
    private ICatchCameraControl control;
    private ICatchCameraPlayback playback;
    private ICatchCameraProperty property;

    public static ICatchCameraSession createSession() {
        return new ICatchCameraSession();
    }

    public static ICatchCameraConfig getCameraConfig(ICatchITransport transport) {
        return new ICatchCameraConfig();
    }

    /**
     * This stub opens no connection over the transport: it only requires a non-null transport,
     * refuses a destroyed session, checks that the phone's Wi-Fi is joined to the simulated
     * camera's SSID, and records the current link epoch that check() later compares against.
     */
    public synchronized boolean prepareSession(ICatchITransport transport) throws IchTransportException {
        if (transport == null) {
            throw new IchTransportException("no transport");
        }
        if (destroyed) {
            return false;
        }
        if (!SimulatedCamera.get().onCameraNetwork()) {
            throw new IchTransportException("camera not reachable from this network");
        }
        epoch = SimulatedCamera.get().linkEpoch();
        return true;
    }

    /** False once the link dropped. */
    public synchronized boolean checkConnection() throws IchInvalidSessionException {
        if (epoch < 0 || destroyed) {
            throw new IchInvalidSessionException("session not prepared");
        }
        return epoch == SimulatedCamera.get().linkEpoch();
    }

    public synchronized boolean destroySession() throws IchInvalidSessionException {
        if (epoch < 0 || destroyed) {
            throw new IchInvalidSessionException("session not prepared");
        }
        destroyed = true;
        SimulatedCamera.get().removeListeners(this);
        return true;
    }

    synchronized void check() throws IchInvalidSessionException {
        if (epoch < 0 || destroyed || epoch != SimulatedCamera.get().linkEpoch()) {
            throw new IchInvalidSessionException("session not valid");
        }
    }

    public synchronized ICatchCameraInfo getInfoClient() throws IchInvalidSessionException {
        check();
        if (info == null) {
            info = new ICatchCameraInfo(this);
        }
        return info;
    }

    public synchronized ICatchCameraState getStateClient() throws IchInvalidSessionException {
        check();
        if (state == null) {
            state = new ICatchCameraState(this);
        }
        return state;
    }

    public synchronized ICatchCameraControl getControlClient() throws IchInvalidSessionException {
        check();
        if (control == null) {
            control = new ICatchCameraControl(this);
        }
        return control;
    }

    public synchronized ICatchCameraPlayback getPlaybackClient() throws IchInvalidSessionException {
        check();
        if (playback == null) {
            playback = new ICatchCameraPlayback(this);
        }
        return playback;
    }

    public synchronized ICatchCameraProperty getPropertyClient() throws IchInvalidSessionException {
        check();
        if (property == null) {
            property = new ICatchCameraProperty(this);
        }
        return property;
    }
}
