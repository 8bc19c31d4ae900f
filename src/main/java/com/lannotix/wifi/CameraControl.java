/*
 * Thin wrapper over the ICatch camera control client taken from a session at construction. Each
 * command forwards to that one client. Nearly every method catches any exception, prints its stack
 * trace, logs it through Tools.LogE and returns a fallback value instead of throwing, so callers
 * learn of failures only through the return value. Client calls that report an int status are
 * turned into booleans, where 0 means success. The two stop methods retry once when the first
 * attempt does not succeed.
 */
package com.lannotix.wifi;

import com.icatchtek.control.customer.ICatchCameraControl;
import com.icatchtek.control.customer.ICatchCameraListener;
import com.icatchtek.control.customer.ICatchCameraSession;
import com.icatchtek.reliant.customer.exception.IchInvalidSessionException;
import com.talrenor.util.Tools;

import java.util.List;

public class CameraControl {
    /**
     * Control client taken once from the session in the constructor and shared by every method
     * below.
     */
    private ICatchCameraControl mControl;
    /**
     * Lets IchInvalidSessionException from getControlClient propagate, so no wrapper is built for
     * an invalid session.
     */
    public CameraControl(ICatchCameraSession session) throws IchInvalidSessionException {
        mControl = session.getControlClient();
    }
    /**
     * Returns the client's result, or false if the call throws.
     */
    public boolean changePreviewMode(int mode)
    {
        boolean result = false;
        try {
            result = mControl.changePreviewMode(mode);
        } catch (Exception e) {
            e.printStackTrace();

            Tools.LogE(this.getClass().getName(), "changePreviewMode failed "+ e.getLocalizedMessage());

        }
        return result;
    }

    /**
     * No try/catch here: unlike most wrappers in this class, any exception from the client reaches
     * the caller.
     */
    public int getCurrentCameraMode()
    {
        return mControl.getCurrentCameraMode();
    }

    public boolean capturePhoto()
    {
        boolean result = false;
        try {
            result = mControl.capturePhoto();
        } catch (Exception e) {
            e.printStackTrace();
    		
    		Tools.LogE(this.getClass().getName(), "capturePhoto failed "+ e.getLocalizedMessage());
    	}			
        return result;
    }
    /**
     * A separate client call from capturePhoto, with the same false-on-exception fallback.
     */
    public boolean triggerCapturePhoto()
    {
        boolean result = false;
        try {
            result = mControl.triggerCapturePhoto();
        } catch (Exception e) {
            e.printStackTrace();
    		
    		Tools.LogE(this.getClass().getName(), "triggerCapturePhoto failed "+ e.getLocalizedMessage());
    	}			
        return result;
    }

    /**
     * Maps the client's int status to a boolean: 0 gives true, and any other code, including the
     * -1 kept when the call throws, gives false.
     */
    public boolean startMovieRecord()
    {
        int result = -1;
        try {
            result = mControl.startMovieRecord();
        } catch (Exception e) {
            e.printStackTrace();
            Tools.LogE(this.getClass().getName(), "startMovieRecord failed "+ e.getLocalizedMessage());
        }
        if (result == 0)
        {
        	return true;
        }
        else
        {
        	return false;
        }

    }
    
    public boolean startTimeLapse()
    {
        boolean result = false;
        try {
            result = mControl.startTimeLapse();
        } catch (Exception e) {
            e.printStackTrace();

            Tools.LogE(this.getClass().getName(), "startTimeLapse failed "+ e.getLocalizedMessage());

        }
        return result;
    }

    /**
     * Tries the stop twice: if the first call returns false or throws, it is issued once more and
     * that second result is returned.
     */
    public boolean stopTimeLapse()
    {
        boolean result = false;
        try {
            result = mControl.stopTimeLapse();
        } catch (Exception e) {
            e.printStackTrace();

            Tools.LogE(this.getClass().getName(), "stopTimeLapse failed "+ e.getLocalizedMessage());

        }
        if (result == false)
        {
            try {
                result = mControl.stopTimeLapse();
            } catch (Exception e) {
                e.printStackTrace();

                Tools.LogE(this.getClass().getName(), "stopTimeLapse failed "+ e.getLocalizedMessage());

            }
        }
        return result;
    }

    /**
     * Stops movie recording with one retry: a nonzero status, or the -1 left by an exception,
     * triggers a second stopMovieRecord call, and only a final status of 0 returns true. For
     * example, a first status of 5 followed by 0 gives true.
     */
    public boolean stopVideoCapture()
    {
        int result = -1;
        try {
            result = mControl.stopMovieRecord();
        } catch (Exception e) {
            e.printStackTrace();

            Tools.LogE(this.getClass().getName(), "stopMovieRecord failed "+ e.getLocalizedMessage());

        }
        if (result !=0 )
        {
            try {
                result = mControl.stopMovieRecord();
            } catch (Exception e) {
                e.printStackTrace();

                Tools.LogE(this.getClass().getName(), "stopMovieRecord failed "+ e.getLocalizedMessage());

            }
        }

        if (result == 0)
        {
        	return true;
        }
        else
        {
        	return false;
        }
    }

    /**
     * Returns true only when formatStorage reports status 0; a thrown exception leaves -1 and
     * yields false.
     */
    public boolean formatStorage()
    {
        int result = -1;
        try {
            result = mControl.formatStorage();
        } catch (Exception e) {
            e.printStackTrace();

            Tools.LogE(this.getClass().getName(), "formatStorage failed "+ e.getLocalizedMessage());

        }
        if (result == 0)
        {
        	return true;
        }
        else
        {
        	return false;
        }
    }

