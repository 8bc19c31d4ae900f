// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.control.customer;

import com.icatchtek.reliant.customer.exception.IchInvalidSessionException;

import java.util.Arrays;
import java.util.List;

/**
 * Drives the camera: mode, capture, recording, timelapse, card format, zoom, status and event
 * listeners. Int results are status codes, 0 meaning done.
 */
public class ICatchCameraControl {
    private final ICatchCameraSession session;

    ICatchCameraControl(ICatchCameraSession session) {
        this.session = session;
    }

    /** 1 photo, 2 video, 3 timelapse still, 4 timelapse video; false while the camera is busy. */
    public boolean changePreviewMode(int previewMode) throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.get().changePreviewMode(previewMode);
    }

    /** 6 photo, 1 video, 7 timelapse still, 8 timelapse video. */
    public int getCurrentCameraMode() {
        return SimulatedCamera.get().mode();
    }

    public List<Integer> getSupportedModes() throws IchInvalidSessionException {
        session.check();
        return Arrays.asList(SimulatedCamera.MODE_PHOTO, SimulatedCamera.MODE_VIDEO,
                SimulatedCamera.MODE_TIMELAPSE_STILL, SimulatedCamera.MODE_TIMELAPSE_VIDEO);
    }

    /** Takes one photo now (photo mode); CAPTURE_COMPLETE follows. */
    public boolean capturePhoto() throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.get().capturePhoto();
    }

    /**
     * Starts a capture in photo mode and returns at once: after the timer (property 55095, an index
     * into 0/2/5/10 s) the camera takes the sequence's shots (55097, an index into 1/3/5/10), then
     * fires CAPTURE_COMPLETE.
     */
    public boolean triggerCapturePhoto() throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.get().triggerCapture();
    }

    /** In video mode; 0 when recording started. */
    public int startMovieRecord() throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.get().startRecord();
    }

    /** 0 when the recording ended and its clip is on the card. */
    public int stopMovieRecord() throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.get().stopRecord();
    }

    /** In a timelapse mode, at the timelapse interval and duration settings. */
    public boolean startTimeLapse() throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.get().startTimeLapse();
    }

    /** A timelapse video is written to the card. */
    public boolean stopTimeLapse() throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.get().stopTimeLapse();
    }

    /** 0 when the card is now empty; refused without a card or while busy. */
    public int formatStorage() throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.get().formatStorage();
    }

    public boolean toStandbyMode() throws IchInvalidSessionException {
        session.check();
        return !SimulatedCamera.get().isBusy();
    }

    public boolean zoomIn() throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.get().zoom(10);
    }

    public boolean zoomOut() throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.get().zoom(-10);
    }

    public int getFreeSpaceInImages() throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.get().freeImages();
    }

    /** Seconds of video the card still holds. */
    public int getRemainRecordingTime() throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.get().remainRecordingSeconds();
    }

    public boolean isSDCardExist() throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.get().isSdPresent();
    }

    /** In percent (property 55098 holds the same level as 0..4). */
    public int getCurrentBatteryLevel() throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.get().batteryLevel() * 25;
    }

    public boolean supportVideoPlayback() throws IchInvalidSessionException {
        session.check();
        return true;
    }

    public String getMacAddress() {
        return "02:00:00:36:0a:01";
    }

    /** Adds listener for eventId (ICatchCamEventID); false if it was already added. */
    public boolean addEventListener(int eventId, ICatchCameraListener listener) {
        return SimulatedCamera.get().addListener(session, eventId, listener);
    }

    public boolean delEventListener(int eventId, ICatchCameraListener listener) {
        return SimulatedCamera.get().removeListener(session, eventId, listener);
    }

    /** Same as addEventListener, for the camera's custom event numbers. */
    public boolean addCustomEventListener(int eventId, ICatchCameraListener listener) {
        return addEventListener(eventId, listener);
    }

    public boolean delCustomEventListener(int eventId, ICatchCameraListener listener) {
        return delEventListener(eventId, listener);
    }
}
