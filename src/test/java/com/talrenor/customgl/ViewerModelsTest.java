/*
 * Tests for the viewer's shape models, built directly or through GLBrowserView after loading a
 * 400x200 photo. One group follows the camera pitch as upside-down mode turns on and off, across a
 * reload and through reset. The other feeds synthetic mark arrays into the planet and world-map
 * models and checks the texture coordinates, indices and vertices they lay out.
 */
package com.talrenor.customgl;

import static org.junit.Assert.*;

import android.app.Activity;

import com.talrenor.customgl.glutil.ModelType;
import com.talrenor.customgl.model.HalfBallModel;
import com.talrenor.customgl.model.HalfBallModelBottom;
import com.talrenor.customgl.model.HalfBallModelBottomB;
import com.talrenor.customgl.model.PlanetModel;
import com.talrenor.customgl.model.ShapeModel;
import com.talrenor.customgl.model.WorldmapModel;
import com.talrenor.model.MediaType;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The viewer's models: upside-down and reset angles, and the two-texture layouts built from mark arrays. */
@RunWith(RobolectricTestRunner.class)
public class ViewerModelsTest {

    /** Mark arrays as the renderer holds them (18824 floats each), filled with pixel positions. */
    static float[] marks() {
        float[] a = new float[18824];
        // Every value stays below 400, the width given to the models, so dividing by it gives a
        // texture coordinate from 0 up to just under 1: a[7864] is 264, which becomes 0.66.
        for (int i = 0; i < a.length; i++) a[i] = i % 400;
        return a;
    }

    @Test
    public void upsideDownShiftsOnlyOnAChangeAndSurvivesAReload() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GLBrowserView gl = new GLBrowserView(activity);
        assertTrue(gl.mGLRender.fetchMarkData("pano.jpg", 400, 200, MediaType.LOCAL_PHOTO));
        gl.setDisplayMode(ModelType.MODEL_DOME_TYPE);
        // Dome mode starts upright, at pitch 0.
        assertEquals(0f, gl.mGLRender.mShape.getCameraY(), 0f);
        gl.upsideDownEnable(true);
        assertEquals(180f, gl.mGLRender.mShape.getCameraY(), 0f);
        // the viewer reloads the photo on resume: new models keep the orientation
        assertTrue(gl.mGLRender.fetchMarkData("pano.jpg", 400, 200, MediaType.LOCAL_PHOTO));
        assertEquals(180f, gl.mGLRender.mShape.getCameraY(), 0f);
        gl.upsideDownEnable(false);
        assertEquals(0f, gl.mGLRender.mShape.getCameraY(), 0f);

        HalfBallModel half = new HalfBallModel(10f, 400, 200);
        // A half ball starts at pitch 90 once set upright.
        half.changeAngle(false); // upright at start
        assertEquals(90f, half.getCameraY(), 0f);
        half.changeAngle(true);
        half.changeAngle(true);
        // Two true calls in a row leave 270, not 450 or 90: only the first one, a change, shifts
        // the pitch by 180.
        assertEquals(270f, half.getCameraY(), 0f);
    }

    @Test
    public void resetReturnsTheHalfBallsToTheirStartView() {
        for (ShapeModel m : new ShapeModel[]{new HalfBallModelBottom(10f, 400, 200), new HalfBallModelBottomB(10f, 400, 200)}) {
            for (boolean upside : new boolean[]{true, false}) {
                // changeAngle is called on each concrete type, and the order true then false also
                // checks switching back.
                if (m instanceof HalfBallModelBottom) ((HalfBallModelBottom) m).changeAngle(upside);
                else ((HalfBallModelBottomB) m).changeAngle(upside);
                // The pitch is moved off its start value so that reset has something to undo.
                m.setCameraY(2f);
                m.reset();
                m.updateParams(false);
                // After reset and one update step, the pitch is back at 180 when upside down and
                // at 0 otherwise.
                assertEquals(upside ? 180f : 0f, m.getCameraY(), 0f);
            }
        }
    }

    @Test
    public void splitLayoutsFillEveryLogoRowAndKeepTheWorldMapOnItsPlane() {
        PlanetModel planet = new PlanetModel(10f, 400, 200);
        planet.initialShapeParams(marks(), marks());
        // Each row of the planet's logo texture coordinates holds 181 vertices of two floats each.
        int row = 181 * 2;
        for (int r = 0; r <= 20; r++) {
            // Rows 36 to 56 get a second coordinate of r/20, running linearly from 0 to 1: row 46
            // gets 0.5.
            assertEquals("logo row " + (36 + r), r / 20f, planet.modelTexcoordLogoData[(36 + r) * row + 1], 0f);
        }

        WorldmapModel map = new WorldmapModel(10f, 400, 200);
        float[] logo = marks();
        map.initialShapeParams(marks(), logo);
        // 120 by 60 quads, each drawn as two triangles of three indices, give 43200 indices.
        assertEquals(120 * 60 * 6, map.iIndexSize);
        int[] used = Arrays.copyOf(map.modelIndex, map.iIndexSize);
        // The highest index used is 7380, the last vertex of a 121 by 61 grid, so the whole grid
        // is referenced.
        assertEquals(121 * 61 - 1, Arrays.stream(used).max().getAsInt());
        for (int v : used) {
            for (int k = 0; k < 3; k++) {
                // Every vertex that is drawn stays within the unit range on all three axes.
                assertTrue(Math.abs(map.modelVertexDataFloat[v * 3 + k]) <= 1f);
            }
        }
        // column 0 and column 120 of row 60 meet at logo point 32 of that row
        int p = (60 * 65 + 32) * 2;
        // p is 7864 and logo[p] is 264, so both ends of row 60 must carry 0.66: column 0 in the
        // main coordinates and column 120 in the logo coordinates.
        assertEquals(logo[p] / 400f, map.modelTexcoordDataFloat[60 * 121 * 2], 0f);
        assertEquals(logo[p] / 400f, map.modelTexcoordLogoData[(60 * 121 + 120) * 2], 0f);
    }
}
