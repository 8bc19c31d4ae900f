/*
 * Tests that drive the panorama viewer with real touch events and check the model it builds. The
 * first test loads a 400x200 local photo, switches the view between dome and fisheye modes and
 * reads each model's camera yaw, pitch and field of view after a drag and a series of pinches. The
 * second builds the views through their layout constructors and walks the video view from an idle
 * pause through opening a clip and stopping it.
 */
package com.talrenor.customgl;

import static org.junit.Assert.*;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.talrenor.customgl.glutil.ModelType;
import com.talrenor.customgl.model.ShapeModel;
import com.talrenor.model.MediaType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The viewer's gestures: a drag turns the model (pitch clamped in dome mode), a pinch sets the FOV within the model's range.
 * Views inflated from a layout get the same renderer, sensor and player set-up.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseGLViewTest {

    /**
     * Builds a two-finger event whose pointers sit on y=200, centred on x=200 and exactly span
     * pixels apart: span 200 puts them at x=100 and x=300. Both fingers share downTime 0, so only
     * eventTime tells the events apart.
     */
    static MotionEvent pointers(int action, float span, long time) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            props[i].id = i;
            coords[i].x = 200 + (i == 0 ? -span : span) / 2;
            coords[i].y = 200;
        }
        // Arguments after the coordinates are meta state, button state, x and y precision, device
        // id, edge flags, source and flags.
        return MotionEvent.obtain(0, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void dragTurnsAndClampsPitchAndPinchClampsTheFov() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GLBrowserView gl = new GLBrowserView(activity);
        // Models exist only after a photo is loaded, so setDisplayMode and mShape depend on this
        // succeeding.
        assertTrue(gl.mGLRender.fetchMarkData("pano.jpg", 400, 200, MediaType.LOCAL_PHOTO));

        gl.setDisplayMode(ModelType.MODEL_DOME_TYPE);
        // The shape is read again after each setDisplayMode, because the fisheye mode below brings
        // its own model.
        ShapeModel dome = gl.mGLRender.mShape;
        float yaw = dome.getCameraX();
        gl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // A drag of +30 px across and +2000 px down: the across part must lower the yaw, and the
        // down part is far more than enough to drive the pitch to its limit.
        gl.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 130, 2100, 0));
        gl.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 130, 2100, 0));
        dome.updateParams(false); // the renderer's step on each frame
        assertTrue(dome.getCameraX() < yaw);
        // Dome mode holds the pitch at 90 however far the drag goes.
        assertEquals(90f, dome.getCameraY(), 0f);

        // portrait fisheye: FOV 60..145
        gl.setDisplayMode(ModelType.MODEL_FISHEYE_TYPE);
        ShapeModel fisheye = gl.mGLRender.mShape;
        gl.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // The second finger lands with pointer index 1 packed into the action, which starts the
        // pinch at a 200 px span.
        gl.dispatchTouchEvent(pointers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 110));
        gl.dispatchTouchEvent(pointers(MotionEvent.ACTION_MOVE, 300, 120));
        // Spreading the fingers from 200 to 300 px brings the field of view to 135.
        assertEquals(135f, fisheye.getFovValue(), 0f);
        gl.dispatchTouchEvent(pointers(MotionEvent.ACTION_MOVE, 900, 140));
        // A 900 px span would push the field of view below the range, so it stops at the 60 floor.
        assertEquals(60f, fisheye.getFovValue(), 0f);
        gl.dispatchTouchEvent(pointers(MotionEvent.ACTION_MOVE, 200, 150));
        // Closing the fingers back to 200 px does not restore 135 but lands on the 145 ceiling.
        assertEquals(145f, fisheye.getFovValue(), 0f);
    }

    @Test
    public void viewsFromALayoutResumeLoadAndPlayAndPauseNeedsNoPlayer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        BaseGLView base = new BaseGLView(activity, attrs);
        // The resume and pause run before any photo is loaded, and the load afterwards must still
        // succeed.
        base.onResume();
        base.onPause();
        assertTrue(base.mGLRender.fetchMarkData("pano.jpg", 400, 200, MediaType.LOCAL_PHOTO));

        GLVideoView video = new GLVideoView(activity, attrs);
        // pause runs before any player exists and must not throw.
        video.pause();
        // Robolectric's player accepts only data sources it was told about: this one lasts 1000 ms
        // and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/clip.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        video.initialPlayer("/clip.mp4", false, false);
        video.openVideo();
        // openVideo leaves the view preparing; with a fake looper nothing moves it on to prepared.
        assertEquals(GLVideoView.STATE_PREPARING, video.mCurrentState);
        video.stopPlayback();
        // A second pause after stopPlayback must also pass without a player.
        video.pause();
    }
}
