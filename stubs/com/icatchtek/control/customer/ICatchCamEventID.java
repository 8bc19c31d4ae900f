// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.control.customer;

/**
 * Ids of the events the camera fires to ICatchCameraListener (ICatchEvent values in brackets).
 * SDCARD_ERROR and TEMPERATURE are the camera's custom event numbers.
 */
public final class ICatchCamEventID {
    /** [intValue1: new battery level 0..4] */
    public static final int BATTERY_LEVEL_CHANGED = 1;
    public static final int SDCARD_FULL = 2;
    /** Recording ended without being asked to (card removed or full). */
    public static final int VIDEO_OFF = 3;
    /** [intValue1: photos written] */
    public static final int CAPTURE_COMPLETE = 4;
    /** A timelapse still shot begins. */
    public static final int TIMELAPSE_CAPTURE_START = 5;
    /** Timelapse ended by the camera (duration reached, card full). */
    public static final int TIMELAPSE_STOP = 6;
    /** The Wi-Fi link dropped: every session prepared before it is no longer valid. */
    public static final int CONNECTION_DISCONNECTED = 7;
    public static final int SDCARD_REMOVED = 8;
    public static final int SDCARD_INSERTED = 9;
    public static final int SDCARD_ERROR = 14095;
    /** [intValue1: temperature level, also property 55100] */
    public static final int TEMPERATURE = 58369;

    private ICatchCamEventID() {
    }
}
