package com.talrenor.customgl.rotation;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Turns rotation vector sensor events into a 4x4 rotation matrix (16 floats, as
 * SensorManager.getRotationMatrixFromVector fills it) and hands it to the delegate. The same
 * array is reused and overwritten on every event, so the delegate may change it in place.
 */
public class RotationVectorListener implements SensorEventListener {
    private final RotationUpdateDelegate mDelegate;
    private final float[] mRotationMatrix = new float[16];
    private final float[] mRotationVector = new float[4];

    public RotationVectorListener(RotationUpdateDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR) {
            return;
        }
        // Some devices report 5 values (with a heading accuracy), which older platforms reject;
        // only x, y, z and the optional scalar part are used.
        int count = Math.min(event.values.length, 4);
        float[] vector = event.values;
        if (event.values.length > 4) {
            System.arraycopy(event.values, 0, mRotationVector, 0, count);
            vector = mRotationVector;
        }
        SensorManager.getRotationMatrixFromVector(mRotationMatrix, vector);
        if (mDelegate != null) {
            mDelegate.onRotationUpdate(mRotationMatrix);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
