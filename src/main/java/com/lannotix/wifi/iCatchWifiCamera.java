/*
 * Copies a Wi-Fi camera's state, option lists and identity from the WIFISDKSession singleton into
 * fields inherited from BaseDeviceObject, and turns raw values into display text.
 * fetchCurrentConfig reads the current settings and then calls fetchDevicePreviewStatus, which
 * works out action, subAction and the mode indexes from the camera mode plus the loop, timer and
 * sequence values that were just read. fetchSupportConfigs fills the SettingParam option lists
 * from SDK-reported lists and app string-array resources, using the format helpers for labels.
 * fetchDeviceInfo fills the supported modes and the name, version and MAC strings.
 */
package com.lannotix.wifi;

import com.lannotix.SettingParam;
import com.talrenor.base.BaseDeviceObject;
import com.talrenor.wificamera.AppBase;
import com.talrenor.wificamera.R;

import java.util.ArrayList;
import java.util.List;

public final class iCatchWifiCamera extends BaseDeviceObject {
	/**
	 * Replaced, not appended to, by fetchDeviceInfo; starts empty until that runs.
	 */
	private List<Integer> supportModes = new ArrayList<Integer>();

	public iCatchWifiCamera(DeviceType type) {
		super(type);
	}

	/**
	 * Overwrites every cached current-setting field with a fresh SDK read, with no error path, so
	 * it always returns true. The mode derivation at the end must come last because it reads
	 * iVideoLoopValue, iPhotoTimerValue and iPhotoSequenceValue set above.
	 */
	@Override
	public boolean fetchCurrentConfig() {
		currentDateStamp = WIFISDKSession.getInstance().getCameraProperty().getCurrentDateStamp();
		currentCaptureDelay = WIFISDKSession.getInstance().getCameraProperty().getCurrentCaptureDelay();
		currentVideoSize = WIFISDKSession.getInstance().getCameraProperty().getCurrentVideoSize();
		currentImageSize = WIFISDKSession.getInstance().getCameraProperty().getCurrentImageSize();
		currentWBMode = WIFISDKSession.getInstance().getCameraProperty().getCurrentWhiteBalance();
		currentEV = WIFISDKSession.getInstance().getCameraProperty().getEV();
		currentColor = WIFISDKSession.getInstance().getCameraProperty().getColor();
		currentISO = WIFISDKSession.getInstance().getCameraProperty().getISO();
		currentPhotoQuality = WIFISDKSession.getInstance().getCameraProperty().getPhotoQuality();
		currentSharpness = WIFISDKSession.getInstance().getCameraProperty().getSharpness();

		iTimeLapseDuration = WIFISDKSession.getInstance().getCameraProperty().getCurrentTimeLapseDuration();
		iTimeLapsePhotoInterval = WIFISDKSession.getInstance().getCameraProperty().getCurrentTimeLapseInterval();
		iTimeLapseVideoInterval = WIFISDKSession.getInstance().getCameraProperty().getCurrentTimeLapseInterval();

		iPhotoLeftNumber = WIFISDKSession.getInstance().getCameraControl().getFreeSpaceInImages();
		iVideoLeftSeconds = WIFISDKSession.getInstance().getCameraControl().getRecordingRemainTime();

		iPhotoSequenceValue = WIFISDKSession.getInstance().getCameraProperty().getCaptureSequence();
		iPhotoTimerValue = WIFISDKSession.getInstance().getCameraProperty().getCaptureTimer();

		iVideoLoopValue = WIFISDKSession.getInstance().getCameraProperty().getLoopRecordValue();

		iBatteryLevel = WIFISDKSession.getInstance().getCameraProperty().getBatteryLevel();

		// The SD card and gyro flags count as true only when the SDK returns exactly 1; any other
		// code gives false.
		hasSDCard = (WIFISDKSession.getInstance().getCameraControl().isSDCardExist() == 1) ? true:false;

		// Here the flag is set when the SDK state equals 0, the opposite test from the lines
		// around it.
		isMute = (WIFISDKSession.getInstance().getCameraProperty().getMuteState() == 0) ? true:false;
		isGyroOn = (WIFISDKSession.getInstance().getCameraProperty().getGyroState() == 1) ? true:false;
		iTempreture = WIFISDKSession.getInstance().getCameraProperty().getTempreture();

		iFrontLensAE = WIFISDKSession.getInstance().getCameraProperty().getFrontLensAE();
		iBackLensAE = WIFISDKSession.getInstance().getCameraProperty().getBackLensAE();

		iPowerSave = WIFISDKSession.getInstance().getCameraProperty().getPowerSave();
		iPVWidth = WIFISDKSession.getInstance().getCameraProperty().getPVWidthIndex();

		SSID = 	WIFISDKSession.getInstance().getCameraProperty().getCameraSsid();

		// Runs after all fields are read, so the loop, timer and sequence values it inspects
		// belong to this same snapshot.
		fetchDevicePreviewStatus();

		return true;
	}

