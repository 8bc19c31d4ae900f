// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.pancam.customer;

import android.graphics.Color;

import com.icatchtek.control.customer.SimulatedCamera;
import com.icatchtek.pancam.customer.stream.ICatchIStreamProvider;
import com.icatchtek.reliant.customer.exception.IchInvalidArgumentException;
import com.icatchtek.reliant.customer.exception.IchTryAgainException;
import com.icatchtek.reliant.customer.exception.IchVideoStreamClosedException;
import com.icatchtek.reliant.customer.type.ICatchAudioFormat;
import com.icatchtek.reliant.customer.type.ICatchFrameBuffer;
import com.icatchtek.reliant.customer.type.ICatchVideoFormat;

import java.util.Arrays;

/**
 * One stream of the simulated camera: live (preview, length 0) or a card video of some length
 * (playback). Its media time runs in real time from start or the last seek, and stands still while
 * paused. Video frames are a clip's own or, live, the camera's synthetic H.264 frames (or solid
 * JPEGs for MJPG); audio frames are 1024-sample frames of silent 16-bit mono audio at 44100 Hz.
 */
final class SimulatedStream implements ICatchIStreamProvider {
    private static final int AUDIO_RATE = 44100;
    private static final int AUDIO_SAMPLES = 1024;

    private final ICatchPancamSession session;
    private ICatchVideoFormat format;
    private boolean running;
    private boolean paused;
    private boolean audio;
    private double length;
    private byte[] clip;
    private double position;
    private long markNanos;
    private double nextVideoTime;
    private double nextAudioTime;
    private boolean keyFrameDue;

    SimulatedStream(ICatchPancamSession session) {
        this.session = session;
    }

    /** clip: a card video's bytes as the recorder writes them (FRAME_BYTES a frame), or null for live. */
    synchronized void start(ICatchVideoFormat format, boolean audio, double length, byte[] clip) {
        this.format = format;
        this.audio = audio;
        this.length = length;
        this.clip = clip;
        running = true;
        paused = false;
        seek(0);
    }

    /** Media time stops where it is. */
    synchronized void stop() {
        position = time();
        paused = true;
        running = false;
        notifyAll();
    }

    synchronized boolean isRunning() {
        return running;
    }

    synchronized void setPaused(boolean paused) {
        position = time();
        markNanos = System.nanoTime();
        this.paused = paused;
        notifyAll();
    }

    synchronized void seek(double seconds) {
        position = seconds;
        markNanos = System.nanoTime();
        // A clip goes on from the key frame its recorder wrote at the start of that second.
        nextVideoTime = clip != null ? Math.floor(seconds) : seconds;
        nextAudioTime = seconds;
        keyFrameDue = true;
        notifyAll();
    }

    /** Length in s, 0 for a live stream. */
    synchronized double length() {
        return length;
    }

    /** Media time in s. */
    synchronized double time() {
        double t = paused ? position : position + (System.nanoTime() - markNanos) / 1e9;
        return length > 0 ? Math.min(t, length) : t;
    }

    @Override
    public synchronized boolean containsAudioStream() {
        return audio;
    }

    @Override
    public synchronized ICatchVideoFormat getVideoFormat() {
        return format;
    }

    @Override
    public synchronized ICatchAudioFormat getAudioFormat() {
        return audio ? new ICatchAudioFormat(AUDIO_RATE, 1, 16) : null;
    }

    @Override
    public synchronized boolean getNextVideoFrame(ICatchFrameBuffer frame)
            throws IchTryAgainException, IchVideoStreamClosedException, IchInvalidArgumentException {
        double step = 1.0 / (format == null ? SimulatedCamera.FPS : format.getFrameRate());
        double pts = awaitFrame(true, step);
        nextVideoTime = pts + step;
        byte[] dst = frame.getBuffer();
        int size;
        if (format.getCodec() == SimulatedCamera.CODEC_MJPG) {
            byte[] jpeg = SimulatedCamera.get().solidJpeg(format.getVideoW(), format.getVideoH(), Color.GRAY);
            size = dst != null && dst.length >= jpeg.length ? jpeg.length : -1;
            if (size > 0) {
                System.arraycopy(jpeg, 0, dst, 0, size);
            }
        } else if (clip != null) {
            int at = (int) Math.round(pts / step) * SimulatedCamera.FRAME_BYTES;
            if (at >= clip.length) {
                throw new IchTryAgainException("end of clip");
            }
            int bytes = Math.min(SimulatedCamera.FRAME_BYTES, clip.length - at);
            size = dst != null && dst.length >= bytes ? bytes : -1;
            if (size > 0) {
                System.arraycopy(clip, at, dst, 0, size);
            }
        } else {
            long index = Math.round(pts / step);
            size = SimulatedCamera.videoFrame(dst, keyFrameDue || index % format.getFrameRate() == 0, index);
            keyFrameDue = false;
        }
        if (size < 0) {
            throw new IchInvalidArgumentException("frame buffer too small");
        }
        frame.setFrameSize(size);
        frame.setPresentationTime(pts);
        return true;
    }

    @Override
    public synchronized boolean getNextAudioFrame(ICatchFrameBuffer frame)
            throws IchTryAgainException, IchVideoStreamClosedException, IchInvalidArgumentException {
        double step = (double) AUDIO_SAMPLES / AUDIO_RATE;
        if (!audio) {
            idle(step);
            throw new IchTryAgainException("no audio in this stream");
        }
        double pts = awaitFrame(false, step);
        nextAudioTime = pts + step;
        byte[] dst = frame.getBuffer();
        int size = AUDIO_SAMPLES * 2;
        if (dst == null || dst.length < size) {
            throw new IchInvalidArgumentException("frame buffer too small");
        }
        Arrays.fill(dst, 0, size, (byte) 0);
        frame.setFrameSize(size);
        frame.setPresentationTime(pts);
        return true;
    }

    /**
     * Waits (lock released) until media time reaches the next video or audio frame's time and
     * returns it. A live stream skips frames the caller was too late for.
     */
    private double awaitFrame(boolean video, double step) throws IchTryAgainException, IchVideoStreamClosedException {
        while (true) {
            double due = video ? nextVideoTime : nextAudioTime;
            if (!session.isValid()) {
                idle(step);
                throw new IchVideoStreamClosedException("stream closed");
            }
            if (!running || paused || (length > 0 && due >= length)) {
                idle(step);
                throw new IchTryAgainException(running ? "no frame yet" : "stream stopped");
            }
            double now = time();
            if (length == 0 && due < now - step) {
                due = now;
            }
            if (due <= now) {
                return due;
            }
            idle(due - now);
        }
    }

    private void idle(double seconds) throws IchTryAgainException {
        try {
            wait(Math.max(1, (long) (seconds * 1000)));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IchTryAgainException("interrupted");
        }
    }
}
