/*
 * Builds a unit sphere as a grid of 181 by 91 vertices and fills the vertex, texture-coordinate
 * and index arrays it inherits from ShapeModel. The one-argument initialShapeParams, or a null
 * mark array, gives an equirectangular mapping with a disc-shaped logo mapping at the bottom pole.
 * Two mark arrays instead supply pixel coordinates, divided by the texture size given to the
 * constructor. Each build calls createIndex, which turns the grid into two triangles per cell.
 * Between builds, the camera hooks that ShapeModel.updateParams calls wrap cameraX and, when
 * Ylimited is set, keep cameraY in -90..90, or 90..270 after changeAngle flips the view, while
 * getGyroY keeps the gyro elevation in the same band.
 */
package com.talrenor.customgl.model;

public class PlanetModel extends ShapeModel {

    /**
     * 180 columns by 90 rows of quads give 181 * 91 = 16471 vertices, and that count must stay
     * under 32768 because createIndex computes indices as short.
     */
    private static final short SEGMENTS_U = 180;
    private static final short SEGMENTS_V = 90;

    private float increamZ;

    private float textureW, textureH;
    /**
     * Changed only through changeAngle; it selects the 90..270 band instead of -90..90 and the
     * pitch that resetingParams returns to.
     */
    private boolean isUpsideDown;

    /**
     * When true, cameraY and the gyro elevation are clamped to a 180-degree band; when false,
     * cameraY is only reduced modulo 360.
     */
    public boolean Ylimited;
    private static final float MIN_Z = -1.0f;
    private static final float MAX_Z = -0.6f;
    private static final float NORMAL_X_POSITION = 270f;
    private static final float NORMAL_Y_POSITION = -90f;
    private static final float NORMAL_Z = -0.8f;

    public PlanetModel(float gestureModifier, int width, int height){
        super(gestureModifier);

        // Sizes are 180 * 90 * 6 = 97200 indices, six per quad, 32942 floats per texture set and
        // 49413 vertex floats.
        modelIndex = new int[SEGMENTS_U * SEGMENTS_V * 6];
        modelTexcoordDataFloat = new float[(SEGMENTS_U + 1) * (SEGMENTS_V + 1) * 2];
        modelTexcoordDataFloatB = new float[(SEGMENTS_U + 1) * (SEGMENTS_V + 1) * 2];
        modelVertexDataFloat = new float[(SEGMENTS_U + 1) * (SEGMENTS_V + 1) * 3];
        modelTexcoordLogoData =  new float[(SEGMENTS_U + 1) * (SEGMENTS_V + 1) * 2];

        //init params
        nearValue = 0.01f;
        cameraZ = -1f;
        // normalFov still holds its default of 60 here, replacing the 110 set by the ShapeModel
        // constructor.
        fovValue = normalFov;

        cameraY = NORMAL_Y_POSITION;
        cameraX = NORMAL_X_POSITION;

        textureH = height;
        textureW = width;
    }

    @Override
    public void drawSelf() {
        super.drawSelf();
    }

    /**
     * 默认处理
     * @param lastMarkData
     */
    @Override
    public void initialShapeParams(float[] lastMarkData) {
        // lastMarkData is ignored, so this path always builds the generated equirectangular
        // sphere.
        initSphereVertexData_joint();
    }

    public void initialShapeParams(float[] lastMarkData,float[] lastMarkDataB) {
        // The pixel-mapped build reads both arrays, so if either is null the generated mapping is
        // used instead.
        if (lastMarkData == null || lastMarkDataB == null){
            initSphereVertexData_joint();
        }else {
            initSphereVertexData_no_joint(lastMarkData,lastMarkDataB);
        }
    }

    protected void checkCameraX() {
        // Snaps to the opposite end rather than carrying the overshoot: cameraX -2 becomes 360 and
        // 361 becomes 0.
        if(cameraX < 0) {
            cameraX = 360;
        } else if(cameraX > 360){
            cameraX = 0;
        }
    }

    protected void checkCameraY() {
        if (Ylimited) {
            if (isUpsideDown) {
                if(cameraY < 90) {
                    cameraY = 90;
                }
                if(cameraY > 270) {
                    cameraY = 270;
                }
            } else {
                if(cameraY < -90) {
                    cameraY = -90;
                }
                if(cameraY > 90) {
                    cameraY = 90;
                }
            }
        } else {
            // Java's float remainder keeps the sign, so the result stays within (-360, 360); -450
            // becomes -90.
            cameraY %= 360;
        }
    }

