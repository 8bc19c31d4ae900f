/*
 * Lays out a flat strip of 181 by 49 vertices in the z = 0 plane, 3 units wide and 1 unit tall,
 * and textures it from pixel coordinates in the mark data, divided by the texture size. The camera
 * stays fixed: the getters report cameraX 0 and cameraY 180, and vertical gestures are dropped.
 * Horizontal camera movement is passed in whole units to transformMatrix, which does nothing here.
 * A reset eases the field of view toward 112 degrees by one degree per update.
 */
package com.talrenor.customgl.model;

public class TileModel extends ShapeModel {
    private static final float NORMAL_ANGLE = 112f;

    private int textureW;
    private int textureH;
    private float[] lastMarkData;
    private static final short SEGMENTS_U = 180;
    private static final short SEGMENTS_V = 48;

    public TileModel(float gestureModifier, int width, int height) {
        super(gestureModifier);

        this.modelIndex = new int[SEGMENTS_U * SEGMENTS_V * 6];
        this.modelTexcoordDataFloat = new float[(SEGMENTS_U + 1) * (SEGMENTS_V + 1) * 2];
        this.modelVertexDataFloat = new float[(SEGMENTS_U + 1) * (SEGMENTS_V + 1) * 3];

        cameraZ = -1f;
        nearValue = 0.1f;

        this.textureH = height;
        this.textureW = width;
    }

    @Override
    public void setGestureMoveDxDy(float dx,float dy){
        // Unlike the base class, no modulo is applied and the elevation is forced to 0.
        this.horizontalAngle = dx;
        this.elevationAngle = 0;
    }

    protected void checkCameraX() {
        // Whole units go to transformMatrix; the fraction stays in cameraX, so movements under one
        // unit per update add up until they reach it.
        transformMatrix((int) cameraX);
        // (int) truncates toward zero, so 2.7 sends 2 and keeps 0.7, and -1.3 sends -1 and keeps
        // -0.3.
        cameraX -= (int) cameraX;
    }

    public void transformMatrix(int offset) {
    }

    protected void checkCameraY() {
        cameraY = 180;
    }

    @Override
    protected boolean resetingParams() {
        // Moves one degree toward 112 per call and stops once within one degree: 115.5 goes to
        // 114.5, 113.5 and then 112.5, where needReset is cleared.
        if (fovValue > NORMAL_ANGLE) {
            fovValue -= 1f;
        }

        if (fovValue < NORMAL_ANGLE) {
            fovValue += 1f;
        }

        if (Math.abs(fovValue - NORMAL_ANGLE) < 1) {
            this.needReset = false;
        }

        return false;
    }

    @Override
    public float getCameraX() {
        return 0;
    }

    @Override
    public float getCameraY() {
        return 180;
    }

    @Override
    public void initialShapeParams(float[] lastMarkData) {
        // The field of view starts at 112 whatever range setFOVRange set.
        fovValue = NORMAL_ANGLE;
        initialVertex(lastMarkData);
    }

    @Override
    public void setFovValue(float fov) {
        super.setFovValue(fov);
        if (fovValue < minFov) {
            fovValue = minFov;
        }
        if (fovValue > maxFov) {
            fovValue = maxFov;
        }
    }

    private void initialVertex(float[] lastMarkData) {
        this.lastMarkData = lastMarkData;
        int index = 0;
        int iVertexIndex = 0;
        int iTexcoordIndex = 0;

        for (int i =0; i <= SEGMENTS_V; i++) {
            for (int j =0; j <= SEGMENTS_U; j++) {
                // Column j maps to x = -3 * (j - 90) / 180, from 1.5 at j = 0 to -1.5 at j = 180,
                // and row i maps to y = (i - 24) / 48, from -0.5 to 0.5; lastMarkData must hold
                // 181 * 49 * 2 = 17738 floats.
                modelVertexDataFloat[iVertexIndex++] = (0f - ((j - 90) / 180f)) * 3f;
                modelVertexDataFloat[iVertexIndex++] = 0f - ((24f - i) / 48f);
                modelVertexDataFloat[iVertexIndex++] = 0f;
                modelTexcoordDataFloat[iTexcoordIndex++] = (lastMarkData[index++] / textureW );
                modelTexcoordDataFloat[iTexcoordIndex++] = (lastMarkData[index ++] / textureH);
            }
        }

        createIndex();
    }

    private void createIndex() {
        int iIndex = 0;
        short p1, p2, p3, p4;
        // Uses the same two-triangles-per-cell layout as the sphere; the largest index, 48 * 181 +
        // 180 = 8868, fits in short.
        for (short i =0; i < SEGMENTS_V; i++) {
            for (short j =0; j < SEGMENTS_U; j++) {
                p1 = (short) (i * (SEGMENTS_U + 1) + j);
                p2 = (short) (p1 + 1);
                p3 = (short) ((i + 1) * (SEGMENTS_U + 1) + j + 1);
                p4 = (short) (p3 - 1);

                modelIndex[iIndex++] = p1;
                modelIndex[iIndex++] = p2;
                modelIndex[iIndex++] = p4;
                modelIndex[iIndex++] = p4;
                modelIndex[iIndex++] = p2;
                modelIndex[iIndex++] = p3;
            }
        }
        iIndexSize = iIndex;
    }

    public @Override void updateMarkData(float[] markData,int w,int h) {
    }
}
