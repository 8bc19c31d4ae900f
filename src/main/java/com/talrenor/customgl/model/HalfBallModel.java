/*
 * Builds a partial sphere of radius 0.9 with 181 columns per ring, spanning from the top pole to
 * 96 degrees, a little past the equator. Texture coordinates come from a caller array of pixel
 * positions divided by the texture size, first in initialShapeParams and later through
 * updateMarkData, which can change that size. createIndex runs after each geometry build and
 * stitches the grid into triangles. Pitch handling follows DomeModel, but the clamped band is
 * selected by the inherited isPreviewMode together with isUpsideDown, and the camera starts at
 * pitch 90 with cameraZ -1.3.
 */
package com.talrenor.customgl.model;

public class HalfBallModel extends ShapeModel {

    private float textureW;
    private float textureH;
    /**
     * Ring intervals; with spacing pi/90 the last of the 49 rings lies 96 degrees from the top
     * pole.
     */
    private static final short __DV = 48;
    private static final short __DU = 180;
    private boolean isUpsideDown;
    private static final float NORMAL_Y_POSITION = 90;

    public HalfBallModel(final float pScale, int texW, int texH) {
        super(pScale);
        // 48 * 180 * 6 = 51840 indices over 49 * 181 = 8869 vertices.
        modelIndex = new int[__DU * __DV * 6];
        modelTexcoordDataFloat = new float[(__DV + 1) * (__DU + 1) * 2];
        modelVertexDataFloat = new float[(__DV + 1) * (__DU + 1) * 3];
        nearValue = 0.5f;
        cameraZ = -1.3f;
        fovValue = normalFov;
        cameraY = NORMAL_Y_POSITION;
        textureH = texH;
        textureW = texW;
    }

    @Override
    public void drawSelf() {
        super.drawSelf();
    }

    @Override
    public void initialShapeParams(float[] coord) {
        initSphereVertexData(coord);
    }

    @Override
    public void updateMarkData(float[] texture, int newTextW, int newTextH) {
        // The new size also governs later divisions; coordinates are written in vertex order, and
        // vertices past the end of texture keep their earlier values.
        textureW = newTextW;
        textureH = newTextH;
        int texIndex = 0;
        int idx = 0;

        for (int j = 0; j <= __DV; j++) {
            for (int i = 0; i <= __DU; i++) {
                if (texture.length > idx) {
                    modelTexcoordDataFloat[texIndex++] = texture[idx++] / textureW;
                    modelTexcoordDataFloat[texIndex++] = texture[idx++] / textureH;
                }
            }
        }
    }

    @Override
    public void updateParams(boolean isUpsideDown) {
        super.updateParams(isUpsideDown);
    }

    public void changeAngle(boolean isUpside) {
        // Only a change of orientation moves cameraY by 180 into the other band.
        if (isUpside == isUpsideDown)
            return;
        isUpsideDown = isUpside;
        if (isUpside)
            cameraY = cameraY + 180;
        else
            cameraY = cameraY - 180;
    }

    @Override
    public void setFovValue(float fov) {
        super.setFovValue(fov);
        //防止超过界限
        if (fovValue < minFov) {
            fovValue = minFov;
        }
        if (fovValue > maxFov) {
            fovValue = maxFov;
        }
    }

    @Override
    protected void checkCameraX() {
        // The remainder keeps the sign, so -370 becomes -10, and values strictly between -360 and
        // 360 pass unchanged.
        cameraX %= 360;
    }

    @Override
    protected void checkCameraY() {
        // isPreviewMode plays the role that Ylimited plays in DomeModel, choosing the clamped
        // band.
        if (isPreviewMode) {
            if (isUpsideDown) {
                if (cameraY < 90)
                    cameraY = 90;
                if (cameraY > 270)
                    cameraY = 270;
            } else {
                if (cameraY < -90)
                    cameraY = -90;
                if (cameraY > 90)
                    cameraY = 90;
            }
        } else {
            cameraY %= 360;
        }
    }

