/*
 * Reads and writes camera settings through one property client taken from the session at
 * construction, with each setting exposed as a typed getter or setter. Nothing is cached, so each
 * getter runs a fresh query and each setter a fresh write. Most methods catch any exception, print
 * it, log it, and return a fixed default such as null, false, 0, 255, -1, "unknown" or an empty
 * string. Callers must treat those defaults as possible failures. A few settings are translated
 * between UI indexes or hex strings and the raw values the camera stores.
 */
package com.lannotix.wifi;

import com.icatchtek.control.customer.ICatchCameraProperty;
import com.icatchtek.control.customer.ICatchCameraSession;
import com.icatchtek.control.customer.ICatchCameraUtil;
import com.icatchtek.control.customer.exception.IchCameraModeException;
import com.icatchtek.control.customer.exception.IchDevicePropException;
import com.icatchtek.reliant.customer.exception.IchInvalidArgumentException;
import com.icatchtek.reliant.customer.exception.IchInvalidSessionException;
import com.icatchtek.reliant.customer.exception.IchSocketException;
import com.icatchtek.reliant.customer.type.ICatchVideoFormat;
import com.talrenor.util.Tools;

import java.util.List;

public class CameraProperties {
	/**
	 * Log tag used only by setVideoSize; every other method logs under the runtime class name
	 * instead.
	 */
	private static final String tag = "CameraProperties";
	/**
	 * Client that every call in the class goes through, assigned only in the constructor. Only
	 * getSDCardSpeed and getCurrentPropertyValue check it for null; elsewhere a null client throws
	 * inside the try, and the catch-all methods turn that into their default.
	 */
	private ICatchCameraProperty cameraProperty;

	/**
	 * An IchInvalidSessionException from getPropertyClient propagates, so construction fails
	 * instead of producing an object with no client.
	 */
	public CameraProperties(ICatchCameraSession session) throws IchInvalidSessionException {
		this.cameraProperty = session.getPropertyClient();
	}

	/**
	 * Returns the supported image size strings, or null when the query fails. The list getters in
	 * this class all follow this null-on-failure pattern.
	 */
	public List<String> getSupportedImageSizes() {
		List<String> sizes = null;
		try {
			sizes = cameraProperty.getSupportedImageSizes();
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getSupportedImageSizes failed " + e.getLocalizedMessage());
		}
		return sizes;
	}

	/**
	 * Video counterpart of getSupportedImageSizes; its strings feed getConvertSupportedVideoSizes.
	 */
	public List<String> getSupportedVideoSizes() {
		List<String> sizes = null;
		try {
			sizes = cameraProperty.getSupportedVideoSizes();
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getSupportedVideoSizes failed " + e.getLocalizedMessage());
		}
		return sizes;
	}

	public List<Integer> getSupportedWhiteBalances() {
		List<Integer> whiteBalances = null;
		try {
			whiteBalances = cameraProperty.getSupportedWhiteBalances();
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getSupportedWhiteBalances failed " + e.getLocalizedMessage());
		}
		return whiteBalances;
	}

	/**
	 * Returns the capture delay options reported by the camera, or null on failure.
	 */
	public List<Integer> getSupportedCaptureDelays() {
		List<Integer> captureDelays = null;
		try {
			captureDelays = cameraProperty.getSupportedCaptureDelays();
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getSupportedCaptureDelays failed " + e.getLocalizedMessage());
		}
		return captureDelays;
	}

	/**
	 * Runs the same client query, with the same logged text, as getSupportedLightFrequencies
	 * further down.
	 */
	public List<Integer> getSupportedLightFrequencys() {
		List<Integer> lightFrequencys = null;
		try {
			lightFrequencys = cameraProperty.getSupportedLightFrequencies();
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getSupportedLightFrequencies failed " + e.getLocalizedMessage());
		}
		return lightFrequencys;
	}

