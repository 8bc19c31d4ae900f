/*
 * Reads identity strings from the ICatch info client taken from a session: the product name and
 * the firmware version. Each defaults to an empty string when the session is reported invalid.
 * Only IchInvalidSessionException is caught there, so any other exception reaches the caller. The
 * SDK version comes from a static call and needs no session.
 */
package com.lannotix.wifi;

import com.icatchtek.control.customer.ICatchCameraInfo;
import com.icatchtek.control.customer.ICatchCameraSession;
import com.icatchtek.pancam.customer.ICatchPancamInfo;
import com.icatchtek.reliant.customer.exception.IchInvalidSessionException;
import com.talrenor.util.Tools;

public class CameraInfo {
    private ICatchCameraInfo mCameraInfo;
    private ICatchPancamInfo mPancamInfo;
    /**
     * Session errors from getInfoClient propagate to the caller.
     */
    public CameraInfo(ICatchCameraSession session) throws IchInvalidSessionException {
        mCameraInfo = session.getInfoClient();
    }

    public String getCameraName()
    {

        String Name = "";
        try {
            Name = mCameraInfo.getCameraProductName();
        } catch (IchInvalidSessionException e) {
            e.printStackTrace();

            Tools.LogE(this.getClass().getName(), "getCameraName failed "+ e.getLocalizedMessage());

        }
        return Name;
    }
    
    public String getCameraVersion()
    {
        String Version = "";
        try {
            Version = mCameraInfo.getCameraFWVersion();
        } catch (IchInvalidSessionException e) {
            e.printStackTrace();

            Tools.LogE(this.getClass().getName(), "getCameraVersion failed "+ e.getLocalizedMessage());

        }
        return Version;
    }
    
    public String getSDKVersion()
    {
    	return ICatchPancamInfo.getSDKVersion();
    }
}
