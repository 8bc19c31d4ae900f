/*
 * Keeps one lazily created instance holding a camera-control session and a panoramic session, both
 * bound to the same network transport. prepareSession must run first: it builds and prepares the
 * transport and both sessions. initialClients then wraps those sessions in client objects, reads
 * camera data and stores some of it. The getters hand out those clients, which stay null until
 * initialClients succeeds. destroySession tears everything down and clears the singleton, so the
 * next getInstance builds a fresh object.
 */
package com.lannotix.wifi;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.icatchtek.control.customer.ICatchCameraSession;
import com.icatchtek.pancam.customer.ICatchPancamSession;
import com.icatchtek.pancam.customer.type.ICatchGLColor;
import com.icatchtek.pancam.customer.type.ICatchGLDisplayPPI;
import com.icatchtek.reliant.customer.exception.IchInvalidSessionException;
import com.icatchtek.reliant.customer.exception.IchTransportException;
import com.icatchtek.reliant.customer.transport.ICatchINETTransport;
import com.icatchtek.reliant.customer.transport.ICatchITransport;
import com.talrenor.base.BaseDeviceObject;
import com.talrenor.util.Tools;
import com.talrenor.wificamera.AppBase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WIFISDKSession {

    private ICatchCameraSession mCameraSession;
    private ICatchPancamSession mPancamSession;
    ICatchITransport transport;
    /**
     * Becomes true only when both session preparations return true, and destroySession resets it.
     */
    private boolean sessionPrepared = false;

    /**
     * Created together with the instance; its stitched and authorized flags are set in
     * initialClients.
     */
    public iCatchWifiCamera mWifiCamera = new iCatchWifiCamera(BaseDeviceObject.DeviceType.WIFI_ICATCH_TYPE);

    private static WIFISDKSession mInstance = null;

    /**
     * After destroySession clears mInstance, this creates a new object, so references kept from an
     * earlier call still point to the old one.
     */
    public static WIFISDKSession getInstance() {
        if (mInstance == null) {
            mInstance = new WIFISDKSession();
        }
        return mInstance;
    }

    private WIFISDKSession() {

    }

    /**
     * Each call creates new sessions and a new transport. The transport is prepared first because
     * both the PTP-IP setting and both session preparations use it. Any exception makes the result
     * false.
     */
    public boolean prepareSession(boolean enablePtpIp){
        this.mCameraSession = ICatchCameraSession.createSession();
        this.mPancamSession = ICatchPancamSession.createSession();
        this.transport = new ICatchINETTransport("192.168.1.1");
        ICatchGLDisplayPPI displayPPI;
        try{
            this.transport.prepareTransport();
            if (enablePtpIp) {
                // The PTP-IP choice is applied through the transport before the camera session is
                // prepared.
                ICatchCameraSession.getCameraConfig(this.transport).enablePTPIP();
            } else {
                ICatchCameraSession.getCameraConfig(this.transport).disablePTPIP();
            }
            boolean cameraPrepared = this.mCameraSession.prepareSession(this.transport);
            // The system display's x and y densities are given to the panoramic session along with
            // a black colour.
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            displayPPI = new ICatchGLDisplayPPI(dm.xdpi, dm.ydpi);
            boolean pancamPrepared = this.mPancamSession.prepareSession(this.transport, ICatchGLColor.BLACK, displayPPI);
            // Both sessions must report success; a single false makes the whole result false, even
            // if the other session was prepared.
            sessionPrepared = cameraPrepared && pancamPrepared;
        }catch (Exception e){
            e.printStackTrace();
            sessionPrepared = false;
        }
        return sessionPrepared;

    }

    private PancamController mPancamControl;
    private VideoPlayback mVideoPlayback;
    private PreviewStream mPreview;
    private CameraInfo mCameraInfo;
    private CameraFileOperation mImageOperation;
    private CameraControl mControl;
    private CameraProperties mProperty;
    private CameraState mCameraState;
    private CameraConfig mConfig;
    private StreamResolution mSResolution;

    /**
     * Requires prepareSession first. If any constructor throws, the later fields stay unassigned,
     * false is returned and none of the fetches below run. saveCameraInfo and fetchAbilities come
     * after construction because they use mCameraInfo, mControl and mProperty.
     */
    public boolean initialClients(){
        try{
            this.mPancamControl = new PancamController(this.mPancamSession);
            this.mVideoPlayback = new VideoPlayback(this.mPancamSession);
            this.mPreview = new PreviewStream(this.mPancamSession);
            this.mImageOperation = new CameraFileOperation(this.mCameraSession);
            this.mControl = new CameraControl(this.mCameraSession);
            this.mCameraInfo = new CameraInfo(this.mCameraSession);
            this.mProperty = new CameraProperties(this.mCameraSession);
            this.mCameraState = new CameraState(this.mCameraSession);
            this.mConfig = new CameraConfig();
            this.mSResolution = new StreamResolution();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        mWifiCamera.fetchSupportConfigs();
        mWifiCamera.fetchDeviceInfo();
        mWifiCamera.fetchCurrentConfig();
        saveCameraInfo();
        fetchAbilities();
        // Both flags are set to true unconditionally, so isStitchedOnCamera returns true after any
        // successful initialClients.
        mWifiCamera.isStitched = true;
        mWifiCamera.isAuthorized = true;
        return true;
    }

    public boolean isStitchedOnCamera(){
        return mWifiCamera.isStitched;
    }



    private void fetchAbilities() {
        // If the camera supports the date property, sync it to the phone's current time
        if (mProperty.hasFuction(20497)) {
            Date date = new Date(System.currentTimeMillis());
            // Uses the device's default time zone. The space between the date and time parts
            // becomes 'T' and ".0" is appended, giving the form yyyyMMddTHHmmss.0.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HHmmss");
            String str = dateFormat.format(date).replaceAll(" ", "T") + ".0";
            mProperty.setCameraDate(str);
        }
    }

    /**
     * The name and MAC address are stored only when they are non-null and non-empty, so an empty
     * reading never overwrites a value saved earlier. commit writes synchronously.
     */
    private void saveCameraInfo() {
        String cameraName = mCameraInfo.getCameraName();
        AppBase appbase = AppBase.getInstance();
        appbase.getAppDatabase().getString("last_camera_name", "");
        if (cameraName != null && cameraName.length() > 0) {
            appbase.getAppDatabase().edit().putString("last_camera_name", cameraName).commit();
        }
        String macAddress = mControl.getCameraMacAddress();
        if (macAddress != null && macAddress.length() > 0){
            appbase.getAppDatabase().edit().putString("last_camera_mac",macAddress).commit();
        }
    }

    public boolean isSessionPrepared(){
        return this.sessionPrepared;
    }

    public CameraFileOperation getImageOperation(){
        return this.mImageOperation;
    }

    public CameraControl getCameraControl(){
        return this.mControl;
    }

    public VideoPlayback getVideoPlayback(){
        return this.mVideoPlayback;
    }

    public PreviewStream getPreview(){
        return this.mPreview;
    }

    public CameraInfo getCameraInfo(){
        return this.mCameraInfo;
    }

    /**
     * Rebuilds the properties client if it is missing. It can still return null if the constructor
     * throws.
     */
    public  CameraProperties getCameraProperty(){
        if(this.mProperty != null){
            return this.mProperty;
        }else{
            try{
                this.mProperty = new CameraProperties(this.mCameraSession);
            }catch (Exception e){
                e.printStackTrace();
            }
            return this.mProperty;
        }
    }

    public CameraState getCameraState(){
        return this.mCameraState;
    }

    public CameraConfig getCameraConfig(){
        return this.mConfig;
    }

    public PancamController getPancamControl(){
        return this.mPancamControl;
    }

    /**
     * Returns false when there is no camera session (before prepareSession or after
     * destroySession), or when the check throws.
     */
    public boolean checkWifiConnection(){
        boolean result = false;
        if(this.mCameraSession == null){
           return false;
        }
        try {
            result = this.mCameraSession.checkConnection();
        }catch (IchInvalidSessionException e){
            e.printStackTrace();
            Tools.LogE(this.getClass().getName(), "checkWifiConnection failed " + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * The transport is torn down first, whatever the outcome. The camera session is destroyed only
     * when destroyCameraSession is set. The result is true only if it is set and both destroys
     * succeed without an exception. On an exception the fields and the singleton are kept.
     */
    public boolean destroySession(boolean destroyCameraSession){
        if(transport != null){
            try {
                transport.destroyTransport();
            } catch (IchTransportException e) {
                e.printStackTrace();
            }
        }
        boolean result1 = false;
        boolean result2 = false;
        boolean flag = false;
        try{
            if(destroyCameraSession){
                result2 = mCameraSession.destroySession();
            }
            result1 = mPancamSession.destroySession();
            sessionPrepared = false;
            mCameraSession = null;
            mPancamSession = null;
            mInstance = null;
            flag = true;
        }catch (IchInvalidSessionException e){
            e.printStackTrace();
            Tools.LogE(this.getClass().getName(), "checkWifiConnection failed " + e.getLocalizedMessage());
        }
        return result1 && result2 && flag;
    }

    private static final int SUPPORT_PREVIEW = 55295;
    public boolean isPreviewSupport(){
        // Any non-zero property value counts as support. mProperty must already exist, from
        // initialClients or getCameraProperty.
        return (this.mProperty.getCurrentPropertyValue(SUPPORT_PREVIEW) != 0);
    }

    /**
     * Each of the three steps is retried up to three times and stops at its first true. If
     * cancelling returns false, false, true, it is called three times. The steps run in order
     * (cancel download, stop preview, stop playback), and each runs even if the previous one gave
     * up.
     */
    public void abortAllOperation(){
        boolean flag = false;
        int i = 0;
        while(!flag && i < 3){
            flag = this.mImageOperation.cancelFileDownload();
            i = i + 1;
        }
        flag = false;
        i = 0;
        while(!flag && i < 3){
            flag = this.mPreview.stopPreview();
            i = i + 1;
        }
        flag = false;
        i = 0;
        while(!flag && i < 3){
            flag = this.mVideoPlayback.stopVideoPlay();
            i = i + 1;
        }
    }
}