	/**
	 * Returns the client's result for the write, or false if it throws. The boolean setters share
	 * this false-on-failure pattern, so false cannot tell a rejected value from a lost connection.
	 */
	public boolean setImageSize(String imageSize) {
		boolean ret = false;
		try {
			ret = cameraProperty.setImageSize(imageSize);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "setImageSize failed " + e.getLocalizedMessage());
		}
		return ret;
	}

	/**
	 * Catches only the four listed camera exceptions. Any other exception, including a runtime
	 * one, reaches the caller instead of becoming false.
	 */
	public boolean setVideoSize(String videoResolution) {
		try {
			return cameraProperty.setVideoSize(videoResolution);
		} catch (IchSocketException e) {
			Tools.LogE(tag, "IchSocketException");
			e.printStackTrace();
		} catch (IchCameraModeException e) {
			Tools.LogE(tag, "IchCameraModeException");
			e.printStackTrace();
		} catch (IchInvalidSessionException e) {
			Tools.LogE(tag, "IchInvalidSessionException");
			e.printStackTrace();
		} catch (IchDevicePropException e) {
			Tools.LogE(tag, "IchDevicePropException");
			e.printStackTrace();
		}
		return false;
	}

	public boolean setWhiteBalance(int wb) {
		boolean ret = false;
		// Refuses negative values and 255 before any camera call. 255 is what
		// getCurrentWhiteBalance returns when its query fails, so a failed read cannot be written
		// back as a setting.
		if (wb < 0 || wb == 255) {
			return false;
		}
		try {
			ret = cameraProperty.setWhiteBalance(wb);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "setWhiteBalance failed " + e.getLocalizedMessage());
		}
		return ret;
	}

	/**
	 * Starts from "unknown" so a failed query still yields a displayable string. A null reply from
	 * the client is returned as null.
	 */
	public String getCurrentImageSize() {
		String currentImageSize = "unknown";
		try {
			currentImageSize = cameraProperty.getCurrentImageSize();
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getCurrentImageSize failed " + e.getLocalizedMessage());
		}
		return currentImageSize;
	}

	public String getCurrentVideoSize() {
		String currentVideoSize = "unknown";
		try {
			currentVideoSize = cameraProperty.getCurrentVideoSize();
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getCurrentVideoSize failed " + e.getLocalizedMessage());
		}
		return currentVideoSize;
	}

	/**
	 * Returns 255 when the query fails, the same value setWhiteBalance refuses.
	 */
	public int getCurrentWhiteBalance() {
		int currentWhiteBalance = 255;
		try {
			currentWhiteBalance = cameraProperty.getCurrentWhiteBalance();
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getCurrentWhiteBalance failed " + e.getLocalizedMessage());
		}
		return currentWhiteBalance;
	}

	/**
	 * Returns 255 when the query fails; no setter in this class pairs with it.
	 */
	public int getCurrentLightFrequency() {
		int currentLightFrequency = 255;
		try {
			currentLightFrequency = cameraProperty.getCurrentLightFrequency();
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getCurrentLightFrequency failed " + e.getLocalizedMessage());
		}
		return currentLightFrequency;
	}

	public boolean setCaptureDelay(int delay) {
		boolean ret = false;
		try {
			ret = cameraProperty.setCaptureDelay(delay);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "setCaptureDelay failed " + e.getLocalizedMessage());
		}
		return ret;
	}

	/**
	 * Falls back to 0 on failure, which cannot be told apart from a real reply of 0.
	 */
	public int getCurrentCaptureDelay() {
		int currentCaptureDelay = 0;
		try {
			currentCaptureDelay = cameraProperty.getCurrentCaptureDelay();
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getCurrentCaptureDelay failed " + e.getLocalizedMessage());
		}
		return currentCaptureDelay;
	}

	public int getCurrentDateStamp() {
		int currentDateStamp = 0;
		try {
			currentDateStamp = cameraProperty.getCurrentDateStamp();
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getCurrentDateStamp failed " + e.getLocalizedMessage());
		}
		return currentDateStamp;
	}

	/**
	 * Reads string property 55297 and returns an empty string on failure; it only prints the stack
	 * trace and writes no log entry.
	 */
	public String getMarkDataPath() {
		String markDataPath = "";
		try {
			markDataPath = cameraProperty.getCurrentStringPropertyValue(55297);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return markDataPath;
	}

	/**
	 * Reads string property 55297; on failure it returns an empty string and only prints the stack
	 * trace.
	 */
	public String getCalibDataPath() {
		String calibDataPath = "";
		try {
			calibDataPath = cameraProperty.getCurrentStringPropertyValue(55297);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return calibDataPath;
	}

	public boolean setDateStamp(int mode) {
		Boolean ret = false;
		try {
			ret = cameraProperty.setDateStamp(mode);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "setDateStamp failed " + e.getLocalizedMessage());
		}
		return ret;
	}

	/**
	 * Fetches the ids of all properties the camera reports as supported, or null on failure;
	 * hasFuction depends on this list.
	 */
	public List<Integer> getSupportFuction() {
		List<Integer> supptedFunctions = null;
		try {
			supptedFunctions = cameraProperty.getSupportedProperties();
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getSupportFuction failed " + e.getLocalizedMessage());
		}
		return supptedFunctions;

	}

	/**
	 * Returns 255 on failure, the value setCurrentBurst refuses.
	 */
	public int getCurrentBurstNum() {
		int burstNumber = 255;
		try {
			burstNumber = cameraProperty.getCurrentBurstNumber();
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getCurrentBurstNumber failed " + e.getLocalizedMessage());
		}
		return burstNumber;
	}

	/**
	 * Makes the same client call as getCurrentBurstNum; only the logged text differs.
	 */
	public int getCurrentAppBurstNum() {
		int burstNumber = 255;
		try {
			burstNumber = cameraProperty.getCurrentBurstNumber();
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getCurrentAppBurstNum failed " + e.getLocalizedMessage());
		}
		return burstNumber;
	}

	public boolean setCurrentBurst(int burst) {
		boolean ret = false;
		// As with white balance, refuses negatives and the 255 failure value of the burst getters
		// without contacting the camera.
		if (burst < 0 || burst == 255) {
			return false;
		}
		try {
			ret = cameraProperty.setBurstNumber(burst);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "setBurstNumber failed " + e.getLocalizedMessage());
		}
		return ret;
	}

	/**
	 * Fetches the raw strings through getSupportedImageSizes, then converts them to integer codes
	 * with the SDK utility. If the first query failed, the null list is still passed to the
	 * converter. Only IchInvalidArgumentException is caught, so any other exception from the
	 * conversion reaches the caller, whereas the video variant below catches everything.
	 */
	public List<Integer> getConvertSupportedImageSizes() {
		List<Integer> support_image_size = null;
		List<String> supportedImageSizes = getSupportedImageSizes();
		try {
			support_image_size = ICatchCameraUtil.convertImageSizes(supportedImageSizes);
		} catch (IchInvalidArgumentException e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "convertImageSizes failed " + e.getLocalizedMessage());
		}
		return support_image_size;
	}

	/**
	 * Performs the same query-then-convert steps for video sizes, with every exception turned into
	 * a null result.
	 */
	public List<Integer> getConvertSupportedVideoSizes() {
		List<Integer> support_video_size = null;
		List<String> supportedVideoSizes = getSupportedVideoSizes();
		try {
			support_video_size = ICatchCameraUtil.convertVideoSizes(supportedVideoSizes);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "convertVideoSizes failed " + e.getLocalizedMessage());
		}
		return support_video_size;
	}

	/**
	 * Returns false when the supported list cannot be fetched. Otherwise the int is boxed and
	 * matched by value through equals. Each call queries the camera again, so checking several
	 * properties costs one round trip per check.
	 */
	public boolean hasFuction(int property) {
		List<Integer> supportFuction = getSupportFuction();
		if (supportFuction == null) {
			return false;
		}
		return supportFuction.contains(property);
	}

	/**
	 * Returns the date stamp options, or null on failure; setDateStamp sends one mode value.
	 */
	public List<Integer> getSupportedDateStamps() {
		List<Integer> dateStamps = null;
		try {
			dateStamps = cameraProperty.getSupportedDateStamps();
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getSupportedDateStamps failed " + e.getLocalizedMessage());
		}
		return dateStamps;
	}

	public List<Integer> getSupportedBurstNumbers() {
		List<Integer> burstNumbers = null;
		try {
			burstNumbers = cameraProperty.getSupportedBurstNumbers();
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getSupportedBurstNumbers failed " + e.getLocalizedMessage());
		}
		return burstNumbers;
	}

	public List<Integer> getSupportedLightFrequencies() {
		List<Integer> lightFrequencies = null;
		try {
			lightFrequencies = cameraProperty.getSupportedLightFrequencies();
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getSupportedLightFrequencies failed " + e.getLocalizedMessage());
		}
		return lightFrequencies;
	}

	/**
	 * Duration and interval lists below come from separate client queries, each null on failure.
	 */
	public List<Integer> getSupportedTimeLapseDurations() {
		List<Integer> timeLapseDurations = null;
		try {
			timeLapseDurations = cameraProperty.getSupportedTimeLapseDurations();
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getSupportedTimeLapseDurations failed " + e.getLocalizedMessage());
		}
		return timeLapseDurations;
	}

	public List<Integer> getSupportedTimeLapseIntervals() {
		List<Integer> timeLapseIntervals = null;
		try {
			timeLapseIntervals = cameraProperty.getSupportedTimeLapseIntervals();
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getSupportedTimeLapseIntervals failed " + e.getLocalizedMessage());
		}
		return timeLapseIntervals;
	}

	public boolean setTimeLapseDuration(int duration) {
		boolean ret = false;
		// Refuses only negative durations before the call; every other value, including 255, is
		// sent to the camera.
		if (duration < 0)
			return false;

		try {
			ret = cameraProperty.setTimeLapseDuration(duration);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "setTimeLapseDuration failed " + e.getLocalizedMessage());
		}
		return ret;
	}

	public int getCurrentTimeLapseDuration() {
		int duration = 255;
		try {
			duration = cameraProperty.getCurrentTimeLapseDuration();
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getCurrentTimeLapseDuration failed " + e.getLocalizedMessage());
		}
		return duration;
	}

	public boolean setTimeLapseInterval(int interval) {
		boolean ret = false;
		// Refuses negatives and 255, the value getCurrentTimeLapseInterval returns when its query
		// fails.
		if (interval < 0 || interval == 255)
			return false;

		try {
			ret = cameraProperty.setTimeLapseInterval(interval);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "setTimeLapseInterval failed " + e.getLocalizedMessage());
		}
		return ret;
	}

	public int getCurrentTimeLapseInterval() {
		int interval = 255;
		try {
			interval = cameraProperty.getCurrentTimeLapseInterval();
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getCurrentTimeLapseInterval failed " + e.getLocalizedMessage());
		}
		return interval;
	}

	/**
	 * Both zoom getters fall back to 0 on failure, which cannot be told apart from a real reply of
	 * 0.
	 */
	public int getMaxZoomRatio() {
		int maxZoomRatio = 0;
		try {
			maxZoomRatio = cameraProperty.getMaxZoomRatio();
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getMaxZoomRatio failed " + e.getLocalizedMessage());
		}
		return maxZoomRatio;
	}

	public int getCurrentZoomRatio() {
		int currentZoomRatio = 0;
		try {
			currentZoomRatio = cameraProperty.getCurrentZoomRatio();
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getCurrentZoomRatio failed " + e.getLocalizedMessage());
		}
		return currentZoomRatio;
	}

	/**
	 * Upside-down and slow-motion values are read and written as raw ints, with no range check and
	 * 0 or false on failure.
	 */
	public int getCurrentUpsideDown() {
		int currentUpsideDown = 0;
		try {
			currentUpsideDown = cameraProperty.getCurrentUpsideDown();
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getCurrentUpsideDown failed " + e.getLocalizedMessage());
		}
		return currentUpsideDown;
	}

	public boolean setUpsideDown(int value) {
		boolean ret = false;
		try {
			ret = cameraProperty.setUpsideDown(value);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "setUpsideDown failed " + e.getLocalizedMessage());
		}
		return ret;
	}

	public int getCurrentSlowMotion() {
		int currentSlowMotion = 0;
		try {
			currentSlowMotion = cameraProperty.getCurrentSlowMotion();
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getCurrentSlowMotion failed " + e.getLocalizedMessage());
		}
		return currentSlowMotion;
	}

	public boolean setSlowMotion(int value) {
		boolean ret = false;
		try {
			ret = cameraProperty.setSlowMotion(value);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "setSlowMotion failed " + e.getLocalizedMessage());
		}
		return ret;
	}

	/**
	 * Writes the date string unchanged to string property 20497. No format check is done here, so
	 * the client's result is the only validation.
	 */
	public boolean setCameraDate(String date) {
		boolean ret = false;
		try {
			ret = cameraProperty.setStringPropertyValue(20497, date);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "setCameraDate failed " + e.getLocalizedMessage());
		}
		return ret;
	}

	/**
	 * Writes to string property 55356, the same id getCameraSsid reads.
	 */
	public boolean setCameraSsid(String ssid) {
		boolean ret = false;
		try {
			ret = cameraProperty.setStringPropertyValue(55356, ssid);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "setCameraSsid failed " + e.getLocalizedMessage());
		}
		return ret;
	}

	/**
	 * Returns null, not an empty string, when the read fails, unlike the hotspot getters further
	 * down.
	 */
	public String getCameraSsid() {
		String ssid = null;
		try {
			ssid = cameraProperty.getCurrentStringPropertyValue(55356);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getCameraSsid failed " + e.getLocalizedMessage());
		}
		return ssid;
	}

	/**
	 * Writes to string property 55357, the same id getCameraPassword reads.
	 */
	public boolean setCameraPassword(String password) {
		boolean ret = false;
		try {
			ret = cameraProperty.setStringPropertyValue(55357, password);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "setCameraPassword failed " + e.getLocalizedMessage());
		}
		return ret;
	}

	public String getCameraPassword() {
		String password = null;
		try {
			password = cameraProperty.getCurrentStringPropertyValue(55357);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getCameraPassword failed " + e.getLocalizedMessage());
		}
		return password;
	}

	/**
	 * Writes the raw value to integer property 55280 with no range check.
	 */
	public boolean setCaptureDelayMode(int value) {
		boolean ret = false;
		try {
			ret = cameraProperty.setPropertyValue(55280, value);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "setCaptureDelayMode failed " + e.getLocalizedMessage());
		}
		return ret;
	}

	/**
	 * Uses the same CMD_SET_LOOP_RECORD id that getLoopRecordValue reads.
	 */
	public boolean setLoopRecordValue(int value) {
		boolean ret = false;
		try {
			ret = cameraProperty.setPropertyValue(iCatchCMD.CMD_SET_LOOP_RECORD, value);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "setLoopRecordValue failed " + e.getLocalizedMessage());
		}
		return ret;
	}

	public int getLoopRecordValue() {
		int value = 0;
		try {
			value = cameraProperty.getCurrentPropertyValue(iCatchCMD.CMD_SET_LOOP_RECORD);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getLoopRecordValue failed " + e.getLocalizedMessage());
		}
		return value;
	}

	/**
	 * Falls back to 0 on failure, which cannot be told apart from a real reading of 0.
	 */
	public int getBatteryLevel() {
		int value = 0;
		try {
			value = cameraProperty.getCurrentPropertyValue(iCatchCMD.CMD_BATTERY_LEVEL);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getLoopRecordValue failed " + e.getLocalizedMessage());
		}
		return value;
	}

	public int getTempreture() {
		int value = 0;
		try {
			value = cameraProperty.getCurrentPropertyValue(iCatchCMD.CMD_TEMPRETURE);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getTempreture failed " + e.getLocalizedMessage());
		}
		return value;
	}

	/**
	 * Returns the raw camera value with no reverse mapping, unlike getPVWidthIndex. Callers
	 * therefore get level values rather than the indexes setMuteState accepts.
	 */
	public int getMuteState() {
		int value = 0;
		try {
			value = cameraProperty.getCurrentPropertyValue(iCatchCMD.CMD_MUTE);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getMuteState failed " + e.getLocalizedMessage());
		}
		return value;
	}

	public boolean setMuteState(int value) {

		// map the UI index to the camera's level value
		if (value == 1) {
			value = 3;
		} else if (value == 2) {
			value = 5;
		}
		boolean ret = false;
		try {
			ret = cameraProperty.setPropertyValue(iCatchCMD.CMD_MUTE, value);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "setEV failed " + e.getLocalizedMessage());
		}
		return ret;
	}

	/**
	 * Translates the raw width back to a UI index. Raw 1 to 4 becomes 1, 5 becomes 2, and 0,
	 * negatives and values above 5 are returned unchanged. Round trip with setPVWidthIndex: index
	 * 1 is written as 3 and read back as 1; index 2 is written as 5 and read back as 2.
	 */
	public int getPVWidthIndex() {
		int value = 0;
		try {
			// The mapping sits inside the try, so if this read throws, value stays 0 and no
			// mapping is applied.
			value = cameraProperty.getCurrentPropertyValue(iCatchCMD.CMD_PV_WIDTH);

			// Treating the whole range 1 to 4 as index 1 means raw values other than the 3 written
			// by setPVWidthIndex also land on index 1.
			if (value > 0 && value < 5) {
				value = 1;
			} else if (value == 5) {
				value = 2;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getPVWidthIndex failed " + e.getLocalizedMessage());
		}
		return value;
	}

	public boolean setPVWidthIndex(int value) {
		// map the UI index to the camera's width value
		if (value == 1) {
			value = 3;
		} else if (value == 2) {
			value = 5;
		}
		boolean ret = false;
		try {
			ret = cameraProperty.setPropertyValue(iCatchCMD.CMD_PV_WIDTH, value);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "setPVWidthIndex failed " + e.getLocalizedMessage());
		}
		return ret;
	}

	/**
	 * Gyro state is written and read as a raw int through the CMD_GYRO_ON id.
	 */
	public int getGyroState() {
		int value = 0;
		try {
			value = cameraProperty.getCurrentPropertyValue(iCatchCMD.CMD_GYRO_ON);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getGyroState failed " + e.getLocalizedMessage());
		}
		return value;
	}

	public boolean setGyroState(int value) {
		boolean ret = false;
		try {
			ret = cameraProperty.setPropertyValue(iCatchCMD.CMD_GYRO_ON, value);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "setGyro failed " + e.getLocalizedMessage());
		}
		return ret;
	}

	/**
	 * Exposure value is written as a raw int with no range check; getEV reads it back through the
	 * same id.
	 */
	public boolean setEV(int value) {
		boolean ret = false;
		try {
			ret = cameraProperty.setPropertyValue(iCatchCMD.CMD_SET_EV, value);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "setEV failed " + e.getLocalizedMessage());
		}
		return ret;
	}

	public int getEV() {
		int value = 0;
		try {
			value = cameraProperty.getCurrentPropertyValue(iCatchCMD.CMD_SET_EV);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getVideoRecordingTime failed " + e.getLocalizedMessage());
		}
		return value;
	}

	/**
	 * Encodes the value as a lowercase hex string with a 0x prefix, so 200 becomes "0xc8". A
	 * negative value such as -1 becomes "0xffffffff" because Integer.toHexString treats it as
	 * unsigned.
	 */
	public boolean setFrontLensAE(int value) {
		boolean ret = false;
		try {
			String data = String.format("0x%s", Integer.toHexString(value));
			ret = cameraProperty.setStringPropertyValue(iCatchCMD.CMD_SET_AE_FRONT, data);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "setFrontLensAE failed " + e.getLocalizedMessage());
		}
		return ret;
	}

	/**
	 * Reverses setFrontLensAE, so "0xc8" gives 200. The first two characters are dropped whenever
	 * "0x" appears anywhere in the string, so the reply must start with it. A null reply throws
	 * inside the try and gives 0, as does any parse failure. Because "ffffffff" is above the int
	 * range for parseInt, a negative value written by the setter reads back as 0.
	 */
	public int getFrontLensAE() {
		int value = 0;
		try {
			String string = cameraProperty.getCurrentStringPropertyValue(iCatchCMD.CMD_SET_AE_FRONT);
			if (string.length() > 0 && string.contains("0x")) {
				value = Integer.parseInt(string.substring(2), 16);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getFrontLensAE failed " + e.getLocalizedMessage());
		}
		return value;
	}

	/**
	 * Uses the same hex encoding as setFrontLensAE, sent to the back lens id.
	 */
	public boolean setBackLensAE(int value) {
		boolean ret = false;
		try {
			String data = String.format("0x%s", Integer.toHexString(value));
			ret = cameraProperty.setStringPropertyValue(iCatchCMD.CMD_SET_AE_BACK, data);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "setBackLensAE failed " + e.getLocalizedMessage());
		}
		return ret;
	}

	/**
	 * Uses the same hex decoding as getFrontLensAE, returning 0 for a missing prefix, a null reply
	 * or a parse failure.
	 */
	public int getBackLensAE() {
		int value = 0;
		try {
			String string = cameraProperty.getCurrentStringPropertyValue(iCatchCMD.CMD_SET_AE_BACK);
			if (string.length() > 0 && string.contains("0x")) {
				value = Integer.parseInt(string.substring(2), 16);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getBackLensAE failed " + e.getLocalizedMessage());
		}
		return value;
	}

	/**
	 * Writes the raw value to CMD_SET_POWER_SAVE; getPowerSave reads through the same id and
	 * returns 0 on failure.
	 */
	public boolean setPowerSave(int value) {
		boolean ret = false;
		try {
			ret = cameraProperty.setPropertyValue(iCatchCMD.CMD_SET_POWER_SAVE, value);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "setEV failed " + e.getLocalizedMessage());
		}
		return ret;
	}

	public int getPowerSave() {
		int value = 0;
		try {
			value = cameraProperty.getCurrentPropertyValue(iCatchCMD.CMD_SET_POWER_SAVE);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getVideoRecordingTime failed " + e.getLocalizedMessage());
		}
		return value;
	}

	/**
	 * The timer, sequence, ISO, sharpness, color and photo quality pairs below each write and read
	 * one integer id, returning false or 0 on failure.
	 */
	public boolean setCaptureTimer(int time) {
		boolean ret = false;
		try {
			ret = cameraProperty.setPropertyValue(iCatchCMD.CMD_SET_CAPTURE_TIMER, time);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "setCaptureTimer failed " + e.getLocalizedMessage());
		}
		return ret;
	}

	public int getCaptureTimer() {
		int value = 0;
		try {
			value = cameraProperty.getCurrentPropertyValue(iCatchCMD.CMD_SET_CAPTURE_TIMER);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getVideoRecordingTime failed " + e.getLocalizedMessage());
		}
		return value;
	}

	public boolean setCaptureSeqence(int value) {
		boolean ret = false;
		try {
			ret = cameraProperty.setPropertyValue(iCatchCMD.CMD_SET_CAPTURE_SEQUENCE, value);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "setCaptureTimer failed " + e.getLocalizedMessage());
		}
		return ret;
	}

	public int getCaptureSequence() {
		int value = 0;
		try {
			value = cameraProperty.getCurrentPropertyValue(iCatchCMD.CMD_SET_CAPTURE_SEQUENCE);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getVideoRecordingTime failed " + e.getLocalizedMessage());
		}
		return value;
	}

	/**
	 * Triggers the reset by writing 1 to CMD_RESET; the result only reports whether that write was
	 * accepted.
	 */
	public boolean resetCamera() {
		boolean ret = false;
		try {
			ret = cameraProperty.setPropertyValue(iCatchCMD.CMD_RESET, 1);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "setISO failed " + e.getLocalizedMessage());
		}
		return ret;
	}

	public boolean setISO(int value) {
		boolean ret = false;
		try {
			ret = cameraProperty.setPropertyValue(iCatchCMD.CMD_SET_ISO, value);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "setISO failed " + e.getLocalizedMessage());
		}
		return ret;
	}

	public int getISO() {
		int value = 0;
		try {
			value = cameraProperty.getCurrentPropertyValue(iCatchCMD.CMD_SET_ISO);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getVideoRecordingTime failed " + e.getLocalizedMessage());
		}
		return value;
	}

	public boolean setSharpness(int value) {
		boolean ret = false;
		try {
			ret = cameraProperty.setPropertyValue(iCatchCMD.CMD_SET_SHARPNESS, value);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "setSharpness failed " + e.getLocalizedMessage());
		}
		return ret;
	}

	public int getSharpness() {
		int value = 0;
		try {
			value = cameraProperty.getCurrentPropertyValue(iCatchCMD.CMD_SET_SHARPNESS);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getVideoRecordingTime failed " + e.getLocalizedMessage());
		}
		return value;
	}

	public boolean setColor(int value) {
		boolean ret = false;
		try {
			ret = cameraProperty.setPropertyValue(iCatchCMD.CMD_SET_COLOR, value);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "setSharpness failed " + e.getLocalizedMessage());
		}
		return ret;
	}

	public int getColor() {
		int value = 0;
		try {
			value = cameraProperty.getCurrentPropertyValue(iCatchCMD.CMD_SET_COLOR);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getVideoRecordingTime failed " + e.getLocalizedMessage());
		}
		return value;
	}

	public boolean setPhotoQuality(int value) {
		boolean ret = false;
		try {
			ret = cameraProperty.setPropertyValue(iCatchCMD.CMD_SET_PHOTO_QUALITY, value);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "setSharpness failed " + e.getLocalizedMessage());
		}
		return ret;
	}

	public int getPhotoQuality() {
		int value = 0;
		try {
			value = cameraProperty.getCurrentPropertyValue(iCatchCMD.CMD_SET_PHOTO_QUALITY);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getVideoRecordingTime failed " + e.getLocalizedMessage());
		}
		return value;
	}

	/**
	 * Falls back to 0 on failure, which cannot be told apart from a real reply of 0.
	 */
	public int getVideoRecordingTime() {
		int time = 0;
		try {
			time = cameraProperty.getCurrentPropertyValue(iCatchCMD.CMD_RECORD_TIME);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "getVideoRecordingTime failed " + e.getLocalizedMessage());
		}
		return time;
	}

	/**
	 * Returns the SDK format object, or null on failure, with no log entry; getCurrentStreamFormat
	 * runs the identical query.
	 */
	public ICatchVideoFormat getCurrentStreamingInfo() {
		ICatchVideoFormat videoFormat = null;
		try {
			videoFormat = cameraProperty.getCurrentStreamingInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videoFormat;
	}

	/**
	 * Builds a compact descriptor from the current stream format. For example, an H.264 stream
	 * 1280 wide and 720 high at bitrate 4000000 and 30 fps gives
	 * "H264?W=1280&H=720&BR=4000000&FPS=30"; MJPEG leaves out the FPS field. Any other codec, or a
	 * failed query, returns null.
	 */
	public String getCurrentStreamInfo() {
		String res = null;
		ICatchVideoFormat videoFormat = null;
		try {
			videoFormat = cameraProperty.getCurrentStreamingInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed query leaves videoFormat null, and the codec reads below sit outside any try,
		// so this guard keeps them from throwing.
		if (videoFormat == null) {
			return res;
		}
		// codec 41 is H.264, codec 64 is MJPEG
		if (videoFormat.getCodec() == 41) {
			res = "H264?W=" + videoFormat.getVideoW() + "&H=" + videoFormat.getVideoH() + "&BR="
					+ videoFormat.getBitrate() + "&FPS=" + videoFormat.getFrameRate();
		} else if (videoFormat.getCodec() == 64) {
			res = "MJPG?W=" + videoFormat.getVideoW() + "&H=" + videoFormat.getVideoH() + "&BR=" + videoFormat.getBitrate();
		}
		return res;

	}

	public ICatchVideoFormat getCurrentStreamFormat() {
		ICatchVideoFormat videoFormat = null;
		try {
			videoFormat = cameraProperty.getCurrentStreamingInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videoFormat;

	}

	/**
	 * Returns every streaming format the camera reports, or null on failure, with only a printed
	 * stack trace.
	 */
	public List<ICatchVideoFormat> getResolutionList() {
		List<ICatchVideoFormat> ICatchVideoFormatList = null;
		try {
			ICatchVideoFormatList = cameraProperty.getSupportedStreamingInfos();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ICatchVideoFormatList;
	}

	/**
	 * Uses -1 as its failure value, so a missing client or a failed query can be told apart from a
	 * real reading of 0.
	 */
	public int getSDCardSpeed() {
		int sdCardSpeed = -1;
		if (cameraProperty != null) {
			try {
				sdCardSpeed = cameraProperty.getCurrentPropertyValue(iCatchCMD.CMD_SDCARD_SPEED);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sdCardSpeed;
	}

	/**
	 * Generic integer read by raw id. A missing client and a failed query both return 0, the same
	 * as a real value of 0.
	 */
	public int getCurrentPropertyValue(int id) {
		if (cameraProperty != null) {
			try {
				return cameraProperty.getCurrentPropertyValue(id);

			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Reads string property 55353, which setApParam writes as the SSID; returns an empty string on
	 * failure.
	 */
	public String getHotspotsSSID() {
		String value = "";
		try {
			value = cameraProperty.getCurrentStringPropertyValue(55353);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Reads string property 55354, which setApParam writes as the password; returns an empty
	 * string on failure.
	 */
	public String getHotspotsPSD() {
		String value = "";
		try {
			value = cameraProperty.getCurrentStringPropertyValue(55354);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Generic string write by raw id, returning false on any exception.
	 */
	public boolean setStringValue(int id, String value) {
		try {
			return cameraProperty.setStringPropertyValue(id, value);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Generic integer write by raw id, returning false on any exception.
	 */
	public boolean setIntegerValue(int id, int value) {
		try {
			return cameraProperty.setPropertyValue(id, value);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Passes the whole array with its length. A null array throws on value.length inside the try
	 * and yields false.
	 */
	public boolean setPropertyValue(int id, byte[] value) {
		try {
			return cameraProperty.setProperty(id, value, value.length);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Writes the password to 55354 before the SSID to 55353, the ids read by getHotspotsPSD and
	 * getHotspotsSSID. Both writes run even if the first returns false, so only one may take
	 * effect. If the first write throws, the SSID is never written. The method returns true only
	 * when both writes report success.
	 */
	public boolean setApParam(String ssid, String password) {
		boolean psdRet = false;
		boolean ssidRet = false;
		try {
			psdRet = cameraProperty.setStringPropertyValue(55354, password);
			ssidRet = cameraProperty.setStringPropertyValue(55353, ssid);
			if (psdRet && ssidRet) {
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Writes the value to CMD_SET_AP_BITRATE with no range check; returns false on failure.
	 */
	public boolean setAPLiveBitrate(int value) {
		boolean ret = false;
		try {
			ret = cameraProperty.setPropertyValue(iCatchCMD.CMD_SET_AP_BITRATE, value);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.LogE(this.getClass().getName(), "setAPLiveBitrate failed " + e.getLocalizedMessage());
		}
		return ret;
	}
}