	/**
	 * Maps the numeric camera mode onto action and subAction, and reads the matching busy flag
	 * from the SDK camera state. Codes not listed fall into the photo branch.
	 */
	@Override
	public void fetchDevicePreviewStatus() {
		int mode = WIFISDKSession.getInstance().getCameraControl().getCurrentCameraMode();

		switch (mode) {
		// Video modes
		case 1:
		case 17:
		case 42:
			action = DeviceAction.ACTION_MODE_VIDEO;
			// Any positive loop value selects loop recording and sets iVideoMode to 1; zero or
			// negative gives the default sub-action and 0.
			if (iVideoLoopValue > 0) {
				subAction = DeviceSubAction.SUB_ACTION_VIDEO_LOOP;
				iVideoMode = 1;
			} else {
				subAction = DeviceSubAction.SUB_ACTION_VIDEO_DEFAULT;
				iVideoMode = 0;
			}

			isBusy = WIFISDKSession.getInstance().getCameraState()
					.isMovieRecording();
			break;
		// Two groups of codes both map to ACTION_MODE_TIMELAPSE; iTimelapseType tells them apart,
		// 0 for the video group here and 1 for the still group below.
		case 8:
		case 10:
		case 43:
			subAction = DeviceSubAction.SUB_ACTION_TIMELAPSE_VIDEO;
			action = DeviceAction.ACTION_MODE_TIMELAPSE;
			iTimelapseType = 0;
			// Video time lapse
			isBusy = WIFISDKSession.getInstance().getCameraState()
					.isTimeLapseVideoOn();
			break;
		case 7:
		case 9:
			subAction = DeviceSubAction.SUB_ACTION_TIMELAPSE_PHOTO;
			action = DeviceAction.ACTION_MODE_TIMELAPSE;
			iTimelapseType = 1;
			isBusy = WIFISDKSession.getInstance().getCameraState().isTimeLapseStillOn();
			break;
		default:
			action = DeviceAction.ACTION_MODE_PHOTO;

			// The timer takes priority over sequence. When both are positive, the timer wins and
			// iPhotoSequenceValue is zeroed, so the cached fields never show both at once. For
			// example, timer 3 with sequence 5 gives SUB_ACTION_PHOTO_TIMER and iPhotoMode 1.
			if( iPhotoTimerValue > 0 ) {
				subAction = DeviceSubAction.SUB_ACTION_PHOTO_TIMER;
				iPhotoMode = 1;
				iPhotoSequenceValue = 0;
			} else if( iPhotoSequenceValue > 0 ) {
				subAction = DeviceSubAction.SUB_ACTION_PHOTO_SEQUENCE;
				iPhotoMode = 2;
				iPhotoTimerValue = 0;
			} else {
				subAction = DeviceSubAction.SUB_ACTION_CAPTURE_DEFAULT;
				iPhotoMode = 0;
			}

			break;
		}
	}

