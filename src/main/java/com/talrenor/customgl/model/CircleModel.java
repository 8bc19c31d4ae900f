/*
 * Builds a flat disc of 181 points on the unit circle at z = 0, textured from the last 362 floats
 * of the mark data divided by the view size, and holds the camera still: gestures, angle checks
 * and reset leave the view as set in the constructor. initialShapeParams fills vertices, texture
 * coordinates and indices in one pass.
 */
package com.talrenor.customgl.model;

public class CircleModel extends ShapeModel {

    private float texCoordH;
    private float texCoordW;

    private static final short VERTEX_NUM = 180;

    public CircleModel(float radius,int viewWidth, int viewHeight) {
        super(radius);

        modelIndex = new int[(VERTEX_NUM + 1) * 3];
        modelTexcoordDataFloat = new float[(VERTEX_NUM + 2) * 2];
        modelVertexDataFloat = new float[(VERTEX_NUM + 2) * 3];

        nearValue = 0.1f;
        cameraZ = -1f;
        fovValue = 280f;

        // View size in pixels, used to turn mark coordinates into 0..1 texture coordinates.
        this.texCoordH = viewHeight;
        this.texCoordW = viewWidth;
    }


    @Override
    public void drawSelf() {
        super.drawSelf();
    }

    @Override
    public void setGestureMoveDxDy(float dx, float dy) {
        // dx and dy are ignored; zeroing both angles keeps gestures from moving the view.
        horizontalAngle = 0;
        elevationAngle = 0;
    }

    @Override
    public void initialShapeParams(float[] markVertexes) {
        initialVertex(markVertexes);
    }

    @Override
    protected void checkCameraX() {
        cameraX = 0;
    }

    @Override
    protected void checkCameraY() {
        cameraY = 0;
    }

    @Override
    public void updateMarkData(float[] markData, int textureWidth, int textureHeight) {

    }

    private void initialVertex(float[] markVertexes) {
        // texture coordinates are taken from the tail of the mark data
        int indexT = markVertexes.length - (VERTEX_NUM + 1) * 2;
        int index = 0;
        int vCount = 0;
        int iIndex = 0;
        for (int i = 0; i <= VERTEX_NUM; i++) {
            // i = 180 gives 2 pi, so the last point repeats the first.
            double radian = Math.PI * i / (VERTEX_NUM / 2);
            modelVertexDataFloat[vCount++] = (float) Math.cos(radian);
            modelVertexDataFloat[vCount++] = (float) Math.sin(radian);
            modelVertexDataFloat[vCount++] = 0;

            modelTexcoordDataFloat[index++] = markVertexes[indexT++] / texCoordW;
            modelTexcoordDataFloat[index++] = markVertexes[indexT++] / texCoordH;

            // Each triangle joins vertex 0 with the pair i, i + 1, giving 181 triangles and 543
            // indices.
            modelIndex[iIndex++] = 0;
            modelIndex[iIndex++] = (short) i;
            modelIndex[iIndex++] = (short) (i + 1);
        }
        iIndexSize = iIndex;
    }

    @Override
    protected boolean resetingParams() {
        return false;
    }
}
