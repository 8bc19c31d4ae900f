/*
 * Holds one camera device's state: its connection type, current mode and sub-mode, status
 * readings, supported setting lists, current settings and identity strings, all as public mutable
 * fields. Subclasses supply the four fetch methods that fill these fields and the two methods that
 * turn a size string into another string. The constructor sets the mode pair and two mode-related
 * ints to defaults and creates every support list empty, so any code can read or add to the lists
 * without a null check.
 */
package com.talrenor.base;

import com.lannotix.SettingParam;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDeviceObject {
    //region Enum Define
    public enum DeviceType{
        WIFI_ICATCH_TYPE,
        UVC_ICATCH_TYPE
    }
    /**
     * The top-level mode. It pairs with a DeviceSubAction, but nothing here checks that the two
     * match.
     */
    public enum DeviceAction{
        ACTION_MODE_VIDEO, //录像
        ACTION_MODE_PHOTO, //拍照
        ACTION_MODE_TIMELAPSE, //Timelapse
        ACTION_MODE_LIVE //直播
    }
    /**
     * The constants are grouped by the DeviceAction they sit under. Photo sub-modes come first,
     * then video, timelapse and live.
     */
    public enum DeviceSubAction{
        SUB_ACTION_CAPTURE_DEFAULT,//正常拍摄

        SUB_ACTION_PHOTO_TIMER, //Timer照片
        SUB_ACTION_PHOTO_SEQUENCE, //Sequence照片
        SUB_ACTION_PHOTO_AUTO, //Auto照片

        SUB_ACTION_VIDEO_DEFAULT, //正常录像
        SUB_ACTION_VIDEO_LOOP, //录像回环

        SUB_ACTION_TIMELAPSE_VIDEO, //Timelapse视频
        SUB_ACTION_TIMELAPSE_PHOTO, //Timelapse照片

        SUB_ACTION_LIVE_YOUTUBE,
        SUB_ACTION_LIVE_FACEBOOK
    }
    //endregion

    //region Member Define

    public DeviceType type;
    /**
     * The constructor starts these as ACTION_MODE_VIDEO and SUB_ACTION_VIDEO_DEFAULT, a matching
     * pair.
     */
    public DeviceAction action;
    public DeviceSubAction subAction;

    //gyro
    public boolean isStitched;
    public boolean isGyroOn;

    //PVWidth
    public int iPVWidth;

    //battery & SD Card
    public int iBatteryLevel;
    public int iTempreture;

    public boolean hasSDCard;
    public int iSDFreeSpace;

    //capture
    public int iPhotoMode;
    public boolean isAuthorized;

    public int iPhotoNumber;
    public int iPhotoLeftNumber;

    public int iVideoSeconds;
    public int iVideoLeftSeconds;

    public int iBackLensAE;
    public int iFrontLensAE;

    public int iPhotoTimerValue;
    public int iPhotoSequenceValue;
    public int iPhotoAutoValue;

    //Video type
    public int iVideoMode;//video带不带audio
    public boolean isMute;
    public int iVideoLoopValue;

    //Timelapse
    public int iTimelapseType;
    public int iTimeLapseDuration;
    public int iTimeLapseVideoInterval;
    public int iTimeLapsePhotoInterval;

    //mode 配置相关
    public boolean isBusy;
    public int iLivePlatform;
    public int iPowerSave;

    //支持的配置参数
    public List<SettingParam> supportVideoSizeList;
    public List<SettingParam> supportVideoTypes;
    public List<SettingParam> supportVideoLoopValues;

    public List<SettingParam> supportImageSizeList;
    public List<SettingParam> supportCaptureTypes;

    public List<SettingParam> supportTimerCapture;
    public List<SettingParam> supportSequenceCapture;

    public List<SettingParam> supportTimelapseTypes;
    public List<SettingParam> supportTimelapseVideoInterval;
    public List<SettingParam> supportTimelapsePhotoInterval;
    public List<SettingParam> supportTimelapseDuration;

    public List<SettingParam> supportEV;
    public List<SettingParam> supportISO;
    public List<SettingParam> supportSharpness;
    public List<SettingParam> supportPhotoQuality;
    public List<SettingParam> supportColor;//photo Quality、sharpness、color、whitebalance
    public List<SettingParam> supportWhiteBalance;
    public List<SettingParam> supportCapatureDelay;
    public List<SettingParam> supportDateStamps;

    public List<SettingParam> supportPowerSave;
    public List<SettingParam> supportPVWidth;

    //当前configuration
    public String currentImageSize;
    public String currentVideoSize;
    public int currentColor;
    public int currentWBMode;
    public int currentEV; //亮度
    public int currentISO;
    public int currentSharpness;
    public int currentDateStamp;
    public int currentCaptureDelay;

    public int currentPhotoQuality;
    public String currentLiveResolution;

    //设备信息
    public String sPruductName;
    public String sFWVersion;
    public String sSDKVersion;
    public String SSID;
    public String sMACAddr;
    //endregion

    public BaseDeviceObject(DeviceType type) {
        this.type = type;
        this.action = DeviceAction.ACTION_MODE_VIDEO;
        this.subAction = DeviceSubAction.SUB_ACTION_VIDEO_DEFAULT;
        // Only these two mode-related ints get explicit defaults. The other int fields keep Java's
        // default of zero.
        this.iVideoMode = 0;
        this.isMute = false;
        this.iTimelapseType = 0;
        // Creating every list here means a subclass or caller can add items at once without first
        // checking for null.
        this.supportVideoSizeList = new ArrayList<>();
        this.supportVideoTypes = new ArrayList<>();
        this.supportVideoLoopValues = new ArrayList<>();
        this.supportImageSizeList = new ArrayList<>();
        this.supportCaptureTypes = new ArrayList<>();
        this.supportTimerCapture = new ArrayList<>();
        this.supportSequenceCapture = new ArrayList<>();
        this.supportTimelapseTypes = new ArrayList<>();
        this.supportTimelapseVideoInterval = new ArrayList<>();
        this.supportTimelapsePhotoInterval = new ArrayList<>();
        this.supportTimelapseDuration = new ArrayList<>();
        this.supportEV = new ArrayList<>();
        this.supportISO = new ArrayList<>();
        this.supportSharpness = new ArrayList<>();
        this.supportPhotoQuality = new ArrayList<>();
        this.supportColor = new ArrayList<>();
        this.supportWhiteBalance = new ArrayList<>();
        this.supportCapatureDelay = new ArrayList<>();
        this.supportDateStamps = new ArrayList<>();
        this.supportPowerSave = new ArrayList<>();
        this.supportPVWidth = new ArrayList<>();
    }

    /**
     * Each fetch method reports success as a boolean. fetchDevicePreviewStatus returns nothing, so
     * callers get no success flag from it.
     */
    public abstract boolean fetchDeviceInfo();
    public abstract boolean fetchCurrentConfig();
    public abstract boolean fetchSupportConfigs();
    public abstract void fetchDevicePreviewStatus();
    /**
     * Both take a size string and return a String. How they convert it is up to each subclass.
     */
    public abstract String formatVideoSize(String size);
    public abstract String formatImageSize(String size);

}
