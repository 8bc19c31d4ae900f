// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.pancam.customer;

/** Ids of the playback events fired to ICatchIPancamListener (ICatchEvent values in brackets). */
public final class ICatchPancamEventID {
    /** [intValue1: 1 loading, 2 ready] */
    public static final int VIDEO_PLAYBACK_STATE = 0x101;
    /** [intValue1: buffered percent, intValue2: buffered position in ms] */
    public static final int VIDEO_PLAYBACK_BUFFERING = 0x102;
    /** The end of the clip was reached. */
    public static final int VIDEO_PLAYBACK_COMPLETED = 0x103;
    /** Once a second of playback. [intValue1: whole seconds] */
    public static final int VIDEO_PLAYBACK_PROGRESS = 0x104;

    public static final int STATE_LOADING = 1;
    public static final int STATE_READY = 2;

    private ICatchPancamEventID() {
    }
}