	/**
	 * Rebuilds each option list the settings screens read. Lists backed by resource arrays or
	 * fixed strings are cleared and refilled every time, with intValue set to the array index.
	 * Most SDK-backed lists are cleared only when the SDK returns a non-empty list, so a null or
	 * empty reply leaves the previous entries in place. Always returns true.
	 */
	@Override
	public boolean fetchSupportConfigs() {
		// Video size
		List<String> supportVideoSize = WIFISDKSession.getInstance()
				.getCameraProperty().getSupportedVideoSizes();
		// Unlike the other SDK-backed lists, video sizes are cleared before the null check, so an
		// empty reply leaves this list empty.
		supportVideoSizeList.clear();
		if( supportVideoSize != null && !supportVideoSize.isEmpty()){
			supportVideoSizeList.clear();
			for ( int i = 0; i < supportVideoSize.size(); i++) {
				SettingParam paramVideoSize = new SettingParam();
				paramVideoSize.strValue = supportVideoSize.get(i);
				paramVideoSize.showString = formatVideoSize(paramVideoSize.strValue);
				supportVideoSizeList.add(paramVideoSize);
			}
		}

		// Video type
		String[] videoTypes = AppBase.getInstance().getGlobeResource().getStringArray(R.array.video_types);
		// For the resource-backed lists the stored setting is the position in the array, not the
		// text; strValue just repeats the label.
		supportVideoTypes.clear();
		for( int i = 0; i < videoTypes.length; i++ ) {
			SettingParam pVal = new SettingParam();
			pVal.intValue = i;
			pVal.showString = videoTypes[i];
			pVal.strValue = pVal.showString;
			supportVideoTypes.add(pVal);
		}

		// Video loop
		supportVideoLoopValues.clear();
		String[] videoLoopValues = AppBase.getInstance().getGlobeResource().getStringArray(R.array.video_loop_valuse);
		for( int i = 0; i < videoLoopValues.length; i++ ) {
			SettingParam pVal = new SettingParam();
			pVal.intValue = i;
			pVal.showString = videoLoopValues[i];
			pVal.strValue = pVal.showString;
			supportVideoLoopValues.add(pVal);
		}

		// Photo size
		List<String> supportImageSize = WIFISDKSession.getInstance()
				.getCameraProperty().getSupportedImageSizes();
		// Read alongside the size strings and indexed by the same i below, so entry i of this list
		// must belong to size i.
		List<Integer> supportImageSizeType = WIFISDKSession.getInstance()
				.getCameraProperty().getConvertSupportedImageSizes();
		if( supportImageSize != null && !supportImageSize.isEmpty()){
			supportImageSizeList.clear();
			for (int i = 0; i < supportImageSize.size(); i++) {
				SettingParam paramPhotoSize = new SettingParam();
				paramPhotoSize.strValue = supportImageSize.get(i);
				paramPhotoSize.showString = formatImageSize(supportImageSize.get(i));

				// The photo-size entry stores the SDK's converted type as intValue, not the loop
				// index used by the resource lists.
				paramPhotoSize.intValue = supportImageSizeType.get(i);

				supportImageSizeList.add(paramPhotoSize);
			}
		}

		// Capture type
		String[] captureTypes = AppBase.getInstance().getGlobeResource().getStringArray(R.array.capture_types);
		supportCaptureTypes.clear();
		for( int i = 0; i < captureTypes.length; i++ ) {
			SettingParam pVal = new SettingParam();
			pVal.intValue = i;
			pVal.showString = captureTypes[i];
			pVal.strValue = pVal.showString;
			supportCaptureTypes.add(pVal);
		}

		supportTimerCapture.clear();
		String[] timerValues = AppBase.getInstance().getGlobeResource().getStringArray(R.array.capture_timer_values);
		for( int i = 0; i < timerValues.length; i++ ) {
			SettingParam pVal = new SettingParam();
			pVal.intValue = i;
			pVal.showString = timerValues[i];
			pVal.strValue = pVal.showString;
			supportTimerCapture.add(pVal);
		}

		supportPVWidth.clear();
		String[] pvWidthValues = AppBase.getInstance().getGlobeResource().getStringArray(R.array.pv_width);
		for( int i = 0; i < pvWidthValues.length; i++ ) {
			SettingParam pVal = new SettingParam();
			pVal.intValue = i;
			pVal.showString = pvWidthValues[i];
			pVal.strValue = pVal.showString;
			supportPVWidth.add(pVal);
		}

		supportSequenceCapture.clear();
		String[] sequenceValues = AppBase.getInstance().getGlobeResource().getStringArray(R.array.capture_sequence_values);
		for( int i = 0; i < sequenceValues.length; i++ ) {
			SettingParam pVal = new SettingParam();
			pVal.intValue = i;
			pVal.showString = sequenceValues[i];
			pVal.strValue = pVal.showString;
			supportSequenceCapture.add(pVal);
		}

		// EV
		String[] evValuse = {"+2.0", "+1.5", "+1.0", "+0.5", "0", "-0.5", "-1.0", "-1.5", "-2.0"};
		supportEV.clear();
		for( int i = 0; i < evValuse.length; i++ ) {
			SettingParam pVal = new SettingParam();
			pVal.intValue = i;
			pVal.showString = evValuse[i];
			pVal.strValue = pVal.showString;
			supportEV.add(pVal);
		}

		// ISO
		String[] isoValuse = AppBase.getInstance().getGlobeResource().getStringArray(R.array.iso_valuse);
		supportISO.clear();
		for( int i = 0; i < isoValuse.length; i++ ) {
			SettingParam pVal = new SettingParam();
			pVal.intValue = i;
			pVal.showString = isoValuse[i];
			pVal.strValue = pVal.showString;
			supportISO.add(pVal);
		}

		// Sharpness
		String[] sharpnessValuse = AppBase.getInstance().getGlobeResource().getStringArray(R.array.sharpness_valuse);
		supportSharpness.clear();
		for( int i = 0; i < sharpnessValuse.length; i++ ) {
			SettingParam pVal = new SettingParam();
			pVal.intValue = i;
			pVal.showString = sharpnessValuse[i];
			pVal.strValue = pVal.showString;
			supportSharpness.add(pVal);
		}

		// Color
		String[] colorValuse = AppBase.getInstance().getGlobeResource().getStringArray(R.array.color_valus);
		supportColor.clear();
		for( int i = 0; i < colorValuse.length; i++ ) {
			SettingParam pVal = new SettingParam();
			pVal.intValue = i;
			pVal.showString = colorValuse[i];
			pVal.strValue = pVal.showString;
			supportColor.add(pVal);
		}

		// Photo Quality
		String[] qualityValuse = AppBase.getInstance().getGlobeResource().getStringArray(R.array.photo_quality_valus);
		supportPhotoQuality.clear();
		for( int i = 0; i < qualityValuse.length; i++ ) {
			SettingParam pVal = new SettingParam();
			pVal.intValue = i;
			pVal.showString = qualityValuse[i];
			pVal.strValue = pVal.showString;
			supportPhotoQuality.add(pVal);
		}

		// White balance mode
		List<Integer> supportWBMode = WIFISDKSession.getInstance()
				.getCameraProperty().getSupportedWhiteBalances();
		// White balance codes are stored as reported, with labels from getWBModeFormat; unknown
		// codes show "Undefined".
		if( supportWBMode != null && !supportWBMode.isEmpty()){
			supportWhiteBalance.clear();
			for (int i = 0; i < supportWBMode.size(); i++) {
				SettingParam paramWB = new SettingParam();
				paramWB.intValue = supportWBMode.get(i);
				paramWB.strValue = getWBModeFormat(paramWB.intValue);
				paramWB.showString = paramWB.strValue;
				supportWhiteBalance.add(paramWB);
			}
		}

		// Time lapse duration
		List<Integer> supportTimeLapseDuration = WIFISDKSession.getInstance()
				.getCameraProperty().getSupportedTimeLapseDurations();

		if( supportTimeLapseDuration != null && !supportTimeLapseDuration.isEmpty()){
			supportTimelapseDuration.clear();

			for (int i = 0; i < supportTimeLapseDuration.size(); i++) {
				SettingParam pVal = new SettingParam();

				pVal.intValue = supportTimeLapseDuration.get(i);

				// 65535 is shown as the localized "unlimited" text; any other value is shown as
				// minutes, e.g. 30 becomes "30m".
				if( pVal.intValue == 65535 ) {
					pVal.strValue = 	AppBase.getInstance().getString(R.string.unlimited);
				} else {
					pVal.strValue = String.format("%dm", pVal.intValue);
				}
				pVal.showString = pVal.strValue;

				supportTimelapseDuration.add(pVal);
			}
		}

		// Time lapse photo interval
		List<Integer> supportTimeLapseInterval = WIFISDKSession.getInstance()
				.getCameraProperty().getSupportedTimeLapseIntervals();
		if( supportTimeLapseInterval != null && !supportTimeLapseInterval.isEmpty() ){
			supportTimelapsePhotoInterval.clear();

			for (int i = 0; i < supportTimeLapseInterval.size(); i++) {
				// Entries equal to 1 are left out of the photo interval list only; the video list
				// below keeps them.
				if( supportTimeLapseInterval.get(i) != 1 ) {
					SettingParam pVal = new SettingParam();

					pVal.intValue = supportTimeLapseInterval.get(i);

					// Zero shows the localized "off" text; other values show seconds, e.g. 5
					// becomes "5s".
					if( pVal.intValue == 0 ) {
						pVal.strValue = AppBase.getInstance().getString(R.string.off);
					} else {
						pVal.strValue = String.format("%ds", pVal.intValue);
					}

					pVal.showString = pVal.strValue;

					supportTimelapsePhotoInterval.add(pVal);
				}
			}
		}

		// Time lapse video interval
		supportTimeLapseInterval = WIFISDKSession.getInstance()
				.getCameraProperty().getSupportedTimeLapseIntervals();
		// Asks the SDK for the interval list again rather than reusing the first reply, then
		// builds the video list without the filter.
		if( supportTimeLapseInterval != null && !supportTimeLapseInterval.isEmpty() ){
			supportTimelapseVideoInterval.clear();

			for (int i = 0; i < supportTimeLapseInterval.size(); i++) {
				SettingParam pVal = new SettingParam();

				pVal.intValue = supportTimeLapseInterval.get(i);

				if( pVal.intValue == 0 ){
					pVal.strValue = AppBase.getInstance().getString(R.string.off);
				} else {
					pVal.strValue = String.format("%ds", pVal.intValue);
				}

				pVal.showString = pVal.strValue;
				supportTimelapseVideoInterval.add(pVal);
			}
		}

		// Capture delay
		List<Integer> captureDelay = WIFISDKSession.getInstance()
				.getCameraProperty().getSupportedCaptureDelays();
		if( captureDelay != null && !captureDelay.isEmpty()){
			supportCapatureDelay.clear();

			for (Integer s : captureDelay) {
				SettingParam pVal = new SettingParam();

				pVal.intValue = s.intValue();

				// Delays arrive in milliseconds and are shown as whole seconds by integer
				// division, e.g. 2000 becomes "2s" and 500 becomes "0s".
				pVal.strValue = String.format("%ds", pVal.intValue/1000);
				pVal.showString = pVal.strValue;

				supportCapatureDelay.add(pVal);
			}
		}

		// Date stamp
		List<Integer> dateStamp = WIFISDKSession.getInstance().getCameraProperty()
				.getSupportedDateStamps();
		if( dateStamp != null && !dateStamp.isEmpty() ){
			supportDateStamps.clear();

			for (int i = 0; i < dateStamp.size(); i++) {
				SettingParam pVal = new SettingParam();

				pVal.intValue = dateStamp.get(i).intValue();
				pVal.strValue = getDateStampFormat( pVal.intValue );

				pVal.showString = pVal.strValue;

				supportDateStamps.add(pVal);
			}
		}

		// Time lapse type
		String[] timeLapseTypes = {AppBase.getInstance().getString(R.string.tab_video),
				AppBase.getInstance().getString(R.string.tab_photo)};
		supportTimelapseTypes.clear();
		// Exactly two entries, video at index 0 and photo at index 1, the same numbering
		// fetchDevicePreviewStatus writes to iTimelapseType.
		for( int i = 0; i < 2; i++) {
			SettingParam pVal = new SettingParam();
			pVal.intValue = i;
			// Only showString is set here; strValue is left at whatever SettingParam starts with.
			pVal.showString = timeLapseTypes[i];

			supportTimelapseTypes.add(pVal);
		}

		String[] powerSaveMode = AppBase.getInstance().getGlobeResource().getStringArray(R.array.power_save_values);
		supportPowerSave.clear();
		for( int i = 0; i < powerSaveMode.length; i++ ) {
			SettingParam pVal = new SettingParam();
			pVal.intValue = i;
			pVal.showString = powerSaveMode[i];
			pVal.strValue = pVal.showString;
			supportPowerSave.add(pVal);
		}

		return true;
	}

