/*
 * Holds the camera angles, gesture and fling state, field of view and the mesh arrays that each
 * shape fills for rendering. Gesture setters add scaled deltas or store scaled velocities, and
 * each clears needReset, so user input cancels a pending reset. updateParams, run once per frame,
 * first lets the subclass apply a reset, then decays both fling velocities, adds them to cameraX
 * and cameraY and calls the subclass check hooks to wrap or clamp the result.
 */
package com.talrenor.customgl.model;

public abstract class ShapeModel {
    protected float cameraX;
    protected float cameraY;
    protected float cameraZ;

    protected float flingX;
    protected float flingY;
    protected float flingModifier;
    protected float scrollModifier;

    //上下角度
    protected float elevationAngle =0 ;
    //左右角度
    protected float horizontalAngle = 0;

    protected float maxFov = 120;
    protected float minFov = 60;

    protected float normalFov = 60;

    protected float fovValue;

    public int[] modelIndex;
    public float[] modelVertexDataFloat;
    public float[] modelTexcoordDataFloat;
    public float[] modelTexcoordDataFloatB;
    public float[] modelTexcoordLogoData;
    public int iIndexSize;

    protected float nearValue;
    protected boolean needReset;

    public boolean isPreviewMode;

    public ShapeModel(float gestureModifier) {
        setGestureModifire(gestureModifier);
        // The 110-degree field of view is only a starting value that subclass constructors or
        // setFOVRange may replace.
        this.fovValue = 110f;
    }

    public void setGestureMoveDxDy(float dx,float dy){
        // Java's remainder keeps the sign, so both angles stay within (-360, 360).
        this.horizontalAngle = dx % 360;
        this.elevationAngle = dy % 360;
    }

    public void setFOVRange(int min, int max, int normal){
        minFov = min;
        maxFov = max;
        this.fovValue = normalFov = normal;
    }

    public float getCameraX() {
        return cameraX;
    }

    public float getCameraY() {
        return cameraY;
    }

    public float getCameraZ() {
        return cameraZ;
    }

    public float getNearValue() {
        return nearValue;
    }

    public float getGyroX() {
        return this.horizontalAngle;
    }

    public float getGyroY() {
        return this.elevationAngle;
    }

    public void reset() {
        needReset = true;
        stopFling();
    }

    public boolean isReseting() {
        return needReset;
    }

    public void setFovValue(float fov) {
        needReset = false;
        this.fovValue = fov;
    }

    public float getFovValue() {
        return this.fovValue;
    }

    public void setCameraX(float cameraX) {
        needReset = false;
        // scrollModifier is half the gesture modifier, so with a modifier of 4 a scroll of 1 adds
        // 60 * 1 / 2 = 30 to cameraX.
        this.cameraX += 60 * cameraX / scrollModifier;
    }

    public void setCameraY(float cameraY) {
        needReset = false;
        this.cameraY += 60 * cameraY / scrollModifier;
    }

    public void setCameraZ(float cameraZ) {
        needReset = false;
        this.cameraZ = cameraZ;
    }

    public void setFlingX(float flingX) {
        needReset = false;
        this.flingX = flingX / flingModifier;
    }

    public void setFlingY(float flingY) {
        needReset = false;
        this.flingY = flingY / flingModifier;
    }

    protected void setGestureModifire(float gestureModifier) {
        this.flingModifier = gestureModifier;
        this.scrollModifier = gestureModifier / 2;
    }

    public void stopFling() {
        this.flingX = 0;
        this.flingY = 0;
    }

    public void updateParams(boolean isUpsideDown){
        // The reset runs before the fling update; reset() has already zeroed the fling, so on that
        // frame the camera moves only by what resetingParams sets.
        if(this.needReset) {
            resetingParams();
        }

        // Velocities decay before they are added, so the first frame after setFlingX moves by 0.98
        // of the stored value.
        updateFlingX();
        updateFlingY();

        updateCameraX();
        updateCameraY();
    }

    private void updateCameraX() {
        cameraX += flingX;
        checkCameraX();
    }

    private void updateCameraY() {
        cameraY += flingY;
        checkCameraY();
    }

    private void updateFlingX() {
        // Below 0.1 in magnitude the velocity snaps to zero; otherwise it loses 2% per frame, so a
        // fling of 10 falls to about 0.0999 after 228 decays and is zeroed on the next frame.
        if (-0.1 < flingX && flingX < 0.1){
            flingX = 0.0f;
        } else {
            flingX *= 0.98f;
        }

    }

    private void updateFlingY() {
        if (-0.1 < flingY && flingY < 0.1){
            flingY = 0.0f;
        } else {
            flingY *= 0.98f;
        }
    }

    /**
     * Called on each update while needReset is set; implementations clear needReset once the reset
     * is done.
     */
    protected abstract boolean resetingParams();

    public abstract void initialShapeParams(float[] lastMarkData);

    public abstract void updateMarkData(float[] lastMarkData,int w,int h);

    protected abstract void checkCameraX();

    protected abstract void checkCameraY();

    public void drawSelf() {
    }

}
