/*
 * Drives a local 360 photo through LocalMediaBrowser under Robolectric. photo() writes a noise
 * JPEG into the app's photo folder, and the LocalPlayerActivityTest helpers open it from the album
 * the way a user does. One test then checks display-mode cycling, sensor-driven view rotation, the
 * upside-down and VR toggles, sharing of the file and of a renderer snapshot, and deletion. All
 * steps share one browser and one GLBrowserView, so each assertion depends on the state the
 * earlier steps left, starting from fisheye mode.
 */
package com.talrenor.medialibrary;

import static com.talrenor.wificamera.LocalPlayerActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.talrenor.customgl.GLBrowserView;
import com.talrenor.customgl.glutil.GLEvenCode;
import com.talrenor.customgl.glutil.ModelType;
import com.talrenor.customgl.glutil.VoutOpengl;
import com.talrenor.model.MediaStuff;
import com.talrenor.wificamera.AppBase;
import com.talrenor.wificamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;

/** A local 360 photo opened from the album in LocalMediaBrowser. */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaBrowserTest {

    /** Writes a 2:1 JPEG of noise (so it is over the album's 1 KB floor). */
    public static File photo(String name) throws Exception {
        BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
        // A fixed seed gives the same pixels, and so the same encoded file, on every run. Random
        // noise compresses poorly under JPEG, which keeps the file large.
        Random random = new Random(5);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 400; x++) image.setRGB(x, y, random.nextInt());
        }
        // Written under the app's photo path so the album scan in openFromAlbum lists it. mkdirs
        // creates that folder on a fresh test filesystem, where it doesn't exist yet.
        File file = new File(AppBase.getInstance().getPhotoPath(), name);
        file.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /**
     * Returns the resource id the mode switcher's icon drawable was created from, so callers can
     * compare it with R.drawable ids.
     */
    static int icon(LocalMediaBrowser browser) {
        // setImageResource fills getNextView(); Robolectric's ViewAnimator shadow keeps its own
        // displayed index, so that view stays the same one here
        ImageSwitcher switcher = browser.findViewById(R.id.bowser_model_switcher);
        return shadowOf(((ImageView) switcher.getNextView()).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void photoShowsCyclesModesFollowsTheSensorSharesAndDeletes() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        File file = photo("pano.jpg");
        LocalMediaBrowser browser = (LocalMediaBrowser) openFromAlbum(file);
        GLBrowserView gl = (GLBrowserView) ((FrameLayout) browser.findViewById(R.id.bowser_gl_container)).getChildAt(0);
        await(() -> browser.findViewById(R.id.progress_bar).getVisibility() == android.view.View.GONE);
        // The bitmap handed to the view is 200 wide against the file's 400, so the browser does
        // not load the photo at full size.
        assertEquals(200, gl.getBitmap().getWidth());
        assertEquals(ModelType.MODEL_FISHEYE_TYPE, gl.getDisplayMode());
        assertEquals(R.drawable.mode_ball, icon(browser));

        // One tap on the mode button moves from fisheye to dome, and the icon changes with it.
        browser.onModelChangeAction(null);
        assertEquals(ModelType.MODEL_DOME_TYPE, gl.getDisplayMode());
        assertEquals(R.drawable.mode_dome, icon(browser));

        // a quarter turn about z; the view matrix follows only while the sensor switch is on
        float[] vector = {0, 0, (float) Math.sqrt(0.5), (float) Math.sqrt(0.5)};
        // The static array is the one the renderer writes. It is held by reference, so later
        // sensor events show up in it without reading it again.
        float[] viewMatrix = ReflectionHelpers.getStaticField(VoutOpengl.class, "mMatrix");
        float[] before = viewMatrix.clone();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, vector).build());
        // Exact equality, with zero tolerance: with the switch off, an event must leave every
        // entry untouched.
        assertArrayEquals(before, viewMatrix, 0f);
        ((CheckBox) browser.findViewById(R.id.bowser_sensor_switcher)).setChecked(true);
        assertTrue(gl.isSensorOn());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, vector).build());
        float[] expected = new float[16];
        SensorManager.getRotationMatrixFromVector(expected, vector);
        // The expected value is the rotation matrix built from the same vector, then turned 90
        // degrees about x, matching what the view applies to sensor input.
        Matrix.rotateM(expected, 0, 90, 1, 0, 0);
        assertArrayEquals(expected, viewMatrix, 1e-5f);

        browser.findViewById(R.id.float_menu_upsidedown_switcher).performClick();
        assertTrue(gl.isUpsideDown());
        // Entering VR and leaving it again lands back on dome, the mode before VR, and leaving
        // also turns the sensor off, though it was on before.
        browser.findViewById(R.id.float_menu_vr_switcher).performClick();
        assertEquals(ModelType.MODEL_VR_TYPE, gl.getDisplayMode());
        browser.findViewById(R.id.float_menu_vr_switcher).performClick();
        assertEquals(ModelType.MODEL_DOME_TYPE, gl.getDisplayMode());
        assertFalse(gl.isSensorOn());

        browser.onOperationAction(null);
        // Share item 1 shares the photo itself as a FileProvider content URI under the album's
        // photo path.
        pick(1);
        assertEquals("content://com.rize360.360penguin.fileProvider/album/photo/pano.jpg", shared(browser));
        // item 0 asks the renderer for a snapshot, which it hands back as event 3 with the file
        browser.onOperationAction(null);
        pick(0);
        // Only the renderer's request flag is checked. No frame is drawn here, so the test makes
        // the file and sends the screenshot event itself.
        assertTrue(ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(gl, "mGLRender"), "needScreenShot"));
        File shot = new File(AppBase.getInstance().getSnapPath(), "shot.jpg");
        assertTrue(shot.createNewFile());
        gl.onRenderEvent(GLEvenCode.GL_SCREENSHOT, shot);
        // Sharing the snapshot finishes after a background step, so the test waits until the
        // chooser activity has been started.
        await(() -> shadowOf(browser).peekNextStartedActivity() != null);
        assertEquals("content://com.rize360.360penguin.fileProvider/album/snapshot/shot.jpg", shared(browser));

        deleteFromMenu(browser);
        assertFalse(file.exists());
        // Deleting must also drop the entry from the media manager's list, not only remove the
        // file.
        for (MediaStuff media : LocalMediaManager.getInstance().getMediaFileList()) {
            assertNotEquals(file.getPath(), media.getPath());
        }
    }
}
