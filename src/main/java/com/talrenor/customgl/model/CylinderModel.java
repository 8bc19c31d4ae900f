package com.talrenor.customgl.model;

/**
 * Grid of 181 x 49 vertices. Only indices are built here, and gestures are ignored.
 */
public class CylinderModel extends ShapeModel {

    private static final short __DU = 180;
    private static final short __DV = 48;

    public CylinderModel(float radius) {
        super(radius);

        modelIndex = new int[__DU * __DV * 6];

        modelTexcoordDataFloat = new float[(__DU + 1) * (__DV + 1) * 2];
        modelVertexDataFloat = new float[(__DU + 1) * (__DV + 1) * 3];

        nearValue = 0.8f;
        cameraZ = -2f;
        fovValue = 286f;
        cameraY = -27f;
    }

    @Override
    public void drawSelf() {
        super.drawSelf();
    }

    @Override
    public void setGestureMoveDxDy(float dx, float dy) {
        horizontalAngle = 0;
        elevationAngle = 0;

    }

    @Override
    public void initialShapeParams(float[] markVertexes) {
        // markVertexes is not used.
        initialVertex();
    }

    @Override
    protected void checkCameraX() {
        // % keeps the sign, so cameraX stays in (-360, 360).
        cameraX = cameraX % 360;
    }

    @Override
    protected void checkCameraY() {
        // Pitch is clamped to [-40, 40]; the starting value -27 lies inside it.
        cameraY = Math.max(-40f, Math.min(40f, cameraY));
    }

    @Override
    public void updateMarkData(float[] markData, int length,int markType) {

    }

    private void initialVertex() {
        createIndex();
    }

    /**
     * 48 * 180 * 6 = 51840 indices. The largest vertex index, 8868, fits the short casts.
     */
    private void createIndex() {
        int counter = 0;
        for (int i = 0; i < __DV; i++) {
            short headIndex = (short) (i * (__DU + 1));
            for (int j = 0; j < __DU; j++) {
                short leftUp = (short) (headIndex + j);
                short rightUp = (short) (leftUp + 1);
                short leftDown = (short) (leftUp + (__DU + 1));
                short rightDown = (short) (rightUp + (__DU + 1));
                // two triangles per quad
                modelIndex[counter++] = leftUp;
                modelIndex[counter++] = rightUp;
                modelIndex[counter++] = leftDown;
                modelIndex[counter++] = leftDown;
                modelIndex[counter++] = rightUp;
                modelIndex[counter++] = rightDown;
            }
        }
        iIndexSize = counter;
    }

    @Override
    protected boolean resetingParams() {
        return false;
    }
}
