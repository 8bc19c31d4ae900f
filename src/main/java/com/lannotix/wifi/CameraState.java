/*
 * Queries the ICatch state client, taken from a session at construction, for the camera's current
 * activity flags. Each method returns the client's boolean, or false if the query fails, so false
 * means either not active or not known. Most methods catch only IchInvalidSessionException and let
 * other exceptions through; isStreaming alone catches every Exception.
 */
package com.lannotix.wifi;

import com.icatchtek.control.customer.ICatchCameraSession;
import com.icatchtek.control.customer.ICatchCameraState;
import com.icatchtek.reliant.customer.exception.IchInvalidSessionException;
import com.talrenor.util.Tools;

public class CameraState {
    private ICatchCameraState cameraState;
    /**
     * Throws IchInvalidSessionException if the session cannot supply a state client.
     */
    public CameraState(ICatchCameraSession session) throws IchInvalidSessionException {
        cameraState = session.getStateClient();
    }

    /**
     * Also returns false when the session is invalid, after logging the error.
     */
    public boolean isMovieRecording() {
        boolean isMovieRecording = false;
        try {
            isMovieRecording = cameraState.isMovieRecording();
        } catch (IchInvalidSessionException e) {
            e.printStackTrace();

            Tools.LogE(this.getClass().getName(), "isMovieRecording failed "+ e.getLocalizedMessage());

        }
        return isMovieRecording;
    }
    public boolean isTimeLapseVideoOn()
    {
    	boolean isTimeLapseVideoOn = false;
        try {
        	isTimeLapseVideoOn = cameraState.isTimeLapseVideoOn();
        } catch (IchInvalidSessionException e) {
            e.printStackTrace();

            Tools.LogE(this.getClass().getName(), "isTimeLapseVideoOn failed "+ e.getLocalizedMessage());

        }
        return isTimeLapseVideoOn;
    }
    public boolean isTimeLapseStillOn()
    {
    	boolean isTimeLapseStillOn = false;
        try {
        	isTimeLapseStillOn = cameraState.isTimeLapseStillOn();
        } catch (IchInvalidSessionException e) {
            e.printStackTrace();

            Tools.LogE(this.getClass().getName(), "isTimeLapseStillOn failed "+ e.getLocalizedMessage());

        }
        return isTimeLapseStillOn;
    }
    public boolean isMoviePlaying()
    {
    	boolean isMoviePlaying = false;
        try {
        	isMoviePlaying = cameraState.isMoviePlaying();
        } catch (IchInvalidSessionException e) {
            e.printStackTrace();

            Tools.LogE(this.getClass().getName(), "isMoviePlaying failed "+ e.getLocalizedMessage());

        }
        return isMoviePlaying;
    }
    /**
     * Broader catch than the other methods here: any exception, not only an invalid session,
     * becomes false.
     */
    public boolean isStreaming()
    {
    	boolean isStreaming = false;
        try {
        	isStreaming = cameraState.isStreaming();
        } catch (Exception e) {
            e.printStackTrace();

            Tools.LogE(this.getClass().getName(), "isStreaming failed "+ e.getLocalizedMessage());

        }
        return isStreaming;
    }
    /**
     * An invalid session reads as not busy here.
     */
    public boolean isCameraBusy()
    {
    	boolean isCameraBusy = false;
        try {
        	isCameraBusy = cameraState.isCameraBusy();
        } catch (IchInvalidSessionException e) {
            e.printStackTrace();

            Tools.LogE(this.getClass().getName(), "isCameraBusy failed "+ e.getLocalizedMessage());

        }
        return isCameraBusy;
    }
    
    
}
