/*
 * Robolectric tests of the camera settings screen opened from the controller, on the simulated
 * camera. Every row of each mode is changed, then read back through a fresh connection to check
 * that the value reached the camera. Other tests cover gyro, the Wi-Fi password dialog, format,
 * reset, and a seek-bar row holder bound twice. Rows are found and picked through the CameraRig
 * helpers row, item, pick, pickNext and value, and each settings activity is closed with leave.
 */
package com.talrenor.device;

import static com.talrenor.device.CameraRig.*;
import static org.junit.Assert.*;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lannotix.wifi.CameraProperties;
import com.lannotix.wifi.WIFISDKSession;
import com.talrenor.model.SettingObject;
import com.talrenor.wificamera.CamSettingActivity;
import com.talrenor.wificamera.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/** CamSettingActivity (type 2) opened from the controller, on the simulated camera. */
@RunWith(RobolectricTestRunner.class)
public class iCatchWifiSettingFragmentTest {
    /**
     * Runs after every test, failed ones included, so the rig is always torn down.
     */
    @After
    public void close() throws Exception {
        CameraRig.close();
    }

    /** Per mode: its chooser button, then the rows set there (a mode row first: it adds the row after it). */
    private static final int[][] ROWS = {
            {R.id.action_capture_button, R.string.setting_photo_mode, R.string.setting_photo_timer,
                    R.string.image_size, R.string.photo_quality, R.string.white_ballance, R.string.ev, R.string.iso,
                    R.string.color, R.string.sharpness, R.string.power_save, R.string.pv_width, R.string.sound_mute},
            {R.id.action_video_button, R.string.video_mode, R.string.record_loop, R.string.video_size, R.string.gyro},
            {R.id.action_timelapse_button, R.string.timelapse_type, R.string.timelapse_interval,
                    R.string.timelapse_duration}};

    /**
     * Looked up through the session singleton on every call, so after a reconnect it reads the new
     * session's properties.
     */
    private static CameraProperties camera() {
        return WIFISDKSession.getInstance().getCameraProperty();
    }

    @Test
    public void everyRowWritesTheCameraAndANewSessionReadsItBack() throws Exception {
        iCatchWifiControllFragment f = connect();
        Map<String, String> shown = new HashMap<>();
        // For each mode the chooser is pressed first, so the settings screen lists that mode's
        // rows; each row's new shown text is stored under the key chooser:row.
        for (int[] rows : ROWS) {
            mode(f, rows[0]);
            CamSettingActivity a = settings(f);
            for (int i = 1; i < rows.length; i++) {
                shown.put(rows[0] + ":" + rows[i], pickNext(a, rows[i]));
            }
            leave(a);
        }
        // Timelapse type is the camera's mode, so the timelapse rows are read back first, where the camera is.
        for (int m : new int[]{2, 0, 1}) {
            mode(f, ROWS[m][0]);
            // connect(false) gives a fresh controller; f is reassigned so the next mode switch
            // acts on that screen and not on the old one.
            f = connect(false);
            CamSettingActivity a = settings(f);
            for (int i = 1; i < ROWS[m].length; i++) {
                // The text the fresh session shows must equal what was shown right after the row
                // was changed.
                assertEquals(shown.get(ROWS[m][0] + ":" + ROWS[m][i]), value(a, ROWS[m][i]));
            }
            // The product name row must show the camera's own name.
            assertEquals(WIFISDKSession.getInstance().getCameraInfo().getCameraName(),
                    ((TextView) row(a, R.string.product_name).findViewById(R.id.setting_sub_title_label)).getText());
            leave(a);
        }
    }

    @Test
    public void gyroYesTurnsTheCameraGyroOn() throws Exception {
        iCatchWifiControllFragment f = connect();
        mode(f, R.id.action_video_button);
        CamSettingActivity a = settings(f);
        // The option is picked by looking up the index of Yes, so the test does not depend on
        // where Yes appears in the list.
        pick(a, R.string.gyro, item(a, R.string.gyro).options.indexOf("Yes"));
        assertEquals(1, camera().getGyroState());
        leave(a);
        // Reopening the settings must show Yes again, read back from the camera.
        assertEquals("Yes", value(settings(f), R.string.gyro));
    }