	/**
	 * Reads identity fields straight from the SDK; always returns true.
	 */
	@Override
	public boolean fetchDeviceInfo() {
		supportModes = WIFISDKSession.getInstance().getCameraControl().getSupportedModes();

		sPruductName =  WIFISDKSession.getInstance().getCameraInfo().getCameraName();
		sSDKVersion = WIFISDKSession.getInstance().getCameraInfo().getSDKVersion();
		sFWVersion = WIFISDKSession.getInstance().getCameraInfo().getCameraVersion();
		sMACAddr = WIFISDKSession.getInstance().getCameraControl().getCameraMacAddress();

		return true;
	}

	/**
	 * Picks a label from the leading digits of the size string; for example "3840x2160" gives
	 * "4K". Null or empty input gives "Unknown".
	 */
	@Override
	public String formatVideoSize(String str){
		String ret = "Unknown";

		if( str != null && str.length() > 0 ){
			if( str.startsWith("1920") ){
				ret = "960P";
			}else if (str.startsWith("2880")) {
				ret = "2.7K";
			} else if (str.startsWith("3456")) {
				ret = "3.5K";
			} else if (str.startsWith("3840")) {
				ret = "4K";
			} else if (str.startsWith("5760")) {
				ret = "6K";
			}else{
				// Unmatched sizes fall back to their first four characters, e.g. "2560x1440"
				// becomes "2560".
				ret = str.substring(0, 4);
			}
		}

		return ret;
	}

