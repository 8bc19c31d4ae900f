// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.control.customer;

import android.app.ActivityThread;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.icatchtek.control.customer.exception.IchDevicePropException;
import com.icatchtek.pancam.customer.ICatchIPancamListener;
import com.icatchtek.reliant.customer.type.ICatchEvent;
import com.icatchtek.reliant.customer.type.ICatchFile;
import com.icatchtek.reliant.customer.type.ICatchVideoFormat;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The one camera behind every session. It outlives sessions and holds all the camera's state: its
 * card (a real folder), property values, mode, capture / recording / timelapse activity, link state
 * and the registered event listeners. State is guarded by this object's lock; events are delivered
 * outside it, on the thread whose action caused them or on the camera's own timer thread (timer
 * captures, timelapse, playback progress). Time is real time.
 *
 * The card folder is the system property camera.card.dir, default java.io.tmpdir/camera-card.
 * Tests act on the camera from outside with {@link #simulateEvent(int, int, int)}.
 */
public final class SimulatedCamera {
    /** Card size; free photos and recording time are this minus the bytes in the card folder. */
    static final long CAPACITY_BYTES = 1024L * 1024 * 1024;
    public static final int CODEC_H264 = 41;
    public static final int CODEC_MJPG = 149;
    /** Every simulated H.264 frame (recorded or streamed) is this many bytes, FPS per second. */
    public static final int FPS = 30;
    public static final int FRAME_BYTES = 1024;
    public static final int BYTES_PER_SECOND = FPS * FRAME_BYTES;

    static final int MODE_VIDEO = 1;
    static final int MODE_PHOTO = 6;
    static final int MODE_TIMELAPSE_STILL = 7;
    static final int MODE_TIMELAPSE_VIDEO = 8;

    static final int PROP_TIMER = 55095;
    static final int PROP_SEQUENCE = 55097;
    static final int PROP_BATTERY = 55098;
    static final int PROP_TEMPERATURE = 55100;
    static final int PROP_RESET = 55089;
    static final int PROP_RECORD_TIME = 55293;
    static final int PROP_PREVIEW_WIDTH = 55104;
    static final int PROP_WIFI_PASSWORD = 55357;
    /** Values the camera reports but does not take. */
    private static final List<Integer> READ_ONLY = Arrays.asList(55044, PROP_BATTERY, PROP_TEMPERATURE, 55282,
            PROP_RECORD_TIME, 55295);
    /** Timer and sequence properties are indexes into these. */
    static final int[] TIMER_SECONDS = {0, 2, 5, 10};
    static final int[] SEQUENCE_SHOTS = {1, 3, 5, 10};

    // Keys of the typed settings (not reachable through the generic property calls).
    static final int KEY_IMAGE_SIZE = -1;
    static final int KEY_VIDEO_SIZE = -2;
    static final int KEY_WHITE_BALANCE = -3;
    static final int KEY_CAPTURE_DELAY = -4;
    static final int KEY_DATE_STAMP = -5;
    static final int KEY_BURST = -6;
    static final int KEY_TIMELAPSE_DURATION = -7;
    static final int KEY_TIMELAPSE_INTERVAL = -8;
    static final int KEY_UPSIDE_DOWN = -9;
    static final int KEY_SLOW_MOTION = -10;
    static final int KEY_ZOOM = -11;
    static final int KEY_LIGHT_FREQUENCY = -12;
    static final int TIMELAPSE_UNLIMITED = 65535;

    static final List<String> IMAGE_SIZES = Arrays.asList("5760x2880", "3840x1920", "1920x960");
    static final List<String> VIDEO_SIZES = Arrays.asList("3840x1920 30fps", "2880x1440 30fps", "1920x960 60fps");
    static final List<Integer> WHITE_BALANCES = Arrays.asList(1, 2, 3, 4, 5);
    static final List<Integer> CAPTURE_DELAYS = Arrays.asList(0, 2000, 5000, 10000);
    static final List<Integer> LIGHT_FREQUENCIES = Arrays.asList(1, 2);
    static final List<Integer> DATE_STAMPS = Arrays.asList(1, 2, 3);
    static final List<Integer> BURST_NUMBERS = Arrays.asList(1, 3, 5, 10);
    static final List<Integer> TIMELAPSE_DURATIONS = Arrays.asList(5, 10, 30, 60, TIMELAPSE_UNLIMITED);
    static final List<Integer> TIMELAPSE_INTERVALS = Arrays.asList(1, 2, 5, 10, 30, 60);
    static final int MAX_ZOOM = 40;

    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xC0, 0x1F, (byte) 0xDA, 0x01, 0x40,
            0x16, (byte) 0xE8, 0x40};
    private static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xCE, 0x3C, (byte) 0x80};
    private static final int PHOTO_COLOR = Color.rgb(70, 130, 180);
    private static final int VIDEO_THUMB_COLOR = Color.rgb(40, 40, 48);

    /**
     * One instance serves every session for the life of the process, so card files, settings,
     * listeners and the link epoch carry over from one session or test to the next.
     */
    private static final SimulatedCamera CAMERA = new SimulatedCamera();

    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "simulated-camera");
            t.setDaemon(true);
            return t;
        }
    });
    private final List<Registration> listeners = new CopyOnWriteArrayList<Registration>();
    private final Map<Integer, Integer> ints = new HashMap<Integer, Integer>();
    private final Map<Integer, String> strings = new HashMap<Integer, String>();
    private final Map<String, byte[]> jpegs = new HashMap<String, byte[]>();
    private int mode = MODE_PHOTO;
    private boolean sdPresent = true;
    private int linkEpoch;
    private boolean capturing;
    private long recordStartMs = -1;
    private int timelapseMode;
    private long timelapseStartMs;
    private ScheduledFuture<?> timelapseTick;
    private ScheduledFuture<?> timelapseEnd;
    private boolean streaming;
    private boolean moviePlaying;
    private int fileNumber;
    private volatile boolean downloadCancelled;

    private static final class Registration {
        final Object owner;
        final int eventId;
        final Object listener;

        Registration(Object owner, int eventId, Object listener) {
            this.owner = owner;
            this.eventId = eventId;
            this.listener = listener;
        }
    }

    private SimulatedCamera() {
        putDefaults();
    }

    public static SimulatedCamera get() {
        return CAMERA;
    }

    /**
     * Makes the camera fire eventId (an ICatchCamEventID or ICatchPancamEventID value) with these
     * values, first changing the state the event stands for: BATTERY_LEVEL_CHANGED sets the level to
     * intValue1, TEMPERATURE sets property 55100 to intValue1, SDCARD_REMOVED takes the card out
     * (ending a recording or timelapse, with VIDEO_OFF / TIMELAPSE_STOP first), SDCARD_INSERTED puts
     * it back, CONNECTION_DISCONNECTED drops the link so every session prepared so far stops being
     * valid (new sessions connect again). Other ids are only fired.
     */
    public static void simulateEvent(int eventId, int intValue1, int intValue2) {
        CAMERA.apply(eventId, intValue1, intValue2);
    }

    private void apply(int eventId, int v1, int v2) {
        switch (eventId) {
            case ICatchCamEventID.BATTERY_LEVEL_CHANGED:
                synchronized (this) {
                    ints.put(PROP_BATTERY, Math.max(0, Math.min(4, v1)));
                }
                break;
            case ICatchCamEventID.TEMPERATURE:
                synchronized (this) {
                    ints.put(PROP_TEMPERATURE, v1);
                }
                break;
            case ICatchCamEventID.SDCARD_REMOVED:
                removeCard();
                break;
            case ICatchCamEventID.SDCARD_INSERTED:
                synchronized (this) {
                    sdPresent = true;
                }
                break;
            case ICatchCamEventID.CONNECTION_DISCONNECTED:
                // The disconnect event is delivered before the epoch moves on, so listeners still
                // see their session as valid while they handle it.
                fire(eventId, v1, v2);
                synchronized (this) {
                    linkEpoch++;
                }
                return;
            default:
                break;
        }
        fire(eventId, v1, v2);
    }

    // ---- events, link, timer ----

    public ScheduledExecutorService timer() {
        return timer;
    }

    /** Sessions prepared under an older epoch lost their link. */
    public synchronized int linkEpoch() {
        return linkEpoch;
    }

    /** The camera answers only on its own network: the phone's Wi-Fi must be joined to SSID 55356. */
    boolean onCameraNetwork() {
        // Reachability here is only a match between the joined Wi-Fi SSID and property 55356,
        // wrapped in the quotes Android puts around a UTF-8 SSID; no traffic goes to any device.
        WifiInfo info = ((WifiManager) ActivityThread.currentApplication().getSystemService(Context.WIFI_SERVICE))
                .getConnectionInfo();
        return info != null && ("\"" + text(55356) + "\"").equals(info.getSSID());
    }

    /** listener is an ICatchCameraListener or an ICatchIPancamListener; false if already there. */
    public boolean addListener(Object owner, int eventId, Object listener) {
        synchronized (listeners) {
            for (Registration r : listeners) {
                if (r.owner == owner && r.eventId == eventId && r.listener == listener) {
                    return false;
                }
            }
            listeners.add(new Registration(owner, eventId, listener));
            return true;
        }
    }

    public boolean removeListener(Object owner, int eventId, Object listener) {
        synchronized (listeners) {
            for (Registration r : listeners) {
                if (r.owner == owner && r.eventId == eventId && r.listener == listener) {
                    return listeners.remove(r);
                }
            }
            return false;
        }
    }

    /** Drops every listener a destroyed session registered. */
    public void removeListeners(Object owner) {
        synchronized (listeners) {
            for (Registration r : listeners) {
                if (r.owner == owner) {
                    listeners.remove(r);
                }
            }
        }
    }

    /** Delivers the event to the listeners registered for its id, on the calling thread. */
    public void fire(int eventId, int intValue1, int intValue2) {
        ICatchEvent event = new ICatchEvent(eventId, intValue1, intValue2);
        for (Registration r : listeners) {
            if (r.eventId != eventId) {
                continue;
            }
            try {
                if (r.listener instanceof ICatchCameraListener) {
                    ((ICatchCameraListener) r.listener).receive(event);
                } else {
                    ((ICatchIPancamListener) r.listener).receive(event);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    // ---- state ----

    public synchronized void setStreaming(boolean on) {
        streaming = on;
    }

    public synchronized void setMoviePlaying(boolean on) {
        moviePlaying = on;
    }

    synchronized boolean isStreaming() {
        return streaming;
    }

    synchronized boolean isMoviePlaying() {
        return moviePlaying;
    }

    synchronized boolean isRecording() {
        return recordStartMs >= 0;
    }

    synchronized int timelapseMode() {
        return timelapseMode;
    }

    synchronized boolean isBusy() {
        return capturing || recordStartMs >= 0 || timelapseMode != 0;
    }

    synchronized int mode() {
        return mode;
    }

    synchronized boolean isSdPresent() {
        return sdPresent;
    }

    /** Preview modes 1 photo, 2 video, 3 timelapse still, 4 timelapse video; refused while busy. */
    synchronized boolean changePreviewMode(int previewMode) {
        int[] modes = {MODE_PHOTO, MODE_VIDEO, MODE_TIMELAPSE_STILL, MODE_TIMELAPSE_VIDEO};
        if (previewMode < 1 || previewMode > modes.length || isBusy()) {
            return false;
        }
        mode = modes[previewMode - 1];
        return true;
    }

    synchronized int freeImages() {
        if (!sdPresent) {
            return 0;
        }
        return (int) Math.max(0, freeBytes() / photoJpeg().length);
    }

    synchronized int remainRecordingSeconds() {
        if (!sdPresent) {
            return 0;
        }
        return (int) Math.max(0, freeBytes() / BYTES_PER_SECOND);
    }

    /** Free bytes, counting a running recording's clip as already written. */
    private long freeBytes() {
        long used = 0;
        File[] files = cardDir().listFiles();
        if (files != null) {
            for (File f : files) {
                used += f.isFile() ? f.length() : 0;
            }
        }
        if (recordStartMs >= 0) {
            // Recording space is charged from elapsed time at BYTES_PER_SECOND while nothing is
            // yet on disk, since the clip is only written when recording stops.
            used += (System.currentTimeMillis() - recordStartMs) / 1000 * BYTES_PER_SECOND;
        }
        return CAPACITY_BYTES - used;
    }

    // ---- capture, recording, timelapse ----

    /** Starts a capture that honours the timer and sequence properties; false if it cannot start. */
    boolean triggerCapture() {
        final int shots;
        int delay;
        synchronized (this) {
            if (mode != MODE_PHOTO || isBusy() || freeImages() < 1) {
                return false;
            }
            capturing = true;
            delay = TIMER_SECONDS[index(PROP_TIMER, TIMER_SECONDS.length)];
            shots = SEQUENCE_SHOTS[index(PROP_SEQUENCE, SEQUENCE_SHOTS.length)];
        }
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                finishCapture(shots);
            }
        }, delay, TimeUnit.SECONDS);
        return true;
    }

    private int index(int property, int count) {
        Integer value = ints.get(property);
        return Math.max(0, Math.min(count - 1, value == null ? 0 : value));
    }

    private void finishCapture(int shots) {
        int taken = 0;
        boolean full;
        synchronized (this) {
            while (taken < shots && freeImages() >= 1 && writePhoto()) {
                taken++;
            }
            capturing = false;
            full = sdPresent && freeImages() < 1;
        }
        fire(ICatchCamEventID.CAPTURE_COMPLETE, taken, 0);
        if (full) {
            fire(ICatchCamEventID.SDCARD_FULL, 0, 0);
        }
    }

    /** One photo now, without timer or sequence. */
    boolean capturePhoto() {
        boolean full;
        synchronized (this) {
            if (mode != MODE_PHOTO || isBusy() || freeImages() < 1 || !writePhoto()) {
                return false;
            }
            full = freeImages() < 1;
        }
        fire(ICatchCamEventID.CAPTURE_COMPLETE, 1, 0);
        if (full) {
            fire(ICatchCamEventID.SDCARD_FULL, 0, 0);
        }
        return true;
    }

    /** 0 when recording started. */
    synchronized int startRecord() {
        if (mode != MODE_VIDEO || isBusy() || remainRecordingSeconds() < 1) {
            return -1;
        }
        recordStartMs = System.currentTimeMillis();
        return 0;
    }

    /** 0 when a recording was running and its clip is now on the card. */
    synchronized int stopRecord() {
        if (recordStartMs < 0) {
            return -1;
        }
        // The clip is written only at stop, sized from elapsed time rounded to whole seconds with
        // a minimum of one: 2.4 s gives 2 s, 60 frames, 61440 bytes.
        long seconds = Math.max(1, Math.round((System.currentTimeMillis() - recordStartMs) / 1000.0));
        recordStartMs = -1;
        return writeVideo((int) seconds * FPS) ? 0 : -1;
    }

    /** Elapsed seconds of the running recording or timelapse, else 0. */
    private int elapsedSeconds() {
        long start = recordStartMs >= 0 ? recordStartMs : timelapseMode != 0 ? timelapseStartMs : -1;
        return start < 0 ? 0 : (int) ((System.currentTimeMillis() - start) / 1000);
    }

    boolean startTimeLapse() {
        synchronized (this) {
            int interval = ints.get(KEY_TIMELAPSE_INTERVAL);
            boolean still = mode == MODE_TIMELAPSE_STILL;
            if ((!still && mode != MODE_TIMELAPSE_VIDEO) || isBusy() || interval <= 0
                    || (still ? freeImages() : remainRecordingSeconds()) < 1) {
                return false;
            }
            timelapseMode = mode;
            timelapseStartMs = System.currentTimeMillis();
            if (still) {
                timelapseTick = timer.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        timelapseShot();
                    }
                }, interval, interval, TimeUnit.SECONDS);
            }
            int minutes = ints.get(KEY_TIMELAPSE_DURATION);
            if (minutes != TIMELAPSE_UNLIMITED) {
                timelapseEnd = timer.schedule(new Runnable() {
                    @Override
                    public void run() {
                        timelapseTimeUp();
                    }
                }, minutes, TimeUnit.MINUTES);
            }
        }
        return true;
    }

    private void timelapseShot() {
        synchronized (this) {
            if (timelapseMode != MODE_TIMELAPSE_STILL) {
                return;
            }
        }
        fire(ICatchCamEventID.TIMELAPSE_CAPTURE_START, 0, 0);
        boolean shot;
        boolean full;
        synchronized (this) {
            shot = timelapseMode == MODE_TIMELAPSE_STILL && freeImages() >= 1 && writePhoto();
            full = timelapseMode == MODE_TIMELAPSE_STILL && freeImages() < 1;
            if (full) {
                endTimelapse(true);
            }
        }
        if (shot) {
            fire(ICatchCamEventID.CAPTURE_COMPLETE, 1, 0);
        }
        if (full) {
            fire(ICatchCamEventID.SDCARD_FULL, 0, 0);
            fire(ICatchCamEventID.TIMELAPSE_STOP, 0, 0);
        }
    }

    private void timelapseTimeUp() {
        synchronized (this) {
            if (timelapseMode == 0) {
                return;
            }
            endTimelapse(true);
        }
        fire(ICatchCamEventID.TIMELAPSE_STOP, 0, 0);
    }

    synchronized boolean stopTimeLapse() {
        if (timelapseMode == 0) {
            return false;
        }
        endTimelapse(true);
        return true;
    }

    /** A timelapse video gets one frame per interval elapsed, played at FPS. */
    private void endTimelapse(boolean save) {
        if (timelapseTick != null) {
            timelapseTick.cancel(false);
        }
        if (timelapseEnd != null) {
            timelapseEnd.cancel(false);
        }
        timelapseTick = null;
        timelapseEnd = null;
        if (save && timelapseMode == MODE_TIMELAPSE_VIDEO) {
            // Nothing is written while a timelapse video runs; on the end, one frame per whole
            // elapsed interval is written, so 60 s at a 5 s interval gives 12 frames, 0.4 s of
            // clip at 30 fps.
            long intervals = (System.currentTimeMillis() - timelapseStartMs) / 1000 / ints.get(KEY_TIMELAPSE_INTERVAL);
            writeVideo((int) Math.max(1, intervals));
        }
        timelapseMode = 0;
    }

    private void removeCard() {
        boolean videoOff;
        boolean timelapseOff;
        synchronized (this) {
            videoOff = recordStartMs >= 0;
            recordStartMs = -1;
            timelapseOff = timelapseMode != 0;
            if (timelapseOff) {
                endTimelapse(false);
            }
            sdPresent = false;
        }
        if (videoOff) {
            fire(ICatchCamEventID.VIDEO_OFF, 0, 0);
        }
        if (timelapseOff) {
            fire(ICatchCamEventID.TIMELAPSE_STOP, 0, 0);
        }
    }

    /** 0 when the card is now empty. */
    synchronized int formatStorage() {
        if (!sdPresent || isBusy()) {
            return -1;
        }
        File[] files = cardDir().listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && !f.delete()) {
                    return -1;
                }
            }
        }
        return 0;
    }

    synchronized int batteryLevel() {
        return ints.get(PROP_BATTERY);
    }

    /** Zoom ratio in tenths, 10 to MAX_ZOOM; false if it is already at the end. */
    synchronized boolean zoom(int step) {
        int old = ints.get(KEY_ZOOM);
        int zoom = Math.max(10, Math.min(MAX_ZOOM, old + step));
        ints.put(KEY_ZOOM, zoom);
        return zoom != old;
    }

    // ---- properties ----

    private void putDefaults() {
        int[][] defaults = {{55090, 0}, {55091, 4}, {55092, 0}, {55093, 0}, {55094, 0}, {PROP_TIMER, 0}, {55096, 0},
                {PROP_SEQUENCE, 0}, {PROP_BATTERY, 4}, {55099, 3}, {PROP_TEMPERATURE, 2}, {55101, 1}, {55102, 0},
                {PROP_PREVIEW_WIDTH, 3}, {55073, 0}, {PROP_RESET, 0}, {55282, 10}, {PROP_RECORD_TIME, 0}, {55295, 1},
                {55280, 0}, {55291, 0}, {55044, 1},
                {KEY_WHITE_BALANCE, 1}, {KEY_CAPTURE_DELAY, 0}, {KEY_DATE_STAMP, 1}, {KEY_BURST, 1},
                {KEY_TIMELAPSE_DURATION, TIMELAPSE_UNLIMITED}, {KEY_TIMELAPSE_INTERVAL, 5}, {KEY_UPSIDE_DOWN, 0},
                {KEY_SLOW_MOTION, 0}, {KEY_ZOOM, 10}, {KEY_LIGHT_FREQUENCY, 1}};
        for (int[] d : defaults) {
            ints.put(d[0], d[1]);
        }
        String[][] texts = {{"20497", ""}, {"55300", "0x78"}, {"55299", "0x78"}, {"55356", "CAM360-SIM"},
                {"55357", "1234567890"}, {"55353", ""}, {"55354", ""}, {"55348", ""}, {"55349", ""}, {"55352", ""},
                {"55297", ""}, {"" + KEY_IMAGE_SIZE, IMAGE_SIZES.get(0)}, {"" + KEY_VIDEO_SIZE, VIDEO_SIZES.get(0)}};
        for (String[] t : texts) {
            strings.put(Integer.valueOf(t[0]), t[1]);
        }
    }

    /** Property codes the generic calls accept, in order. */
    synchronized List<Integer> supportedProperties() {
        TreeSet<Integer> codes = new TreeSet<Integer>(ints.keySet());
        codes.addAll(strings.keySet());
        // tailSet(0) drops the negative KEY_ typed-setting keys, which keeps them out of the
        // generic property calls.
        return new ArrayList<Integer>(codes.tailSet(0));
    }

    synchronized int value(int key) {
        return ints.get(key);
    }

    synchronized void put(int key, int value) {
        ints.put(key, value);
    }

    synchronized String text(int key) {
        return strings.get(key);
    }

    synchronized void putText(int key, String value) {
        strings.put(key, value);
    }

    synchronized int getProperty(int code) throws IchDevicePropException {
        if (code < 0 || !ints.containsKey(code)) {
            throw new IchDevicePropException("no int property " + code);
        }
        return code == PROP_RECORD_TIME ? elapsedSeconds() : ints.get(code);
    }

    synchronized void setProperty(int code, int value) throws IchDevicePropException {
        if (code < 0 || !ints.containsKey(code) || READ_ONLY.contains(code)) {
            throw new IchDevicePropException("cannot set property " + code);
        }
        if (code == PROP_RESET) {
            if (value == 1) {
                int battery = ints.get(PROP_BATTERY);
                int temperature = ints.get(PROP_TEMPERATURE);
                // Battery and temperature are put back after the reset because in this simulation
                // they change only through simulateEvent, not through settings.
                ints.clear();
                strings.clear();
                putDefaults();
                ints.put(PROP_BATTERY, battery);
                ints.put(PROP_TEMPERATURE, temperature);
            }
            return;
        }
        ints.put(code, value);
    }

    synchronized String getStringProperty(int code) throws IchDevicePropException {
        if (code < 0 || !strings.containsKey(code)) {
            throw new IchDevicePropException("no string property " + code);
        }
        return strings.get(code);
    }

    synchronized void setStringProperty(int code, String value) throws IchDevicePropException {
        if (code < 0 || !strings.containsKey(code) || value == null) {
            throw new IchDevicePropException("cannot set string property " + code);
        }
        if (code == PROP_WIFI_PASSWORD && (value.length() < 8 || value.length() > 63)) {
            throw new IchDevicePropException("a Wi-Fi password has 8 to 63 characters");
        }
        strings.put(code, value);
    }

    /** The preview stream the camera offers at its preview-width setting (5 = wide). */
    synchronized ICatchVideoFormat streamingInfo() {
        boolean wide = ints.get(PROP_PREVIEW_WIDTH) == 5;
        return h264Format(wide ? 2880 : 1920, wide ? 1440 : 960, FPS, 0, 0);
    }

    static ICatchVideoFormat[] streamingInfos() {
        return new ICatchVideoFormat[]{h264Format(1920, 960, FPS, 0, 0), h264Format(2880, 1440, FPS, 0, 0)};
    }

    /** "3840x1920 30fps" or "5760x2880" to {3840, 1920}; null if it does not parse. */
    static int[] parseSize(String size) {
        if (size == null) {
            return null;
        }
        String[] parts = size.trim().split("[x ]");
        try {
            return parts.length < 2 ? null : new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- stream data ----

    /** An H.264 stream format with this camera's SPS/PPS; bitrate 0 means the simulated frames' rate. */
    public static ICatchVideoFormat h264Format(int width, int height, int fps, int bitrate, long durationUs) {
        return new ICatchVideoFormat(CODEC_H264, "video/avc", width, height, fps,
                bitrate > 0 ? bitrate : BYTES_PER_SECOND * 8, durationUs, SPS.clone(), PPS.clone(),
                width * height * 3 / 2);
    }

    public static ICatchVideoFormat mjpgFormat(int width, int height, int fps) {
        return new ICatchVideoFormat(CODEC_MJPG, "video/mjpeg", width, height, fps, 0, 0, new byte[0], new byte[0],
                width * height * 4);
    }

    /**
     * Writes one FRAME_BYTES frame in Annex B form: a key frame is SPS + PPS + an IDR slice, other
     * frames one P slice; payload bytes are never 0 so no false start code appears. Returns the
     * size, or -1 if dst is too small.
     */
    public static int videoFrame(byte[] dst, boolean keyFrame, long index) {
        if (dst == null || dst.length < FRAME_BYTES) {
            return -1;
        }
        int pos = 0;
        if (keyFrame) {
            System.arraycopy(SPS, 0, dst, 0, SPS.length);
            System.arraycopy(PPS, 0, dst, SPS.length, PPS.length);
            pos = SPS.length + PPS.length;
        }
        dst[pos] = 0;
        dst[pos + 1] = 0;
        dst[pos + 2] = 0;
        dst[pos + 3] = 1;
        dst[pos + 4] = (byte) (keyFrame ? 0x25 : 0x41);
        for (int i = pos + 5; i < FRAME_BYTES; i++) {
            dst[i] = (byte) (1 + (i + index) % 254);
        }
        return FRAME_BYTES;
    }

    /** A JPEG of one solid colour, encoded once per size and colour. */
    public synchronized byte[] solidJpeg(int width, int height, int color) {
        String key = width + "x" + height + "#" + color;
        byte[] jpeg = jpegs.get(key);
        if (jpeg == null) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            jpeg = encode(bitmap);
            jpegs.put(key, jpeg);
        }
        return jpeg;
    }

    private static byte[] encode(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    /** The photo the camera takes: a solid image at a sixth of the image-size setting. */
    private byte[] photoJpeg() {
        int[] size = parseSize(strings.get(KEY_IMAGE_SIZE));
        // Photos are solid-colour JPEGs at a sixth of the image-size setting (960x480 for
        // 5760x2880), not full-size captures, and free-photo counts are derived from that small
        // size.
        return solidJpeg(size[0] / 6, size[1] / 6, PHOTO_COLOR);
    }

    // ---- card ----

    static File cardDir() {
        String dir = System.getProperty("camera.card.dir");
        File card = dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "camera-card");
        card.mkdirs();
        return card;
    }

    /** 1 photo, 2 video, 0 anything else. */
    private static int fileType(File f) {
        String name = f.getName().toUpperCase(Locale.US);
        if (!f.isFile() || name.startsWith(".")) {
            return 0;
        }
        return name.endsWith(".JPG") || name.endsWith(".JPEG") ? ICatchFile.TYPE_IMAGE
                : name.endsWith(".MP4") || name.endsWith(".MOV") ? ICatchFile.TYPE_VIDEO : 0;
    }

    /** The card's photos and videos whose type bit is in typeMask (15 = all), newest name first. */
    synchronized List<ICatchFile> listFiles(int typeMask) {
        List<ICatchFile> list = new ArrayList<ICatchFile>();
        File[] files = sdPresent ? cardDir().listFiles() : null;
        if (files == null) {
            return list;
        }
        Arrays.sort(files, Collections.reverseOrder(new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareTo(b.getName());
            }
        }));
        for (File f : files) {
            int type = fileType(f);
            if (type == 0 || (type & typeMask) == 0) {
                continue;
            }
            int width;
            int height;
            if (type == ICatchFile.TYPE_IMAGE) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(f.getPath(), bounds);
                width = bounds.outWidth;
                height = bounds.outHeight;
            } else {
                // A video's width and height come from the current video-size setting rather than
                // from the file, so changing that setting changes what clips already on the card
                // report.
                int[] size = parseSize(strings.get(KEY_VIDEO_SIZE));
                width = size[0];
                height = size[1];
            }
            list.add(new ICatchFile(type, f.getPath(), f.getName(), f.length(), width, height));
        }
        return list;
    }

    /** The card file a listed ICatchFile stands for, or null (no card, gone, or not on the card). */
    public synchronized File cardFile(ICatchFile file) {
        if (!sdPresent || file == null || file.getFileName() == null) {
            return null;
        }
        String name = new File(file.getFileName()).getName();
        File f = new File(cardDir(), name);
        return name.equals(file.getFileName()) && fileType(f) != 0 ? f : null;
    }

    synchronized boolean deleteFile(ICatchFile file) {
        File f = cardFile(file);
        return f != null && f.delete();
    }

    /** Copies the card file to dest; false if it is missing or cancelFileDownload() was called. */
    boolean download(ICatchFile file, String dest) {
        File src = cardFile(file);
        if (src == null) {
            return false;
        }
        downloadCancelled = false;
        try {
            // Cancellation is seen only between 64 KiB chunks, and a cancelled copy leaves the
            // partly written destination file in place.
            return copy(new FileInputStream(src), new FileOutputStream(dest));
        } catch (IOException e) {
            return false;
        }
    }

    void cancelDownload() {
        downloadCancelled = true;
    }

    private boolean copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (downloadCancelled) {
                    return false;
                }
                out.write(buffer, 0, n);
            }
            return true;
        } finally {
            in.close();
            out.close();
        }
    }

    /** The card file's bytes, or null. */
    public byte[] read(ICatchFile file) {
        File src = cardFile(file);
        if (src == null) {
            return null;
        }
        byte[] bytes = new byte[(int) src.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(src))) {
            in.readFully(bytes);
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }

    /** A JPEG at most maxWidth wide: the photo scaled down, or a solid frame for a video. */
    byte[] preview(ICatchFile file, int maxWidth) {
        File src = cardFile(file);
        if (src == null) {
            return null;
        }
        if (fileType(src) == ICatchFile.TYPE_VIDEO) {
            // A video's preview is a plain dark frame maxWidth wide and half as tall (160x80 or
            // 640x320), not an image taken from the clip.
            return solidJpeg(maxWidth, maxWidth / 2, VIDEO_THUMB_COLOR);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src.getPath(), options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= maxWidth) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(src.getPath(), options);
        if (bitmap == null) {
            return null;
        }
        if (bitmap.getWidth() > maxWidth) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, maxWidth,
                    Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth()), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        return encode(bitmap);
    }

    /** Puts a local file on the card under dstPath's last name part. */
    boolean upload(String localPath, String dstPath) {
        File dest;
        synchronized (this) {
            if (!sdPresent) {
                return false;
            }
            dest = new File(cardDir(), new File(dstPath).getName());
        }
        try {
            downloadCancelled = false;
            return copy(new FileInputStream(localPath), new FileOutputStream(dest));
        } catch (IOException e) {
            return false;
        }
    }

    private File newCardFile(String extension) {
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File f;
        do {
            f = new File(cardDir(), String.format(Locale.US, "%s_%04d.%s", stamp, ++fileNumber, extension));
        } while (f.exists());
        return f;
    }

    private boolean writePhoto() {
        try {
            OutputStream out = new FileOutputStream(newCardFile("JPG"));
            try {
                out.write(photoJpeg());
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A clip of this many frames, a key frame (with SPS and PPS) each second: frames / FPS seconds long. */
    private boolean writeVideo(int frames) {
        try {
            OutputStream out = new BufferedOutputStream(new FileOutputStream(newCardFile("MP4")));
            try {
                byte[] frame = new byte[FRAME_BYTES];
                for (int i = 0; i < frames; i++) {
                    // The .MP4 file holds only concatenated Annex B H.264 frames, with no MP4
                    // container boxes around them.
                    out.write(frame, 0, videoFrame(frame, i % FPS == 0, i));
                }
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
