// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.control.customer;

import com.icatchtek.reliant.customer.exception.IchInvalidSessionException;

/** What the camera is doing right now. */
public class ICatchCameraState {
    private final ICatchCameraSession session;

    ICatchCameraState(ICatchCameraSession session) {
        this.session = session;
    }

    public boolean isMovieRecording() throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.get().isRecording();
    }

    public boolean isTimeLapseVideoOn() throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.get().timelapseMode() == SimulatedCamera.MODE_TIMELAPSE_VIDEO;
    }

    public boolean isTimeLapseStillOn() throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.get().timelapseMode() == SimulatedCamera.MODE_TIMELAPSE_STILL;
    }

    /** A card video is being played back. */
    public boolean isMoviePlaying() throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.get().isMoviePlaying();
    }

    /** The preview stream is running. */
    public boolean isStreaming() throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.get().isStreaming();
    }

    /** Capturing, recording or in a timelapse. */
    public boolean isCameraBusy() throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.get().isBusy();
    }
}
