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

    public RotationVectorListener(RotationUpdateDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(mRotationMatrix, event.values);
        if (mDelegate != null) {
            mDelegate.onRotationUpdate(mRotationMatrix);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