    @Override
    protected boolean resetingParams() {
        // Unlike DomeModel, pitch resets to 90 regardless of isUpsideDown.
        fovValue = normalFov;
        cameraX = 0;
        cameraY = NORMAL_Y_POSITION;
        needReset = false;
        return false;
    }

    @Override
    public float getGyroY() {
        // elevationAngle moves so cameraY - elevationAngle stays in the active band; e.g. upright,
        // cameraY 0 with elevationAngle 100 gives -100, so elevationAngle becomes 90.
        if (isPreviewMode) {
            if (isUpsideDown) {
                if (cameraY - elevationAngle < 90) {
                    elevationAngle = cameraY - 90;
                }
                if (cameraY - elevationAngle <= 270) {
                    return elevationAngle;
                }
                elevationAngle = cameraY - 270;
            } else {
                if (cameraY - elevationAngle < -90) {
                    elevationAngle = cameraY + 90;
                }
                if (cameraY - elevationAngle <= 90) {
                    return elevationAngle;
                }
                elevationAngle = cameraY - 90;
            }
        } else {
            if (elevationAngle < -90)
                elevationAngle = -90;
            if (elevationAngle <= 90) {
                return elevationAngle;
            }
            elevationAngle = 90;
        }
        return elevationAngle;
    }

    private void initSphereVertexData(float[] textrueCoord) {
        int vIndex = 0; // vertex index
        int tIndex = 0; // texture index
        int idx = 0; // textureCoordinate index
        // vertical loop; rows are spaced as on a 90-row sphere, so only part of it is built
        for (int j = 0; j <= __DV; j++) {
            // Ring 45 lies on the equator at y = 0, and ring 48 at 96 degrees, y about -0.094.
            double aj = j / 90.0f * Math.PI;
            double sj = Math.sin(aj);
            double cj = Math.cos(aj);

            // horizontal loop
            for (int i = 0; i <= __DU; i++) {
                double ai = i * 2 * Math.PI / __DU - Math.PI / 2;
                // all vertices with same j have same radius, let it be R
                // all vertices on the ring have coordinates:
                // R * Math.cos(ai) * sin(aj) , R * Math.cos(aj), R * Math.sin(ai) * sin(aj)
                // add it to array modelVertexDataFloat
                modelVertexDataFloat[vIndex++] = (float) (0.9 * sj * Math.cos(ai));
                modelVertexDataFloat[vIndex++] = (float) (0.9 * cj);
                modelVertexDataFloat[vIndex++] = (float) (0.9 * sj * Math.sin(ai));

                // Vertices past the end of textrueCoord keep whatever coordinates the array
                // already held.
                if (textrueCoord.length > idx) {
                    modelTexcoordDataFloat[tIndex++] = textrueCoord[idx++] / textureW;
                    modelTexcoordDataFloat[tIndex++] = textrueCoord[idx++] / textureH;
                }
            }
        }

        // Now create the index data
        createIndex();
    }

    /**
     * Same triangle pattern as DomeModel's createIndex with int arithmetic; the last cell starts
     * at v = 47 * 181 + 179 = 8686, so the largest index is 8868, the final vertex, and iIndexSize
     * becomes 51840.
     */
    private void createIndex() {
        int index = 0;
        int useIndex = 0;
        int useIndexStart;
        for (int j = 0; j < __DV; j++) {
            useIndexStart = j * (__DU + 1);
            for (int i = 0; i < __DU; i++) {
                useIndex = i;

                modelIndex[index++] = useIndex + useIndexStart;
                modelIndex[index++] = useIndex + 1 + useIndexStart;
                modelIndex[index++] = useIndex + __DU + 1 + useIndexStart;

                modelIndex[index++] = useIndex + __DU + 1 + useIndexStart;
                modelIndex[index++] = useIndex + 1 + useIndexStart;
                modelIndex[index++] = useIndex + __DU + 1 + useIndexStart + 1;
            }
        }
        iIndexSize = index;
    }
}
