package com.talrenor.live;

import android.os.Handler;

import com.talrenor.customgl.H264Object;
import com.talrenor.device.BaseControllFragment;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import mt.libpanoview.common.NativeObject;

/**
 * Pushes the live stream through the RTMP client that NativeObject.StartRtmpClient opened: the
 * H.264 frames handed to addh264Object (preceded once by the SPS+PPS configuration) and the AAC
 * frames AudioOperation produces. It runs until the shared quit flag is set; when a send fails
 * because the connection dropped it posts BaseControllFragment.MSG_LIVE_OFFLINE to the handler
 * and stops, and when the client was stopped it just stops.
 * Timestamps are milliseconds since run() started.
 */
public class VideoStream implements Runnable {
    private static final long IDLE_WAIT_MS = 5;

    private final AtomicBoolean mQuit;
    private final Handler mHandler;
    private final ConcurrentLinkedQueue<H264Object> mFrames = new ConcurrentLinkedQueue<>();

    private byte[] mConfig;
    private boolean mConfigSent;
    private long mStartMs;
    private boolean mHasVideoOffset;
    private long mVideoOffsetMs;

    public VideoStream(AtomicBoolean quit, Handler handler) {
        mQuit = quit;
        mHandler = handler;
    }

    /**
     * Only the SPS and PPS are needed here: the frames arrive already encoded by the camera, and
     * the connection was opened with its URL by StartRtmpClient, so the other values (URL, size,
     * rate and bitrate settings) only describe that stream.
     */
    public void initVideoStreamParam(String uri, int width, int height,
                                     byte[] sps, byte[] pps,
                                     int fps, int bitrate, int interval, int rotation) {
        int spsLength = sps == null ? 0 : sps.length;
        int ppsLength = pps == null ? 0 : pps.length;
        if (spsLength + ppsLength == 0) {
            mConfig = null;
        } else {
            mConfig = new byte[spsLength + ppsLength];
            if (spsLength > 0) {
                System.arraycopy(sps, 0, mConfig, 0, spsLength);
            }
            if (ppsLength > 0) {
                System.arraycopy(pps, 0, mConfig, spsLength, ppsLength);
            }
        }
        mConfigSent = false;
    }

    /**
     * Queues one encoded frame; null frames or frames without data are ignored.
     */
    public void addh264Object(H264Object frame) {
        if (frame != null && frame.data != null) {
            mFrames.add(frame);
        }
    }

    /**
     * Drops the queued frames, so the next run starts with the configuration again.
     */
    public void release() {
        mFrames.clear();
        mConfigSent = false;
    }

    @Override
    public void run() {
        mStartMs = System.currentTimeMillis();
        mHasVideoOffset = false;
        NativeObject client = NativeObject.getInstance();
        while (!mQuit.get()) {
            boolean idle = true;

            H264Object frame = mFrames.poll();
            if (frame != null) {
                idle = false;
                long timeMs = videoTime(frame);
                if (!mConfigSent && mConfig != null) {
                    if (!sent(client.SendRtmpVideo(mConfig, 0, mConfig.length, timeMs))) {
                        return;
                    }
                    mConfigSent = true;
                }
                int length = (frame.size > 0 && frame.size <= frame.data.length) ? frame.size : frame.data.length;
                if (!sent(client.SendRtmpVideo(frame.data, 0, length, timeMs))) {
                    return;
                }
            }

            AudioOperation audio = AudioOperation.getInstance();
            AudioFrame audioFrame = audio == null ? null : audio.getAudioFrame();
            if (audioFrame != null && audioFrame.data != null) {
                idle = false;
                long timeMs = Math.max(0, audioFrame.pts - mStartMs);
                if (!sent(client.SendRtmpAudio(audioFrame.data, 0, audioFrame.data.length, timeMs))) {
                    return;
                }
            }

            if (idle) {
                try {
                    Thread.sleep(IDLE_WAIT_MS);
                } catch (InterruptedException e) {
                    // stopPush interrupts after setting the quit flag.
                    return;
                }
            }
        }
    }

    /**
     * Frame times keep their own spacing (pts in ms); the first frame is placed at the moment it is
     * sent. Frames without a pts get the send time.
     */
    private long videoTime(H264Object frame) {
        long now = System.currentTimeMillis() - mStartMs;
        if (frame.pts <= 0) {
            return now;
        }
        if (!mHasVideoOffset) {
            mVideoOffsetMs = now - frame.pts;
            mHasVideoOffset = true;
        }
        return Math.max(0, frame.pts + mVideoOffsetMs);
    }

    /**
     * A send result: -2 (writing failed, the connection dropped) is reported as offline; -1 means
     * StopRtmpClient already closed the client, which only ends this run.
     */
    private boolean sent(int result) {
        if (result == -2 && mHandler != null) {
            mHandler.sendEmptyMessage(BaseControllFragment.MSG_LIVE_OFFLINE);
        }
        return result == 0;
    }
}
