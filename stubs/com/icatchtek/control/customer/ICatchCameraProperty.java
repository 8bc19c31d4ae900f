// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.control.customer;

import com.icatchtek.control.customer.exception.IchCameraModeException;
import com.icatchtek.control.customer.exception.IchDevicePropException;
import com.icatchtek.reliant.customer.exception.IchInvalidSessionException;
import com.icatchtek.reliant.customer.exception.IchSocketException;
import com.icatchtek.reliant.customer.type.ICatchVideoFormat;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

/**
 * The camera's settings. Typed setters take only values from the matching supported list and throw
 * IchDevicePropException otherwise; the generic calls reach the numbered properties. Values stay
 * while the process runs; setting property 55089 to 1 restores the defaults.
 */
public class ICatchCameraProperty {
    private final ICatchCameraSession session;

    ICatchCameraProperty(ICatchCameraSession session) {
        this.session = session;
    }

    private static SimulatedCamera camera() {
        return SimulatedCamera.get();
    }

    /**
     * Values go only into the in-process SimulatedCamera maps and nothing is sent to a device; the
     * setter either stores the value and returns true or throws, and never returns false.
     */
    private <T> boolean setListed(int key, List<T> supported, T value) throws IchInvalidSessionException,
            IchDevicePropException {
        session.check();
        if (!supported.contains(value)) {
            throw new IchDevicePropException("unsupported value " + value);
        }
        if (value instanceof String) {
            camera().putText(key, (String) value);
        } else {
            camera().put(key, (Integer) value);
        }
        return true;
    }

    private int get(int key) throws IchInvalidSessionException {
        session.check();
        return camera().value(key);
    }

    /** "WxH" strings. */
    public List<String> getSupportedImageSizes() throws IchInvalidSessionException {
        // The supported lists in this stub are fixed constants shared by every session, not
        // capabilities read from a connected camera.
        session.check();
        return SimulatedCamera.IMAGE_SIZES;
    }

