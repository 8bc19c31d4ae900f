// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.pancam.customer;

import com.icatchtek.control.customer.SimulatedCamera;
import com.icatchtek.pancam.customer.stream.ICatchIStreamProvider;
import com.icatchtek.reliant.customer.exception.IchInvalidArgumentException;
import com.icatchtek.reliant.customer.exception.IchInvalidSessionException;
import com.icatchtek.reliant.customer.type.ICatchFile;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Plays a video from the camera's card as a stream of the clip's own frames. A clip lasts its
 * size / BYTES_PER_SECOND seconds (at least 1). play() fires VIDEO_PLAYBACK_STATE loading then ready; while playing, the
 * camera fires PROGRESS once a second and BUFFERING as the buffered position (2 s ahead) moves,
 * and COMPLETED when the end is reached.
 */
public class ICatchIPancamVideoPlayback {
    private static final double BUFFER_AHEAD = 2.0;
    private final ICatchPancamSession session;
    private final SimulatedStream stream;
    private ScheduledFuture<?> ticker;
    private String fileName;
    private int lastSecond;
    private int lastBufferedSecond;

    ICatchIPancamVideoPlayback(ICatchPancamSession session) {
        this.session = session;
        this.stream = new SimulatedStream(session);
    }

    /** Turns off the SDK's own rendering; the returned provider serves every later play. */
    public ICatchIStreamProvider disableRender() {
        return stream;
    }

    /** Starts playing at once; with fromStart false the same file goes on where it was stopped. */
    public boolean play(ICatchFile file, boolean disableAudio, boolean fromStart)
            throws IchInvalidSessionException, IchInvalidArgumentException {
        session.check();
        SimulatedCamera camera = SimulatedCamera.get();
        byte[] clip = camera.read(file);
        if (clip == null) {
            throw new IchInvalidArgumentException("not on the card: " + (file == null ? null : file.getFileName()));
        }
        double length = Math.max(1.0, clip.length / (double) SimulatedCamera.BYTES_PER_SECOND);
        int width = file.getFileWidth() > 0 ? file.getFileWidth() : 1920;
        int height = file.getFileHeight() > 0 ? file.getFileHeight() : 960;
        camera.fire(ICatchPancamEventID.VIDEO_PLAYBACK_STATE, ICatchPancamEventID.STATE_LOADING, 0);
        synchronized (this) {
            double resumeAt = !fromStart && file.getFileName().equals(fileName) ? stream.time() : 0;
            stopTicker();
            stream.start(SimulatedCamera.h264Format(width, height, SimulatedCamera.FPS, 0, (long) (length * 1e6)),
                    !disableAudio, length, clip);
            stream.seek(resumeAt < length ? resumeAt : 0);
            fileName = file.getFileName();
            lastSecond = -1;
            lastBufferedSecond = -1;
            ticker = camera.timer().scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    tick();
                }
            }, 100, 100, TimeUnit.MILLISECONDS);
        }
        camera.setMoviePlaying(true);
        camera.fire(ICatchPancamEventID.VIDEO_PLAYBACK_STATE, ICatchPancamEventID.STATE_READY, 0);
        return true;
    }

    private void tick() {
        double time;
        double length;
        boolean completed;
        int second;
        int buffered;
        boolean progress;
        boolean buffering;
        synchronized (this) {
            if (!stream.isRunning()) {
                return;
            }
            time = stream.time();
            length = stream.length();
            completed = time >= length;
            if (completed) {
                close();
            }
            second = (int) time;
            buffered = (int) (Math.min(length, time + BUFFER_AHEAD) * 1000);
            progress = second != lastSecond;
            buffering = buffered / 1000 != lastBufferedSecond;
            lastSecond = second;
            lastBufferedSecond = buffered / 1000;
        }
        SimulatedCamera camera = SimulatedCamera.get();
        if (completed) {
            camera.fire(ICatchPancamEventID.VIDEO_PLAYBACK_COMPLETED, 0, 0);
            return;
        }
        if (buffering) {
            camera.fire(ICatchPancamEventID.VIDEO_PLAYBACK_BUFFERING, (int) (buffered / (length * 10)), buffered);
        }
        if (progress) {
            camera.fire(ICatchPancamEventID.VIDEO_PLAYBACK_PROGRESS, second, 0);
        }
    }

    public synchronized boolean pause() throws IchInvalidSessionException {
        session.check();
        if (!stream.isRunning()) {
            return false;
        }
        stream.setPaused(true);
        return true;
    }

    public synchronized boolean resume() throws IchInvalidSessionException {
        session.check();
        if (!stream.isRunning()) {
            return false;
        }
        stream.setPaused(false);
        return true;
    }

    /** To a position in s within the clip. */
    public synchronized boolean seek(double seconds) throws IchInvalidSessionException {
        session.check();
        if (!stream.isRunning() || seconds < 0 || seconds > stream.length()) {
            return false;
        }
        stream.seek(seconds);
        return true;
    }

    /** Length in s of the clip last played, 0 before any. */
    public double getLength() throws IchInvalidSessionException {
        session.check();
        return stream.length();
    }

    /** Always possible, even after the session is gone. */
    public synchronized boolean stop() {
        close();
        return true;
    }

    synchronized void close() {
        stopTicker();
        if (stream.isRunning()) {
            stream.stop();
            SimulatedCamera.get().setMoviePlaying(false);
        }
    }

    private void stopTicker() {
        if (ticker != null) {
            ticker.cancel(false);
            ticker = null;
        }
    }
}
