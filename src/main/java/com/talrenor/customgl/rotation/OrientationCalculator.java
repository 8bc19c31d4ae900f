/*
 * Turns a rotation matrix and axis type into an orientation result.
 */
package com.talrenor.customgl.rotation;

import com.talrenor.customgl.math.Matrix4;

public interface OrientationCalculator {
    void getOrientation(Matrix4 rotationMat, int axisType, float[] result);
}
