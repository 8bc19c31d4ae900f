package com.talrenor.customgl.math;

import android.opengl.Matrix;

/**
 * A 4x4 float matrix stored column-major in 16 values, the layout android.opengl.Matrix and GL
 * uniforms use. A new matrix is the identity.
 */
public class Matrix4 {
    private final float[] values = new float[16];

    public Matrix4() {
        Matrix.setIdentityM(values, 0);
    }

    /**
     * Copies the first 16 values of the array.
     */
    public void set(float[] matrix) {
        System.arraycopy(matrix, 0, values, 0, 16);
    }

    /**
     * The backing array itself, not a copy.
     */
    public float[] getValues() {
        return values;
    }
}