    /** Types text into the Wi-Fi row's dialog and presses Change. */
    private static void changeWifiPassword(CamSettingActivity a, String text) throws Exception {
        row(a, R.string.setting_setup_changewifi).performClick();
        ((EditText) ((ViewGroup) dialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(text);
        press(AlertDialog.BUTTON_POSITIVE);
        // Waits until the progress message is gone, so the outcome dialog is on screen when the
        // caller checks it.
        until(() -> !a.getString(R.string.changing).equals(message()));
    }

    @Test
    public void wifiPasswordIsWrittenToTheCamera() throws Exception {
        CamSettingActivity a = settings(connect());
        // The surrounding spaces are entered on purpose: the camera must end up with the trimmed
        // text.
        changeWifiPassword(a, " campass360 ");
        assertEquals(a.getString(R.string.device_setting_success), dialogTitle());
        assertEquals("campass360", camera().getCameraPassword());
        // The short password must be rejected and must leave the stored one unchanged.
        changeWifiPassword(a, "short");
        assertEquals(a.getString(R.string.device_setting_fail), message());
        assertEquals("campass360", camera().getCameraPassword());
    }

    @Test
    public void formatEmptiesTheCardAndUpdatesTheCounts() throws Exception {
        iCatchWifiControllFragment f = connect();
        try (FileOutputStream out = new FileOutputStream(new File(card, "20260101_120000_0001.JPG"))) {
            // A file of 1 << 20 bytes, which is 1 MiB, so the card has something to erase.
            out.write(new byte[1 << 20]);
        }
        CamSettingActivity a = settings(f);
        row(a, R.string.camera_format).performClick();
        assertEquals(a.getString(R.string.will_format_data), message());
        press(AlertDialog.BUTTON_POSITIVE);
        until(() -> a.getString(R.string.format_success).equals(message()));
        assertEquals(0, card.list().length);
        // After the format the device object's photo-left count must match the control's free
        // space again.
        assertEquals(WIFISDKSession.getInstance().getCameraControl().getFreeSpaceInImages(),
                f.mDeviceObject.iPhotoLeftNumber);
    }

    @Test
    public void resetRestoresTheCameraDefaults() throws Exception {
        CamSettingActivity a = settings(connect());
        // EV option 0 is first set to 0, so the reset has a changed value to restore.
        pick(a, R.string.ev, 0);
        assertEquals(0, camera().getEV());
        row(a, R.string.camera_reset).performClick();
        // The negative button confirms the reset; the activity must then finish, and EV goes back
        // to 4.
        press(AlertDialog.BUTTON_NEGATIVE);
        until(a::isFinishing);
        assertEquals("Reset completed,please restart your penguin", ShadowToast.getTextOfLatestToast());
        assertEquals(4, camera().getEV());
    }

    @Test
    public void aReusedSeekRowLeavesItsEarlierSettingAlone() {
        SettingObject.ViewHolderSeekBar row = new SettingObject.ViewHolderSeekBar(LayoutInflater.from(
                RuntimeEnvironment.getApplication()).inflate(R.layout.setting_seekbar_cell_layout, null));
        SettingObject first = new SettingObject("first", SettingObject.TYPE_SEEKER);
        first.iSeekMax = 100;
        first.iSeekValue = 50;
        SettingObject second = new SettingObject("second", SettingObject.TYPE_SEEKER);
        second.iSeekMax = 10;
        second.iSeekValue = 10;
        // One holder is bound to two rows in turn, as a recycled view would be; the second row's
        // smaller max must not change the first row's value, and the label must show the second
        // row's value.
        row.setData(first, 0);
        row.setData(second, 0);
        assertEquals(50, first.iSeekValue);
        assertEquals(10, second.iSeekValue);
        assertEquals("10", ((TextView) row.itemView.findViewById(R.id.setting_seek_current_value_label)).getText().toString());
    }
}