    /**
     * Forwards to the client's toStandbyMode and returns false if that throws.
     */
    public boolean sleepCamera()
    {
        boolean result = false;
        try {
            result = mControl.toStandbyMode();
        } catch (Exception e) {
            e.printStackTrace();

            Tools.LogE(this.getClass().getName(), "sleepCamera failed "+ e.getLocalizedMessage());

        }
        return result;
    }

    /**
     * Registers a listener for a custom event number through the control client; returns false if
     * registration throws.
     */
    public boolean addCustomEventListener(int eventno,ICatchCameraListener listener)
    {
        boolean result = false;
        try {
            result = mControl.addCustomEventListener(eventno, listener);
        } catch (Exception e) {
            e.printStackTrace();

            Tools.LogE(this.getClass().getName(), "addCustomEventListener failed "+ e.getLocalizedMessage());

        }
        return result;
    }

    public boolean delCustomEventListener(int eventno,ICatchCameraListener listener)
    {
        boolean result = false;
        try {
            result = mControl.delCustomEventListener(eventno, listener);
        } catch (Exception e) {
            e.printStackTrace();

            Tools.LogE(this.getClass().getName(), "delCustomEventListener failed "+ e.getLocalizedMessage());

        }
        return result;
    }

    /**
     * Same fallback as the custom variant: the client's boolean, or false on exception.
     * delEventListener below takes the same event type and listener pair.
     */
    public boolean addEventListener(int event_type,ICatchCameraListener listener)
    {
        boolean result = false;
        try {
            result = mControl.addEventListener(event_type, listener);;
        } catch (Exception e) {
            e.printStackTrace();

            Tools.LogE(this.getClass().getName(), "addEventListener failed "+ e.getLocalizedMessage());

        }
        return result;
    }
    public boolean delEventListener(int event_type,ICatchCameraListener listener)
    {
        boolean result = false;
        try {
            result = mControl.delEventListener(event_type, listener);;
        } catch (Exception e) {
            e.printStackTrace();
            Tools.LogE(this.getClass().getName(), "delEventListener failed "+ e.getLocalizedMessage());

        }
        return result;
    }

    /**
     * Like getCurrentCameraMode, this passes exceptions straight through to the caller.
     */
    public String getCameraMacAddress()
    {
        return mControl.getMacAddress();
    }

    public boolean zoomIn()
    {
        boolean ret = false;
        try {
            ret = mControl.zoomIn();
        } catch (Exception e) {
            e.printStackTrace();

            Tools.LogE(this.getClass().getName(), "zoomIn failed "+ e.getLocalizedMessage());

        }
        return ret;
    }
    public boolean zoomOut()
    {
        boolean ret = false;
        try {
            ret = mControl.zoomOut();
        } catch (Exception e) {
            e.printStackTrace();

            Tools.LogE(this.getClass().getName(), "zoomOut failed "+ e.getLocalizedMessage());

        }
        return ret;
    }

    /**
     * Returns -1 when the client call throws.
     */
    public int getFreeSpaceInImages()
    {
        int ret = -1;
        try {
            ret = mControl.getFreeSpaceInImages();
        } catch (Exception e) {
            e.printStackTrace();

            Tools.LogE(this.getClass().getName(), "getFreeSpaceInImages failed "+ e.getLocalizedMessage());

        }
        return ret;
    }
    /**
     * Returns -1 when getRemainRecordingTime throws.
     */
    public int getRecordingRemainTime()
    {
        int ret = -1;
        try {
            ret = mControl.getRemainRecordingTime();
        } catch (Exception e) {
            e.printStackTrace();

            Tools.LogE(this.getClass().getName(), "getRemainRecordingTime failed "+ e.getLocalizedMessage());

        }
        return ret;
    }
    /**
     * Three possible results: 1 when the card is reported present, 0 when it is reported absent,
     * and -1 when the query throws.
     */
    public int isSDCardExist()
    {
        int ret = -1;
        try {
            ret = mControl.isSDCardExist() ? 1 :0;
        } catch (Exception e) {
            e.printStackTrace();
            Tools.LogE(this.getClass().getName(), "isSDCardExist failed "+ e.getLocalizedMessage());
        }
        return ret;
    }
    /**
     * Falls back to 0 on exception, so a failed query and a reported level of 0 look the same to
     * callers.
     */
    public int getCurrentBatteryLevel()
    {
        int ret = 0;
        try {
            ret = mControl.getCurrentBatteryLevel();
        } catch (Exception e) {
            e.printStackTrace();

            Tools.LogE(this.getClass().getName(), "getCurrentBatteryLevel failed "+ e.getLocalizedMessage());

        }
        return ret;
    }
    /**
     * Returns false both when playback is reported unsupported and when the query throws.
     */
    public boolean supportVideoPlayback()
    {
        boolean ret = false;
        try {
            ret = mControl.supportVideoPlayback();
        } catch (Exception e) {
            e.printStackTrace();

            Tools.LogE(this.getClass().getName(), "supportVideoPlayback failed "+ e.getLocalizedMessage());

        }
        return ret;
    }
    /**
     * Returns null, not an empty list, when the query throws, so check for null before iterating.
     */
    public List<Integer> getSupportedModes()
    {
        List<Integer> ret = null;
        try {
            ret = mControl.getSupportedModes();
        } catch (Exception e) {
            e.printStackTrace();

            Tools.LogE(this.getClass().getName(), "getSupportedModes failed "+ e.getLocalizedMessage());

        }
        return ret;
    }


}
