package com.talrenor.wificamera;

import static com.talrenor.wificamera.LocalPlayerActivityTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrenor.customgl.GLWorldMapView;
import com.talrenor.customgl.model.WorldmapModel;
import com.talrenor.medialibrary.LocalMediaBrowser;
import com.talrenor.medialibrary.LocalMediaBrowserTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

/** Horizontal adjust of a local photo, from the photo viewer's adjust button to a saved copy. */
@RunWith(RobolectricTestRunner.class)
public class HorizontalAdjustActivityTest {

    @Test
    public void aMovedBarChangesTheGridAndSaveWritesANewPhoto() throws Exception {
        File photo = LocalMediaBrowserTest.photo("level.jpg");
        LocalMediaBrowser browser = (LocalMediaBrowser) LocalPlayerActivityTest.openFromAlbum(photo);
        browser.onToAdjustAction(null);
        Intent next = shadowOf(browser).getNextStartedActivity();
        HorizontalAdjustActivity adjust = Robolectric.buildActivity(HorizontalAdjustActivity.class, next).setup().get();
        GLWorldMapView gl = (GLWorldMapView) ((FrameLayout) adjust.findViewById(R.id.horizontal_adjust_gl_container)).getChildAt(0);
        Object renderer = ReflectionHelpers.getField(gl, "mGLRender");
        await(() -> ReflectionHelpers.getField(renderer, "mShape") != null);
        WorldmapModel model = ReflectionHelpers.getField(renderer, "mShape");

        model.horizontalAdjust();
        float[] level = model.modelTexcoordDataFloat.clone();
        ((SeekBar) adjust.findViewById(R.id.horizontal_adjust_x_seekbar)).setProgress(89);
        adjust.OnAddAction(adjust.findViewById(R.id.horizontal_adjust_x_add));
        assertTrue(model.hasChanged);
        model.horizontalAdjust(); // what the renderer runs on its next frame
        assertFalse(Arrays.equals(level, model.modelTexcoordDataFloat));

        adjust.OnAdjustAction(null);
        assertTrue(ReflectionHelpers.<Boolean>getField(renderer, "needScreenShot"));
        File shot = new File(AppBase.getInstance().getSnapPath(), "adjusted.jpg");
        assertTrue(shot.createNewFile());
        gl.onRenderEvent(3, shot);
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertFalse(shot.exists());
        assertEquals(2, new File(AppBase.getInstance().getPhotoPath()).list().length);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("New file has been saved!", message.getText().toString());
    }
}