    @Override
    public float getGyroY() {
        // Changes elevationAngle itself, not only the return value, so that cameraY minus the
        // elevation stays in the band checkCameraY enforces; upright with cameraY 80 and elevation
        // -20 the difference is 100, so elevation becomes -10 and the difference is exactly 90.
        if (Ylimited) {
            if (isUpsideDown) {
                if (cameraY - elevationAngle < 90) {
                    elevationAngle = cameraY - 90;
                }
                if (cameraY - elevationAngle > 270) {
                    elevationAngle = cameraY - 270;
                }
            } else {
                if (cameraY - elevationAngle < -90) {
                    elevationAngle = cameraY + 90;
                }
                if (cameraY - elevationAngle > 90) {
                    elevationAngle = cameraY - 90;
                }
            }
        } else {
            // Without the Y limit, only the elevation itself is held to -90..90.
            if(elevationAngle < -90) {
                elevationAngle = -90;
            }
            if(elevationAngle > 90) {
                elevationAngle = 90;
            }
        }
        return elevationAngle;
    }

    public void initSphereVertexData_joint() {
        float R = 1f;

        int iVertexIndex = 0;
        int iTexcoordIndex = 0;
        int iTexLogoIndex = 0;

        // generate vertex & texture
        for (int i = 0; i <= SEGMENTS_V; ++i) {
            double thtea = i / (double) SEGMENTS_V;
            double radiansP = thtea * Math.PI;
            double sinP = Math.sin(radiansP);
            double cosP = Math.cos(radiansP);

            for (int j = 0; j <= SEGMENTS_U; ++j) {
                double r = j / (double) SEGMENTS_U;
                double radiansT = r * 2.0 * Math.PI - Math.PI / 2;
                double sinT = Math.sin(radiansT);
                double cosT = Math.cos(radiansT);

                modelVertexDataFloat[iVertexIndex++] = (float) (cosT * sinP) * R;
                modelVertexDataFloat[iVertexIndex++] = (float) cosP * R;
                modelVertexDataFloat[iVertexIndex++] = (float) (sinT * sinP) * R;

                // Texture coordinates equal the grid fractions, which gives a plain
                // equirectangular mapping.
                modelTexcoordDataFloat[iTexcoordIndex++] = (float) (r);
                modelTexcoordDataFloat[iTexcoordIndex++] = (float) thtea;

                // Only rows 80..90 get logo coordinates: a circle of radius (90 - i) / 20 around
                // (0.5, 0.5), shrinking from 0.5 at row 80 to the centre at the bottom pole; at
                // row 80, column 0, cosT is 0 and sinT is -1, giving (0.5, 1.0).
                if (i >= SEGMENTS_V - 10) {
                    double yy = ((SEGMENTS_V - i) / 20.0);
                    modelTexcoordLogoData[iTexLogoIndex++] = (0.5f - ((float) (yy * cosT)));
                    modelTexcoordLogoData[iTexLogoIndex++] = (0.5f - ((float) (yy * sinT)));
                } else {
                    modelTexcoordLogoData[iTexLogoIndex++] = (0.0f);
                    modelTexcoordLogoData[iTexLogoIndex++] = (0.0f);
                }
            }
        }

        // generate index
        createIndex();


    }

    @Override
    protected boolean resetingParams() {
        // Everything is restored in one call and needReset is cleared, so the reset completes on
        // the next updateParams; the pitch goes to -90 upright or 90 upside down, the lower end of
        // the current band.
        needReset = false;
        fovValue = normalFov;
        cameraX = NORMAL_X_POSITION;
        cameraY = isUpsideDown ? 90 : -90;
        return false;
    }

    @Override
    public void setFOVRange(int min, int max, int normal) {
        super.setFOVRange(min, max, normal);
        increamZ = 0.4f / (max - min);
    }

    @Override
    public void setFovValue(float fov) {
        super.setFovValue(fov);
        // super.setFovValue has already cleared needReset; the value is then clamped to the range
        // from setFOVRange, so 150 becomes 120 with the default range.
        if (fovValue < minFov) {
            fovValue = minFov;
        }
        if (fovValue > maxFov) {
            fovValue = maxFov;
        }
    }

