/*
 * Robolectric tests that drive the camera controller fragment against the simulated camera, using
 * helpers imported from CameraRig such as connect, shutter, mode, configure, settings, leave and
 * until. They check the fragment's views and fields, the session's camera state and the files on
 * the simulated card. Camera events are pushed through SimulatedCamera and reach the screen once
 * the main looper is idled. Background work is awaited by polling a condition with until. Most
 * tests start from connect, and the @After method hands teardown to the rig.
 */
package com.talrenor.device;

import static com.talrenor.device.CameraRig.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.icatchtek.control.customer.ICatchCamEventID;
import com.icatchtek.control.customer.SimulatedCamera;
import com.lannotix.wifi.CameraControl;
import com.lannotix.wifi.CameraProperties;
import com.lannotix.wifi.WIFISDKSession;
import com.lannotix.wifi.iCatchWifiCamera;
import com.talrenor.base.BaseDeviceObject.DeviceAction;
import com.talrenor.base.BaseDeviceObject.DeviceSubAction;
import com.talrenor.customgl.BaseGLView;
import com.talrenor.customgl.glutil.ModelType;
import com.talrenor.model.CustomButton;
import com.talrenor.wificamera.CameraMainActivity;
import com.talrenor.wificamera.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The controller screen driving the simulated camera; then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class iCatchWifiControllFragmentTest {
    /**
     * JUnit runs this after every test, including one whose assertion failed, so the rig's
     * teardown is never skipped.
     */
    @After
    public void close() throws Exception {
        CameraRig.close();
    }

    /**
     * Reads the mode from the live session singleton, so it reflects what the camera reports and
     * not what the screen shows; the tests compare it with raw mode numbers.
     */
    private static int cameraMode() {
        return WIFISDKSession.getInstance().getCameraControl().getCurrentCameraMode();
    }

    private static CameraProperties property() {
        return WIFISDKSession.getInstance().getCameraProperty();
    }

    private static boolean recording() {
        return WIFISDKSession.getInstance().getCameraState().isMovieRecording();
    }

    /**
     * The third argument is always 0 here; idling the main looper runs whatever handlers the event
     * posted, so the assertions that follow a call already see the screen's reaction.
     */
    private static void event(int id, int value) {
        SimulatedCamera.simulateEvent(id, value, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void previewStreamsTheReportedFormatAndTogglesTheView() throws Exception {
        iCatchWifiControllFragment f = connect();
        // The preview thread hands the stream's format to the preview info the live push starts from.
        until(() -> f.mPreviewInfo.previewW == 1920 && f.mPreviewInfo.previewH == 960);
        // The indicator's drawable level is read before the click; the assertion expects the click
        // to step to the next of three display models and wrap, so from level 2 it expects
        // ModelType.values()[0].
        int level = f.mGLModelIndicator.getDrawable().getLevel();
        f.mGLModelIndicator.performClick();
        assertEquals(ModelType.values()[(level + 1) % 3], f.mH264GLView.getDisplayMode());
        // Both this assertion and the flip one below rely on the sensor and upside-down states
        // starting off, since a single click must turn each on.
        f.mSensor.performClick();
        assertTrue(f.mH264GLView.isSensorOn());
        f.flipCheckBox.performClick();
        assertTrue(f.mH264GLView.isUpsideDown());
    }

    @Test
    public void previewHandsEveryDecodedBufferBack() throws Exception {
        // Keyed by identity, so two buffers with equal contents still count as two; synchronized
        // because the codec callback may run on a thread other than the polling test thread.
        Map<ByteBuffer, Integer> uses = Collections.synchronizedMap(new IdentityHashMap<>());
        // The shadow decoder calls the lambda once per input buffer it consumes; merge stores 1 on
        // a buffer's first use and adds 1 on each later use.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64 * 1024, 64, (in, out) -> uses.merge(in, 1, Integer::sum)));
        iCatchWifiControllFragment f = connect();
        // No GL here: the test plays the GL thread's part and creates the renderer's surface, then the
        // preview starts again on the way back from the settings screen.
        Field render = BaseGLView.class.getDeclaredField("mGLRender");
        render.setAccessible(true);
        ((GLSurfaceView.Renderer) render.get(f.mH264GLView)).onSurfaceCreated(null, null);
        leave(settings(f));
        // Ten distinct input buffers, each seen at least twice, means every one of those buffers
        // was handed back to the decoder and queued again rather than held.
        until(() -> uses.size() == 10 && Collections.min(uses.values()) > 1);
    }

    /** A JPEG of this size on the card. */
    private static void photo(String name, int width, int height) throws Exception {
        // The bitmap is left blank; only its width and height matter, since the tests tell photos
        // apart by their aspect ratio.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(card, name))) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void albumButtonShowsTheNewestCardPhotoAfterConnectAndAfterAShot() throws Exception {
        CameraMainActivity a = open();
        // Both photos are written before the reconnect click, so they are already on the card when
        // the controller connects.
        photo("20260101_100000_0001.JPG", 800, 200);
        // The second name sorts after the first, and its 800 by 100 size gives an integer ratio of
        // 8, while the older 800 by 200 photo gives 4, so the ratio shows which one the album
        // button picked.
        photo("20260102_100000_0002.JPG", 800, 100);
        a.findViewById(R.id.connecting_reconnect_btn).performClick();
        until(() -> controller(a) != null && controller(a).originalAlbum != null);
        iCatchWifiControllFragment f = controller(a);
        assertSame(f.originalAlbum, ((BitmapDrawable) f.mAlbumBtn.getDrawable()).getBitmap());
        // Integer division: 800 / 100 is 8 for the newer photo; the older one would yield 4 and
        // fail.
        assertEquals(8, f.originalAlbum.getWidth() / f.originalAlbum.getHeight());
        until(() -> f.isReady);
        shutter(f);
        // The camera's own photo is 2:1.
        until(() -> f.originalAlbum.getWidth() / f.originalAlbum.getHeight() == 2);
        assertSame(f.originalAlbum, ((BitmapDrawable) f.mAlbumBtn.getDrawable()).getBitmap());
    }

    @Test
    public void modeSwitchChangesTheCameraMode() throws Exception {
        iCatchWifiControllFragment f = connect();
        mode(f, R.id.action_video_button);
        assertEquals(1, cameraMode());
        assertEquals("Video", f.mTakeActionLabel.getText().toString());
        mode(f, R.id.action_timelapse_button);
        assertEquals(8, cameraMode());
        mode(f, R.id.action_capture_button);
        assertEquals(6, cameraMode());
        mode(f, R.id.action_live_button);
        assertEquals(DeviceAction.ACTION_MODE_LIVE, f.mDeviceObject.action);
        assertEquals("Live", f.mTakeActionLabel.getText().toString());
    }

    @Test
    public void shutterAndVolumeKeyTakePlainTimerAndSequencePhotos() throws Exception {
        iCatchWifiControllFragment f = connect();
        shutter(f);
        // The busy flag is checked straight after the press, before any waiting, so it must be set
        // on the calling thread.
        assertTrue(f.mDeviceObject.isBusy);
        until(() -> !f.mDeviceObject.isBusy);
        assertEquals(1, card.list().length);
        // The space label must show the control's free image count as a plain number after the
        // shot.
        assertEquals(String.valueOf(WIFISDKSession.getInstance().getCameraControl().getFreeSpaceInImages()),
                f.mSpaceLeftLabel.getText().toString());
        // Keeps more than a second between the first shot and the volume-key shot; LiveTest.take
        // waits likewise before its key press.
        Thread.sleep(1100);
        f.getActivity().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        until(() -> card.list().length == 2 && !f.mDeviceObject.isBusy);
        // Photo mode option 1 with timer option 1; the elapsed time check that follows expects
        // this timer to hold the shot for at least 2000 ms.
        configure(f, R.string.setting_photo_mode, 1, R.string.setting_photo_timer, 1);
        shutter(f);
        long start = System.currentTimeMillis();
        until(() -> !f.mDeviceObject.isBusy);
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertEquals(3, card.list().length);
        // Sequence option 1 under photo mode 2: the card count going from 3 to 6 expects three
        // files from one press.
        configure(f, R.string.setting_photo_mode, 2, R.string.setting_photo_sequence, 1);
        shutter(f);
        until(() -> !f.mDeviceObject.isBusy);
        assertEquals(6, card.list().length);
    }

    @Test
    public void recordNormalAndLoopWithTheTimer() throws Exception {
        iCatchWifiControllFragment f = connect();
        mode(f, R.id.action_video_button);
        shutter(f);
        assertTrue(recording());
        // Each call advances the main looper's clock one second and runs what falls due, so two
        // calls move the recording timer to 00:02.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("00:02", f.mTimeLabel.getText().toString());
        shutter(f);
        until(() -> !f.mDeviceObject.isBusy);
        assertFalse(recording());
        // The card held nothing before, so the only listed file must be the new recording.
        assertTrue(card.list()[0].endsWith(".MP4"));
        // Loop recording option 1; the sub-mode indicator must then read 1 min.
        configure(f, R.string.video_mode, 1, R.string.record_loop, 1);
        assertEquals("1 min", f.mSubmodeIndicator.getText().toString());
        shutter(f);
        assertTrue(recording());
        shutter(f);
        until(() -> !f.mDeviceObject.isBusy);
        assertEquals(2, card.list().length);
    }

    @Test
    public void recordStopAndFormatOnALostLinkReportFailure() throws Exception {
        // No controller screen here: the session is prepared and its clients created directly, so
        // the control calls below hit the link with nothing else in between.
        joinWifi("CAM360-SIM");
        WIFISDKSession.getInstance().prepareSession(true);
        WIFISDKSession.getInstance().initialClients();
        CameraControl control = WIFISDKSession.getInstance().getCameraControl();
        // After the disconnect event, starting a recording, stopping a capture and formatting must
        // each return false.
        SimulatedCamera.simulateEvent(ICatchCamEventID.CONNECTION_DISCONNECTED, 0, 0);
        assertFalse(control.startMovieRecord());
        assertFalse(control.stopVideoCapture());
        assertFalse(control.formatStorage());
    }

    @Test
    public void leavingWhileARecordingStopsLetsTheStopFinish() throws Exception {
        iCatchWifiControllFragment f = connect();
        mode(f, R.id.action_video_button);
        shutter(f);
        assertTrue(recording());
        // A one-slot array, because the handler lambda cannot assign a local variable.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler catches an exception from any thread that has no handler of its own,
        // which is where a late stop callback would fail.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            // The camera answers the stop only once the screen is gone.
            Field session = WIFISDKSession.class.getDeclaredField("mCameraSession");
            session.setAccessible(true);
            // The monitor of the session's mCameraSession object is held across the stop press and
            // the activity's destruction, and released only at the end of this block.
            synchronized (session.get(WIFISDKSession.getInstance())) {
                shutter(f);
                cam.pause().stop().destroy();
            }
            // Once the monitor is released the stop can complete; the wait ends when the camera no
            // longer reports recording.
            until(() -> !recording());
            // The sleep and the idle let any callback posted after the stop run against the
            // destroyed screen, so a crash there would be recorded in crash[0].
            Thread.sleep(500);
            ShadowLooper.idleMainLooper();
        } finally {
            // Restored in finally so later tests run with the usual handler even if this one
            // fails.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertNull(crash[0]);
    }

    @Test
    public void timelapseVideoAndPhotoRunAtTheirIntervalAndDuration() throws Exception {
        iCatchWifiControllFragment f = connect();
        mode(f, R.id.action_timelapse_button);
        shutter(f);
        // The first press in timelapse mode starts timelapse video, and the second stops it; the
        // busy flag must be clear immediately after.
        assertTrue(WIFISDKSession.getInstance().getCameraState().isTimeLapseVideoOn());
        shutter(f);
        assertFalse(f.mDeviceObject.isBusy);
        assertTrue(card.list()[0].endsWith(".MP4"));
        // Type option 1 switches to timelapse photo, which the camera reports as mode 7; interval
        // and duration option 0 reach the camera as 2 and 5.
        configure(f, R.string.timelapse_type, 1, R.string.timelapse_interval, 0, R.string.timelapse_duration, 0);
        assertEquals(7, cameraMode());
        shutter(f);
        assertEquals(2, property().getCurrentTimeLapseInterval());
        assertEquals(5, property().getCurrentTimeLapseDuration());
        // One still on top of the earlier video; the device stays busy because the timelapse keeps
        // running until the next press.
        until(() -> card.list().length == 2);
        assertTrue(f.mDeviceObject.isBusy);
        shutter(f);
        assertFalse(WIFISDKSession.getInstance().getCameraState().isTimeLapseStillOn());
        assertFalse(f.mDeviceObject.isBusy);
    }

    @Test
    public void exposurePerLensGoesToTheCamera() throws Exception {
        iCatchWifiControllFragment f = connect();
        // The AE panel must be visible before its plus and minus steppers are pressed.
        f.mAEBtn.performClick();
        assertEquals(View.VISIBLE, f.mAESettingLayout.getVisibility());
        f.mFrontAEAddOne.performClick();
        f.mBackAEMinusOne.performClick();
        // The asserts pin the property values after one step on each lens, and the front label
        // shows the step count 1.
        assertEquals(119, property().getFrontLensAE());
        assertEquals(121, property().getBackLensAE());
        assertEquals("1", f.mFrontAELabel.getText().toString());
    }

    @Test
    public void cameraEventsReachTheScreen() throws Exception {
        iCatchWifiControllFragment f = connect();
        CameraMainActivity a = (CameraMainActivity) f.getActivity();
        // The battery level from the event becomes the battery image's drawable level unchanged.
        event(ICatchCamEventID.BATTERY_LEVEL_CHANGED, 1);
        assertEquals(1, f.mBattaryImg.getDrawable().getLevel());
        event(ICatchCamEventID.TEMPERATURE, 7);
        assertEquals(a.getString(R.string.tempreture_alert), message());
        event(ICatchCamEventID.SDCARD_FULL, 0);
        assertEquals(a.getString(R.string.sdcard_not_enough_space_for_photo), message());
        event(ICatchCamEventID.SDCARD_REMOVED, 0);
        assertEquals("SD card has been removed", message());
        // Removing the card must also clear hasSDCard, which the shutter checks later rely on.
        assertFalse(f.mDeviceObject.hasSDCard);
        event(ICatchCamEventID.SDCARD_INSERTED, 0);
        // Insertion is reported as a toast, not a dialog, unlike the other card events.
        assertEquals("SD card inserted", ShadowToast.getTextOfLatestToast());
        event(ICatchCamEventID.SDCARD_ERROR, 0);
        assertEquals("SD Card access failed", message());
        event(ICatchCamEventID.CONNECTION_DISCONNECTED, 0);
        assertEquals(a.getString(R.string.camera_disconnect), message());
        // Confirming the disconnect dialog must finish the activity.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void wifiLostShowsCameraLost() throws Exception {
        iCatchWifiControllFragment f = connect();
        // Joining another network and then sending an RSSI broadcast is what makes the screen
        // check the network again.
        joinWifi("HomeNet");
        f.getActivity().sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals("Camera is lost", dialogTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(f.getActivity().isFinishing());
    }

    @Test
    public void quitDestroysTheSession() throws Exception {
        iCatchWifiControllFragment f = connect();
        f.mQuitBtn.performClick();
        assertEquals(f.getString(R.string.confirm_disconnect_camera), message());
        // In this dialog the negative button is the one that goes ahead with quitting.
        press(AlertDialog.BUTTON_NEGATIVE);
        until(f.getActivity()::isFinishing);
        // After quitting, the session must no longer be prepared.
        assertFalse(WIFISDKSession.getInstance().isSessionPrepared());
    }

    @Test
    public void busyCameraKeepsSettingsAlbumModesAndBackClosed() throws Exception {
        iCatchWifiControllFragment f = connect();
        mode(f, R.id.action_video_button);
        // A recording in progress marks the camera busy; settings, album, mode switching and back
        // must each be refused while it lasts.
        shutter(f);
        f.mSettingBtn.performClick();
        assertEquals("Camera is busy.", ShadowToast.getTextOfLatestToast());
        f.mAlbumBtn.performClick();
        // No activity was started, so the album press was ignored.
        assertNull(shadowOf(f.getActivity()).getNextStartedActivity());
        f.mPreviewModeSwitcher.performClick();
        assertEquals(View.GONE, f.mActionChooserView.getVisibility());
        f.getActivity().onBackPressed();
        assertEquals("Camera is busy", message());
        // The last press stops the recording, and the test waits until the camera is free before
        // it ends.
        shutter(f);
        until(() -> !f.mDeviceObject.isBusy);
    }

    @Test
    public void cameraModesMapToActionsAndTimerWinsOverSequence() throws Exception {
        connect();
        iCatchWifiCamera camera = WIFISDKSession.getInstance().mWifiCamera;
        // Timer, sequence and loop values are all set at once, so each preview mode must choose
        // its own sub-action from them.
        property().setCaptureTimer(1);
        property().setCaptureSeqence(2);
        property().setLoopRecordValue(1);
        DeviceSubAction[] expected = {DeviceSubAction.SUB_ACTION_PHOTO_TIMER, DeviceSubAction.SUB_ACTION_VIDEO_LOOP,
                DeviceSubAction.SUB_ACTION_TIMELAPSE_PHOTO, DeviceSubAction.SUB_ACTION_TIMELAPSE_VIDEO};
        // For preview mode 1 the expected result is PHOTO_TIMER with sequence 0, because the timer
        // wins; for modes 2 to 4 the sequence value of 2 is kept while the sub-action follows the
        // mode, such as VIDEO_LOOP for mode 2.
        for (int previewMode = 1; previewMode <= 4; previewMode++) {
            WIFISDKSession.getInstance().getCameraControl().changePreviewMode(previewMode);
            camera.fetchCurrentConfig();
            assertEquals(expected[previewMode - 1], camera.subAction);
            assertEquals(previewMode == 1 ? 0 : 2, camera.iPhotoSequenceValue);
        }
    }

    @Test
    public void indexValuedSettingsReachTheCameraAsItsValues() throws Exception {
        iCatchWifiControllFragment f = connect();
        // Each row is picked by option index; the asserts check the values the camera stores, not
        // the indices.
        configure(f, R.string.pv_width, 2, R.string.sound_mute, 0, R.string.ev, 0);
        // Width option 2 is stored on the camera as 5, and the preview's video width becomes 2880.
        assertEquals(5, property().getCurrentPropertyValue(55104));
        assertEquals(2880, WIFISDKSession.getInstance().getPreview().getVideoWidth());
        assertEquals(0, property().getMuteState());
        // Mute option 0 leaves the camera's mute state at 0 while the device object reports muted.
        assertTrue(f.mDeviceObject.isMute);
        assertEquals(0, property().getEV());
    }

    @Test
    public void shutterWithoutCardOrTimerValueSaysWhy() throws Exception {
        iCatchWifiControllFragment f = connect();
        // With the card removed, the shutter in both photo and video mode must stop at the
        // missing-card message.
        event(ICatchCamEventID.SDCARD_REMOVED, 0);
        shutter(f);
        assertEquals(f.getString(R.string.sdcard_missing), message());
        mode(f, R.id.action_video_button);
        shutter(f);
        assertEquals(f.getString(R.string.sdcard_missing), message());
        event(ICatchCamEventID.SDCARD_INSERTED, 0);
        mode(f, R.id.action_capture_button);
        // Timer photo mode without any timer value: the shutter must refuse with a message and
        // write nothing to the card.
        configure(f, R.string.setting_photo_mode, 1);
        shutter(f);
        assertEquals("Please set capture timer value first.", message());
        assertEquals(0, card.list().length);
    }

    @Test
    public void shutterTouchedBeforeItsListenerIsSet() {
        // The button is built bare, with slide support on and no listener set.
        CustomButton button = new CustomButton(RuntimeEnvironment.getApplication());
        button.setSlideSupport(true);
        // Down at y 500, a move up to y 250, then up; dispatching the up must return true without
        // throwing even though no listener exists.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 500, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 250, 0));
        assertTrue(button.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 250, 0)));
    }
}
