/*
 * Callback that receives an updated rotation result array.
 */
package com.talrenor.customgl.rotation;

public interface RotationUpdateDelegate {
    void onRotationUpdate(float[] result);
}