    /**
     * The 180-degree shift applies only when the orientation changes, so passing the current
     * orientation again leaves cameraY where it is.
     */
    public void changeAngle(boolean isUpsideDown) {
        if (this.isUpsideDown == isUpsideDown) {
            return;
        }
        this.isUpsideDown = isUpsideDown;
        // With Ylimited set, this maps the upright band -90..90 onto the upside-down band 90..270,
        // so -30 becomes 150 and checkCameraY keeps the same view instead of clamping it.
        if(isUpsideDown) {
            cameraY += 180;
        } else {
            cameraY -= 180;
        }
    }
    public void initSphereVertexData_no_joint(float[] lastMarkData,float[] lastMarkDataB) {
        float R = 1f;

        int iVertexIndex = 0;
        int iTexcoordIndex = 0;
        int iTexcoordIndexB = 0;
        int index = 0;
        int indexB = 0;

        // Here the pole axis is x rather than y; rows 0..45 run from the x = 1 pole to the equator
        // and take set A from lastMarkData, two pixel values per vertex divided by the texture
        // width and height.
        for (int i = 0; i <= SEGMENTS_V / 2; ++i) {
            double thtea = i / (double) SEGMENTS_V;
            double radiansP = thtea * Math.PI;
            double sinP = Math.sin(radiansP);
            double cosP = Math.cos(radiansP);

            for (int j = 0; j <= SEGMENTS_U; ++j) {
                double r = j / (double) (SEGMENTS_U) ;
                double radiansT = r * 2.0 * Math.PI - Math.PI / 2;
                double sinT = Math.sin(radiansT);
                double cosT = Math.cos(radiansT);

                modelVertexDataFloat[iVertexIndex++] = (float) (cosP) * R;
                modelVertexDataFloat[iVertexIndex++] = (float) (sinT * sinP ) * R;
                modelVertexDataFloat[iVertexIndex++] = (float) (cosT * sinP ) * R;

                modelTexcoordDataFloat[iTexcoordIndex++] =(lastMarkData[index++] / textureW );
                modelTexcoordDataFloat[iTexcoordIndex++] = (lastMarkData[index++] / textureH);

            }
        }

        // texture set A continues for six more rows past the equator
        for (int i = 0; i < 181 * 6; ++i) {
            // Set A thus covers rows 0..51 and reads 52 * 181 * 2 = 18824 floats from
            // lastMarkData; its rows 52..90 are not written and keep zeros from allocation or
            // values from an earlier build.
            modelTexcoordDataFloat[iTexcoordIndex++] = (lastMarkData[index++] / textureW );
            modelTexcoordDataFloat[iTexcoordIndex++] = (lastMarkData[index++] / textureH);

        }

        // texture set B starts seven rows above the equator
        iTexcoordIndexB = 39 * (SEGMENTS_U + 1) * 2;

        // Set B covers rows 39..90, also 18824 floats of lastMarkDataB: these seven rows here and
        // the rest in the loop below, so rows 39..51 carry both sets while rows 0..38 of set B are
        // left as they were.
        for (int i = 0; i < 181 * 7; ++i) {
            modelTexcoordDataFloatB[iTexcoordIndexB++] = (lastMarkDataB[indexB++] / textureW );
            modelTexcoordDataFloatB[iTexcoordIndexB++] = (lastMarkDataB[indexB++] / textureH);

        }



        // Rows 46..90 finish the sphere toward the x = -1 pole; both iVertexIndex and
        // iTexcoordIndexB already point at row 46, because the earlier loops ended there.
        for (int i = SEGMENTS_V / 2 + 1; i <= SEGMENTS_V; ++i) {
            double thtea = i / (double) SEGMENTS_V;
            double radiansP = thtea * Math.PI;
            double sinP = Math.sin(radiansP);
            double cosP = Math.cos(radiansP);

            for (int j = 0; j <= SEGMENTS_U; ++j) {
                double r = j / (double) (SEGMENTS_U) ;
                double radiansT = r * 2.0 * Math.PI - Math.PI / 2;
                double sinT = Math.sin(radiansT);
                double cosT = Math.cos(radiansT);

                modelVertexDataFloat[iVertexIndex++] = (float) (cosP) * R;
                modelVertexDataFloat[iVertexIndex++] = (float) (sinT * sinP ) * R;
                modelVertexDataFloat[iVertexIndex++] = (float) (cosT * sinP ) * R;

                modelTexcoordDataFloatB[iTexcoordIndexB++] = lastMarkDataB[indexB++] / textureW;
                modelTexcoordDataFloatB[iTexcoordIndexB++] = lastMarkDataB[indexB++] / textureH;

            }
        }

        // generate index
        createIndex();

        // logo texture coordinates, starting at row 36
        iTexcoordIndex = 36 * (SEGMENTS_U + 1) * 2;

        // Rows 36..56 get logo coordinates with v stepping 0.05 per row from 0 to 1: the first 11
        // columns take u from 0.5 to 1.0, then the cursor jumps 160 vertices ahead and 11 more
        // entries take u = j / 18, leaving the middle of each row unchanged.
        for (int i = 0; i < 21; ++i) {
            float thtea = i / 20f;

            for (int j = 10; j <= 20; ++j) {
                modelTexcoordLogoData[iTexcoordIndex++] = j / 20f;
                modelTexcoordLogoData[iTexcoordIndex++] = thtea;

            }
            iTexcoordIndex += (181-21)*2;

            for (int j = 0; j <= 10; j++) {
                modelTexcoordLogoData[iTexcoordIndex++] = j / 18f;
                modelTexcoordLogoData[iTexcoordIndex++] = thtea;
            }

                // Re-aligns the cursor to the start of row 37 + i for the next pass.
                iTexcoordIndex = (i + 37) * (SEGMENTS_U + 1) * 2;
        }



    }

