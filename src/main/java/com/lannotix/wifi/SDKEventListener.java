package com.lannotix.wifi;

import android.os.Handler;
import android.os.Message;

import com.icatchtek.control.customer.ICatchCamEventID;
import com.icatchtek.control.customer.ICatchCameraListener;
import com.icatchtek.pancam.customer.ICatchIPancamListener;
import com.icatchtek.pancam.customer.ICatchPancamEventID;
import com.icatchtek.reliant.customer.type.ICatchEvent;

/**
 * Turns camera events into messages on a screen's Handler. Each group of events is bound on the
 * clients of the current WIFISDKSession and unbound from the same clients later, even if the
 * session has been replaced since. A message carries the event's two int values in arg1 and arg2
 * and the event itself in obj. Binding without a session does nothing.
 *
 * Message ids: 4097 battery, 4098 SD full, 4099 recording stopped by the camera, 4100 capture
 * complete, 4101 timelapse shot starting, 4104 camera disconnected, 4105 timelapse stopped by the
 * camera, 4108 playback state (arg1 1 loading, 2 ready), 4109 buffering (arg2 buffered ms), 4110
 * playback completed, 4111 playback progress (arg1 s), 4112 SD removed, 4114 temperature, 4115 SD
 * inserted, 4116 SD error.
 */
public class SDKEventListener {
    private final Handler mHandler;

    private final Binding mPreviewEvents = new Binding(new int[][]{
            {ICatchCamEventID.BATTERY_LEVEL_CHANGED, 4097},
            {ICatchCamEventID.SDCARD_FULL, 4098},
            {ICatchCamEventID.VIDEO_OFF, 4099},
            {ICatchCamEventID.CAPTURE_COMPLETE, 4100},
            {ICatchCamEventID.TIMELAPSE_CAPTURE_START, 4101},
            {ICatchCamEventID.CONNECTION_DISCONNECTED, 4104},
            {ICatchCamEventID.TIMELAPSE_STOP, 4105},
            {ICatchCamEventID.TEMPERATURE, 4114}}, new int[0][]);
    private final Binding mSDCardEvents = new Binding(new int[][]{
            {ICatchCamEventID.SDCARD_REMOVED, 4112},
            {ICatchCamEventID.SDCARD_INSERTED, 4115},
            {ICatchCamEventID.SDCARD_ERROR, 4116}}, new int[0][]);
    private final Binding mDisconnectEvents = new Binding(new int[][]{
            {ICatchCamEventID.CONNECTION_DISCONNECTED, 4104}}, new int[0][]);
    private final Binding mPlaybackEvents = new Binding(new int[][]{
            {ICatchCamEventID.CONNECTION_DISCONNECTED, 4104}}, new int[][]{
            {ICatchPancamEventID.VIDEO_PLAYBACK_STATE, 4108},
            {ICatchPancamEventID.VIDEO_PLAYBACK_BUFFERING, 4109},
            {ICatchPancamEventID.VIDEO_PLAYBACK_COMPLETED, 4110},
            {ICatchPancamEventID.VIDEO_PLAYBACK_PROGRESS, 4111}});

    public SDKEventListener(Handler handler) {
        mHandler = handler;
    }

    /** Disconnect only (4104). */
    public void bindDisconnectEvent() {
        mDisconnectEvents.bind();
    }

    public void unbindDisconnectEvent() {
        mDisconnectEvents.unbind();
    }

    /** Battery, capture, recording, timelapse, temperature, SD full and disconnect, for the preview screen. */
    public void bindPreviewEventListener() {
        mPreviewEvents.bind();
    }

    public void unbindPreviewEventListene() {
        mPreviewEvents.unbind();
    }

    /** SD card removed, inserted, error. */
    public void bindSDCardEventListener() {
        mSDCardEvents.bind();
    }

    public void unbindSDCardEventListener() {
        mSDCardEvents.unbind();
    }

    /** Camera video playback: state, buffering, completed, progress; and disconnect. */
    public void bindPancamPlaybackEvent() {
        mPlaybackEvents.bind();
    }

    public void unbindPancamPlaybackEvent() {
        mPlaybackEvents.unbind();
    }

    /** One group of events, each row {event id, message id}, posted while bound. */
    private final class Binding implements ICatchCameraListener, ICatchIPancamListener {
        private final int[][] cameraEvents;
        private final int[][] pancamEvents;
        private CameraControl mControl;
        private PancamController mPancamControl;

        Binding(int[][] cameraEvents, int[][] pancamEvents) {
            this.cameraEvents = cameraEvents;
            this.pancamEvents = pancamEvents;
        }

        synchronized void bind() {
            CameraControl control = WIFISDKSession.getInstance().getCameraControl();
            PancamController pancamControl = WIFISDKSession.getInstance().getPancamControl();
            if (control == mControl && pancamControl == mPancamControl) {
                return;
            }
            unbind();
            mControl = control;
            mPancamControl = pancamControl;
            for (int[] event : cameraEvents) {
                if (mControl != null) {
                    mControl.addEventListener(event[0], this);
                }
            }
            for (int[] event : pancamEvents) {
                if (mPancamControl != null) {
                    mPancamControl.addPancamEventListener(event[0], this);
                }
            }
        }

        synchronized void unbind() {
            for (int[] event : cameraEvents) {
                if (mControl != null) {
                    mControl.delEventListener(event[0], this);
                }
            }
            for (int[] event : pancamEvents) {
                if (mPancamControl != null) {
                    mPancamControl.delPancamEventListener(event[0], this);
                }
            }
            mControl = null;
            mPancamControl = null;
        }

        @Override
        public void receive(ICatchEvent event) {
            post(cameraEvents, event);
            post(pancamEvents, event);
        }

        private void post(int[][] events, ICatchEvent event) {
            for (int[] e : events) {
                if (e[0] == event.getEventID()) {
                    Message msg = mHandler.obtainMessage(e[1], event.getIntValue1(), event.getIntValue2(), event);
                    mHandler.sendMessage(msg);
                }
            }
        }
    }
}