	/**
	 * Expects "WIDTHxHEIGHT", multiplies the two parts and rounds to whole megapixels. For
	 * example, "4000x3000" gives 12,000,000 / 1,000,000 = 12, so "12M". Null or empty input gives
	 * "Unknown".
	 */
	@Override
	public String formatImageSize(String str){
		String ret = "Unknown";
		if( str != null && str.length() > 0 ){
			String[] tempSplit = str.split("x");
			int pixel = Math.round(Float.valueOf(tempSplit[0]) * Float.valueOf(tempSplit[1]) / 1000000f);
			// Negative results are clamped to 0, giving "0M".
			pixel = pixel > 0 ? pixel : 0;
			// Only 17 meets this test, and it is shown as 16; 19 is shown as 18. For example,
			// "4608x3456" gives 15.93, which rounds to 16 and stays "16M".
			if (pixel > 16 && pixel < 18){
				pixel = 16;
			}else if(pixel == 19){
				pixel = 18;
			}
			ret = pixel + "M";
		}

		return ret;
	}

	/**
	 * Turns a date-stamp code into a localized label: 1 gives off, 2 gives date, and 3 gives date
	 * and time.
	 */
	public String getDateStampFormat( int mode ){
		String format = "";

		switch (mode) {
			case 1:
				format = AppBase.getInstance().getString(R.string.off);
				break;

			case 2:
				format = AppBase.getInstance().getString(R.string.date);
				break;

			case 3:
				format = AppBase.getInstance().getString(R.string.date_time);
				break;

			// Any other code returns the empty string, so its option shows no label.
			default:
				break;
		}

		return format;
	}

	/**
	 * Turns a white balance code from 1 to 5 into a localized label; any other code returns
	 * "Undefined".
	 */
	public String getWBModeFormat( int mode ) {
		String format = "Undefined";

		switch (mode) {
			case 1:
				format = AppBase.getInstance().getString(R.string.wb_auto);
				break;
			case 2:
				format = AppBase.getInstance().getString(R.string.wb_daylight);
				break;
			case 3:
				format = AppBase.getInstance().getString(R.string.wb_cloudy);
				break;
			case 4:
				format = AppBase.getInstance().getString(R.string.wb_fluorescent);
				break;
			case 5:
				format = AppBase.getInstance().getString(R.string.wb_incandescent);
				break;
		}

		return format;
	}
}