    public void initSphereVertexData_no_joint2(float[] lastMarkData,float[] lastMarkDataB) {
        float R = 0.9f;

        int iVertexIndex = 0;
        int iTexcoordIndex = 0;


        // This y-up sphere of radius 0.9 is built in two column halves: columns 0..90 use r = j /
        // 179 and columns 91..180 use (j - 1) / 179, so columns 90 and 91 share the angle 90 / 179
        // and form a duplicated seam.
        for (int i = 0; i <= SEGMENTS_V; ++i) {
            double thtea = i / (double) SEGMENTS_V;
            double radiansP = thtea * Math.PI;
            double sinP = Math.sin(radiansP);
            double cosP = Math.cos(radiansP);

            for (int j = 0; j <= SEGMENTS_U / 2; ++j) {
                double r = j / (double) (SEGMENTS_U - 1) ;
                double radiansT = r * 2.0 * Math.PI - Math.PI / 2;
                double sinT = Math.sin(radiansT);
                double cosT = Math.cos(radiansT);

                modelVertexDataFloat[iVertexIndex++] = (float) (cosT * sinP ) * R;
                modelVertexDataFloat[iVertexIndex++] = (float) cosP * R;
                modelVertexDataFloat[iVertexIndex++] = (float) (sinT * sinP ) * R;

            }
            for (int j = SEGMENTS_U / 2 + 1; j <= SEGMENTS_U; ++j) {
                double r = (j - 1 ) / (double) (SEGMENTS_U - 1) ;
                double radiansT = r * 2.0 * Math.PI - Math.PI / 2;
                double sinT = Math.sin(radiansT);
                double cosT = Math.cos(radiansT);

                modelVertexDataFloat[iVertexIndex++] = (float) (cosT * sinP ) * R;
                modelVertexDataFloat[iVertexIndex++] = (float) cosP * R;
                modelVertexDataFloat[iVertexIndex++] = (float) (sinT * sinP ) * R;

            }
        }


        int index = 0;
        int indexB = 0;

        // generate texture
        for (int i = 0; i <= SEGMENTS_V; ++i) {
            for (int j = 0; j <= SEGMENTS_U; ++j) {


                // Columns 0..90 read set A (91 per row, 91 * 91 * 2 floats in all) and columns
                // 91..180 read set B (90 per row, 90 * 91 * 2 floats), so the source switches at
                // the duplicated seam.
                if(j <= SEGMENTS_U/2) {
                    modelTexcoordDataFloat[iTexcoordIndex++] = (lastMarkData[index++] / textureW );
                    modelTexcoordDataFloat[iTexcoordIndex++] = (lastMarkData[index++] / textureH);
                }else {
                    modelTexcoordDataFloat[iTexcoordIndex++] = (lastMarkDataB[indexB++] / textureW );
                    modelTexcoordDataFloat[iTexcoordIndex++] = (lastMarkDataB[indexB++] / textureH);
                }
            }
        }

        // generate index
        createIndex();
    }

    private void createIndex() {
        int iIndex = 0;
        short p1, p2, p3, p4;
        for (short i = 0; i < SEGMENTS_V; i++) {
            for (short j = 0; j < SEGMENTS_U; j++) {
                // p1 is the cell's top-left vertex, p2 its right neighbour, p4 the vertex below p1
                // and p3 the one below p2; cell (0, 0) gives 0, 1, 182, 181 and the triangles (0,
                // 1, 181) and (181, 1, 182).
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
        // Always 180 * 90 * 6 = 97200, the whole array.
        iIndexSize = iIndex;
    }

    /**
     * Does nothing here; mark data reaches this model only through initialShapeParams.
     */
    public @Override void updateMarkData(float[] markData,int w,int h) {

    }
}
