package com.talrenor.customgl.rotation;

import android.hardware.SensorManager;
import android.view.Surface;

import com.talrenor.customgl.math.Matrix4;

/**
 * Derives azimuth, pitch and roll (radians, as SensorManager.getOrientation gives them) from a
 * rotation matrix, after remapping its axes for the display rotation passed as axisType (one of
 * Surface.ROTATION_0/90/180/270).
 */
public class OrientationCalculatorImpl implements OrientationCalculator {
    private final float[] mRemapped = new float[16];

    @Override
    public void getOrientation(Matrix4 rotationMat, int axisType, float[] result) {
        float[] matrix = rotationMat.getValues();
        switch (axisType) {
            case Surface.ROTATION_90:
                SensorManager.remapCoordinateSystem(matrix,
                        SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, mRemapped);
                break;
            case Surface.ROTATION_180:
                SensorManager.remapCoordinateSystem(matrix,
                        SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, mRemapped);
                break;
            case Surface.ROTATION_270:
                SensorManager.remapCoordinateSystem(matrix,
                        SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, mRemapped);
                break;
            default:
                System.arraycopy(matrix, 0, mRemapped, 0, 16);
                break;
        }
        SensorManager.getOrientation(mRemapped, result);
    }
}