    /** "WxH NNfps" strings. */
    public List<String> getSupportedVideoSizes() throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.VIDEO_SIZES;
    }

    /** 1 auto, 2 daylight, 3 cloudy, 4 fluorescent, 5 incandescent. */
    public List<Integer> getSupportedWhiteBalances() throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.WHITE_BALANCES;
    }

    /** In milliseconds. */
    public List<Integer> getSupportedCaptureDelays() throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.CAPTURE_DELAYS;
    }

    /** 1 50 Hz, 2 60 Hz. */
    public List<Integer> getSupportedLightFrequencies() throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.LIGHT_FREQUENCIES;
    }

    /** 1 off, 2 date, 3 date and time. */
    public List<Integer> getSupportedDateStamps() throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.DATE_STAMPS;
    }

    public List<Integer> getSupportedBurstNumbers() throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.BURST_NUMBERS;
    }

    /** In minutes; 65535 is unlimited. */
    public List<Integer> getSupportedTimeLapseDurations() throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.TIMELAPSE_DURATIONS;
    }

    /** In seconds. */
    public List<Integer> getSupportedTimeLapseIntervals() throws IchInvalidSessionException {
        session.check();
        return SimulatedCamera.TIMELAPSE_INTERVALS;
    }

    /** Codes the generic get/set calls accept (date 20497, capture-with-preview 55044, ...). */
    public List<Integer> getSupportedProperties() throws IchInvalidSessionException {
        session.check();
        return camera().supportedProperties();
    }

    public List<ICatchVideoFormat> getSupportedStreamingInfos() throws IchInvalidSessionException {
        session.check();
        return Arrays.asList(SimulatedCamera.streamingInfos());
    }

    /** The preview stream at the preview-width setting (55104). */
    public ICatchVideoFormat getCurrentStreamingInfo() throws IchInvalidSessionException {
        session.check();
        return camera().streamingInfo();
    }

    public boolean setImageSize(String size) throws IchInvalidSessionException, IchDevicePropException {
        return setListed(SimulatedCamera.KEY_IMAGE_SIZE, SimulatedCamera.IMAGE_SIZES, size);
    }

    public String getCurrentImageSize() throws IchInvalidSessionException {
        session.check();
        return camera().text(SimulatedCamera.KEY_IMAGE_SIZE);
    }

    /** Refused while recording. */
    public boolean setVideoSize(String size) throws IchSocketException, IchCameraModeException,
            IchInvalidSessionException, IchDevicePropException {
        if (camera().isRecording()) {
            throw new IchCameraModeException("recording");
        }
        return setListed(SimulatedCamera.KEY_VIDEO_SIZE, SimulatedCamera.VIDEO_SIZES, size);
    }

    public String getCurrentVideoSize() throws IchInvalidSessionException {
        session.check();
        return camera().text(SimulatedCamera.KEY_VIDEO_SIZE);
    }

    public boolean setWhiteBalance(int value) throws IchInvalidSessionException, IchDevicePropException {
        return setListed(SimulatedCamera.KEY_WHITE_BALANCE, SimulatedCamera.WHITE_BALANCES, value);
    }

    public int getCurrentWhiteBalance() throws IchInvalidSessionException {
        return get(SimulatedCamera.KEY_WHITE_BALANCE);
    }

    public int getCurrentLightFrequency() throws IchInvalidSessionException {
        return get(SimulatedCamera.KEY_LIGHT_FREQUENCY);
    }

    public boolean setCaptureDelay(int ms) throws IchInvalidSessionException, IchDevicePropException {
        return setListed(SimulatedCamera.KEY_CAPTURE_DELAY, SimulatedCamera.CAPTURE_DELAYS, ms);
    }

    public int getCurrentCaptureDelay() throws IchInvalidSessionException {
        return get(SimulatedCamera.KEY_CAPTURE_DELAY);
    }

    public boolean setDateStamp(int value) throws IchInvalidSessionException, IchDevicePropException {
        return setListed(SimulatedCamera.KEY_DATE_STAMP, SimulatedCamera.DATE_STAMPS, value);
    }

    public int getCurrentDateStamp() throws IchInvalidSessionException {
        return get(SimulatedCamera.KEY_DATE_STAMP);
    }

    public boolean setBurstNumber(int value) throws IchInvalidSessionException, IchDevicePropException {
        return setListed(SimulatedCamera.KEY_BURST, SimulatedCamera.BURST_NUMBERS, value);
    }

    public int getCurrentBurstNumber() throws IchInvalidSessionException {
        return get(SimulatedCamera.KEY_BURST);
    }

    public boolean setTimeLapseDuration(int minutes) throws IchInvalidSessionException, IchDevicePropException {
        return setListed(SimulatedCamera.KEY_TIMELAPSE_DURATION, SimulatedCamera.TIMELAPSE_DURATIONS, minutes);
    }

    public int getCurrentTimeLapseDuration() throws IchInvalidSessionException {
        return get(SimulatedCamera.KEY_TIMELAPSE_DURATION);
    }

    public boolean setTimeLapseInterval(int seconds) throws IchInvalidSessionException, IchDevicePropException {
        return setListed(SimulatedCamera.KEY_TIMELAPSE_INTERVAL, SimulatedCamera.TIMELAPSE_INTERVALS, seconds);
    }

    public int getCurrentTimeLapseInterval() throws IchInvalidSessionException {
        return get(SimulatedCamera.KEY_TIMELAPSE_INTERVAL);
    }

    /** In tenths: 10 is 1x. */
    public int getMaxZoomRatio() throws IchInvalidSessionException {
        // A fixed 40 (4x) in this stub, not read from a device.
        session.check();
        return SimulatedCamera.MAX_ZOOM;
    }

    public int getCurrentZoomRatio() throws IchInvalidSessionException {
        return get(SimulatedCamera.KEY_ZOOM);
    }

    public boolean setUpsideDown(int value) throws IchInvalidSessionException, IchDevicePropException {
        return setListed(SimulatedCamera.KEY_UPSIDE_DOWN, Arrays.asList(0, 1), value);
    }

    public int getCurrentUpsideDown() throws IchInvalidSessionException {
        return get(SimulatedCamera.KEY_UPSIDE_DOWN);
    }

    public boolean setSlowMotion(int value) throws IchInvalidSessionException, IchDevicePropException {
        return setListed(SimulatedCamera.KEY_SLOW_MOTION, Arrays.asList(0, 1), value);
    }

    public int getCurrentSlowMotion() throws IchInvalidSessionException {
        return get(SimulatedCamera.KEY_SLOW_MOTION);
    }

    /** 55293 reads the running recording's or timelapse's elapsed seconds. */
    public int getCurrentPropertyValue(int code) throws IchInvalidSessionException, IchDevicePropException {
        session.check();
        return camera().getProperty(code);
    }

    /** Read-only codes (battery, temperature, SD speed, ...) are refused. */
    public boolean setPropertyValue(int code, int value) throws IchInvalidSessionException, IchDevicePropException {
        session.check();
        camera().setProperty(code, value);
        return true;
    }

    public String getCurrentStringPropertyValue(int code) throws IchInvalidSessionException,
            IchDevicePropException {
        session.check();
        return camera().getStringProperty(code);
    }

    /** The camera Wi-Fi password (55357) must have 8 to 63 characters. */
    public boolean setStringPropertyValue(int code, String value) throws IchInvalidSessionException,
            IchDevicePropException {
        session.check();
        camera().setStringProperty(code, value);
        return true;
    }

    /** Sets a string property from the first size bytes (UTF-8). */
    public boolean setProperty(int code, byte[] value, int size) throws IchInvalidSessionException,
            IchDevicePropException {
        return setStringPropertyValue(code, new String(value, 0, size, Charset.forName("UTF-8")));
    }
}
