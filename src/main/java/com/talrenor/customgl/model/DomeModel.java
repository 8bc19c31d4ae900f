/*
 * Builds a sphere mesh of 91 rings by 181 columns into the vertex, texture-coordinate,
 * logo-coordinate and index arrays inherited from ShapeModel, and bounds the camera angles used to
 * view it. The constructor only sizes the arrays, and one of the initSphereVertexData methods must
 * fill them; two of those are reached through initialShapeParams, and each calls createIndex. The
 * joint variant derives texture coordinates from grid position, while the no_joint variants read
 * pixel positions from two caller arrays and divide them by the texture size given to the
 * constructor. changeAngle, checkCameraY, getGyroY and resetingParams share isUpsideDown, which
 * selects the pitch band [-90, 90] or [90, 270].
 */
package com.talrenor.customgl.model;

public class DomeModel extends ShapeModel {

    /**
     * When true, checkCameraY and getGyroY clamp pitch to a 180-degree band; when false cameraY
     * only wraps by remainder and elevationAngle is held within [-90, 90].
     */
    public boolean Ylimited;

    /**
     * Ring intervals from pole to pole (rings 0 to 90); __DU is the column count, giving 181
     * vertices per ring with the first and last at the same angle.
     */
    private static final short __DV = 90;
    private static final short __DU = 180;
    private static final float NORMAL_X_POSITION = 270;
    private static final float NORMAL_Y_POSITION = 0;
    private boolean isUpsideDown;

    private float textureW;
    private float textureH;

    public DomeModel(final float pScale, int texW, int texH) {
        super(pScale);

        // Two triangles per grid cell give 180 * 90 * 6 = 97200 indices; the other arrays hold one
        // entry per vertex, 91 * 181 = 16471 vertices, at 2 or 3 floats each.
        modelIndex = new int[__DU * __DV * 6];
        modelTexcoordDataFloat = new float[(__DV + 1) * (__DU + 1) * 2];
        modelTexcoordDataFloatB = new float[(__DV + 1) * (__DU + 1) * 2];
        modelVertexDataFloat = new float[(__DV + 1) * (__DU + 1) * 3];
        modelTexcoordLogoData = new float[(__DV + 1) * (__DU + 1) * 2];

        nearValue = 0.5f;
        fovValue = normalFov;
        cameraY = NORMAL_Y_POSITION;
        cameraX = NORMAL_X_POSITION;

        // Stored as floats so the no_joint methods divide pixel coordinates into the 0..1 range; a
        // zero size would give infinities or NaN.
        textureH = texH;
        textureW = texW;
    }

    @Override
    public void drawSelf() {
        super.drawSelf();
    }

    @Override
    public void initialShapeParams(float[] coord) {
        // The argument is not used; this overload always builds the jointed sphere with generated
        // texture coordinates.
        initSphereVertexData_joint();
    }

    public void initialShapeParams(float[] coord, float[] coord2) {
        // The split mapping needs both arrays; if either is null the jointed sphere is built
        // instead.
        if (coord != null && coord2 != null) {
            initSphereVertexData_no_joint(coord, coord2);
        } else {
            initSphereVertexData_joint();
        }
    }

    @Override
    protected void checkCameraX() {
        // Wraps by jumping to the opposite end rather than by subtracting 360, so -5 becomes 360
        // and 365 becomes 0.
        if (cameraX < 0)
            cameraX = 360;
        else if (cameraX > 360)
            cameraX = 0;
    }

    @Override
    protected void checkCameraY() {
        if (Ylimited) {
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
            // Java's remainder keeps the sign, so -370 becomes -10 and 450 becomes 90.
            cameraY %= 360;
        }
    }

    @Override
    public float getGyroY() {
        if (Ylimited) {
            if (isUpsideDown) {
                // Moves elevationAngle so cameraY - elevationAngle stays in [90, 270]; e.g.
                // cameraY 100 with elevationAngle 20 gives 80, so elevationAngle becomes 10.
                if (cameraY - elevationAngle < 90) {
                    elevationAngle = cameraY - 90;
                }
                if (cameraY - elevationAngle <= 270) {
                    return elevationAngle;
                }
                elevationAngle = cameraY - 270;
            } else {
                // Upright example: cameraY 80 with elevationAngle -20 gives 100, above 90, so the
                // next step sets elevationAngle to 80 - 90 = -10, a difference of exactly 90.
                if (cameraY - elevationAngle < -90) {
                    elevationAngle = cameraY + 90;
                }
                if (cameraY - elevationAngle <= 90) {
                    return elevationAngle;
                }
                elevationAngle = cameraY - 90;
            }
        } else {
            // Without the limit only elevationAngle itself is clamped to [-90, 90], independent of
            // cameraY.
            if (elevationAngle < -90)
                elevationAngle = -90;
            if (elevationAngle <= 90) {
                return elevationAngle;
            }
            elevationAngle = 90;
        }
        return elevationAngle;
    }

    public void initSphereVertexData_joint() {
        int vIndex = 0; // vertex index
        int tIndex = 0; // texture index
        // vertical loop
        int idx2 = 0; // logo
        for (int j = 0; j <= __DV; j++) {
            // aj runs from 0 to pi, so ring 0 is at y = 1 and ring 90 at y = -1.
            double aj = j * Math.PI / __DV;
            double sj = Math.sin(aj);
            double cj = Math.cos(aj);

            // horizontal loop
            for (int i = 0; i <= __DU; i++) {
                // Column 0 sits at x = 0, z = -sin(aj), and column 180 repeats that point at 3pi/2
                // so the seam closes with u = 1.
                double ai = i * 2 * Math.PI / __DU - Math.PI / 2;
                // all vertices with same j have same radius, let it be R
                // all vertices on the ring have coordinates:
                // R * Math.cos(ai) * sin(aj) , R * Math.cos(aj), R * Math.sin(ai) * sin(aj)
                // add it to array modelVertexDataFloat
                modelVertexDataFloat[vIndex++] = (float) (sj * Math.cos(ai));
                modelVertexDataFloat[vIndex++] = (float) cj;
                modelVertexDataFloat[vIndex++] = (float) (sj * Math.sin(ai));

                // texture coordinate follows the grid position
                modelTexcoordDataFloat[tIndex++] = (float) i / __DU;
                modelTexcoordDataFloat[tIndex++] = (float) j / __DV;

                // Rows 0 to 79 get (0, 0) logo coordinates; rows 80 to 90, nearest the y = -1
                // pole, map onto a disc centred at (0.5, 0.5).
                if (j < 80) {
                    modelTexcoordLogoData[idx2++] = 0;
                    modelTexcoordLogoData[idx2++] = 0;
                    continue;
                }

                // The disc radius shrinks from 0.5 at row 80 to 0 at the pole; e.g. row 85, column
                // 0 gives j2 = 0.25 and ai = -pi/2, so the coordinate is (0.5, 0.75).
                float j2 = (float)(__DV - j) / 20;
                float deltaU = (float) (j2 * Math.cos(ai));
                modelTexcoordLogoData[idx2++] = (float)(0.5 - deltaU);
                float deltaV = (float) (j2 * Math.sin(ai));
                modelTexcoordLogoData[idx2++] = (float)(0.5 - deltaV);
            }
        }

        // Now create the index data
        createIndex();
    }

    /**
     * 重置状态
     */
    @Override
    protected boolean resetingParams() {
        needReset = false;
        fovValue = normalFov;
        cameraX = NORMAL_X_POSITION;
        // Pitch returns to the centre of the active band: 180 when upside down, 0 otherwise.
        cameraY = isUpsideDown ? 180 : NORMAL_Y_POSITION;
        return false;
    }

    /**
     * 修改FOV角度
     */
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

    //翻转angle
    public void changeAngle(boolean isUpside) {
        // Only a change of the flag shifts by 180.
        if (isUpside == isUpsideDown)
            return;
        // Shifting cameraY by 180 carries it between the two bands that checkCameraY and getGyroY
        // use.
        isUpsideDown = isUpside;
        if (isUpside)
            cameraY = cameraY + 180;
        else
            cameraY = cameraY - 180;
    }

    /**
     * Splits the sphere at row 45: texture supplies coordinates for rows 0 to 51 of the first set
     * and textureB for rows 39 to 90 of the second, so rows 39 to 51 carry both; each array is
     * read in order and must hold 52 * 181 * 2 = 18824 floats.
     */
    public void initSphereVertexData_no_joint(float[] texture, float[] textureB) {
        int vIndex = 0; // vertex index
        int tIndex = 0; // texture index
        // Read position in texture; it keeps running past the 46 upper rows into the extra loop
        // below.
        int textIndex = 0;// source texture index

        //上半部分
        for (int j = 0; j <= __DV - 45; j++) {
            // Same ring angles as the jointed sphere, but cj becomes x, so the poles lie at x = 1
            // and x = -1.
            double aj = j * Math.PI / __DV;
            double sj = Math.sin(aj);
            double cj = Math.cos(aj);

            // horizontal loop
            for (int i = 0; i <= __DU; i++) {
                double ai = i * 2 * Math.PI / __DU - Math.PI / 2;
                // the axis lies along x, the rings in the y-z plane
                modelVertexDataFloat[vIndex++] = (float) cj;
                modelVertexDataFloat[vIndex++] = (float) (sj * Math.sin(ai));
                modelVertexDataFloat[vIndex++] = (float) (sj * Math.cos(ai));

                modelTexcoordDataFloat[tIndex++] = texture[textIndex++] / textureW;
                modelTexcoordDataFloat[tIndex++] = texture[textIndex++] / textureH;
            }
        }

        // 543 * 2 = 1086 vertices, six rows of 181, fill rows 46 to 51 of the first set without
        // creating new vertices.
        for (int i = 0; i < 543 * 2; i++) {
            modelTexcoordDataFloat[tIndex++] = texture[textIndex++] / textureW;
            modelTexcoordDataFloat[tIndex++] = texture[textIndex++] / textureH;
        }

        // second texture set starts at row 39 and reads textureB from its beginning
        int idx = 181 * 39 * 2;
        textIndex = 0;

        // 181 * 7 vertices cover rows 39 to 45; the lower loop then continues idx at row 46 and
        // textIndex further into textureB.
        for (int i = 0; i < 181 * 7; i++) {
            modelTexcoordDataFloatB[idx++] = textureB[textIndex++] / textureW;
            modelTexcoordDataFloatB[idx++] = textureB[textIndex++] / textureH;
        }

        //下半部分
        for (int j = 46; j <= __DV; j++) {
            // These 45 rings follow the 46 upper ones, so vIndex ends having filled all 91 rows.
            double aj = j * Math.PI / __DV;
            double sj = Math.sin(aj);
            double cj = Math.cos(aj);

            // horizontal loop
            for (int i = 0; i <= __DU; i++) {
                double ai = i * 2 * Math.PI / __DU - Math.PI / 2;
                // the axis lies along x, the rings in the y-z plane
                modelVertexDataFloat[vIndex++] = (float) cj;
                modelVertexDataFloat[vIndex++] = (float) (sj * Math.sin(ai));
                modelVertexDataFloat[vIndex++] = (float) (sj * Math.cos(ai));

                modelTexcoordDataFloatB[idx++] = textureB[textIndex++] / textureW;
                modelTexcoordDataFloatB[idx++] = textureB[textIndex++] / textureH;
            }
        }

        // Now create the index data
        createIndex();
        // Logo coordinates start at row 36 and advance one row per j for 21 rows; the first 11
        // columns get u = i/20, rising from 0.5 to 1.
        int idx2 = 181 * 36 * 2;
        //logo
        for (int j = 0; j < 21; j++) {
            for (int i = 10; i <= 20; i++) {
                modelTexcoordLogoData[idx2++] =  i/20f ;
                modelTexcoordLogoData[idx2++] = j/20f;
            }
            // Skips 160 vertices (320 floats), so the second run of 11 starts at column 171, with
            // u = i/18 rising from 0 to about 0.56.
            idx2 += 320;
            for (int i = 0; i <= 10; i++) {
                modelTexcoordLogoData[idx2++] =  i/18f ;
                modelTexcoordLogoData[idx2++] = j/20f;
            }
            // Equals (37 + j) * 181 * 2, the start of row 37 + j.
            idx2 = 181*2 + (36 + j) * 181 * 2;
        }
    }

    /**
     * Builds a sphere of radius 0.9 whose columns 0 to 90 take coordinates from texture and
     * columns 91 to 180 from textureB, both into the first coordinate set; texture must hold 91 *
     * 91 * 2 = 16562 floats and textureB 91 * 90 * 2 = 16380.
     */
    public void initSphereVertexData_no_joint2(float[] texture, float[] textureB) {
        int vertexIndex = 0; // vertex index

        int numBar = 90;
        int numSectors = 180;

        float radio = 0.9f;

        // vertex position
        float y;    // vertex position
        float xz;             // vertexNormal length on XZ plane
        // vertex angle
        float alpha;
        float beta;
        for (int i = 0; i <= numBar; i++) {
            alpha = (float) (Math.PI * i / numBar);
            //y坐标
            y = (float) Math.cos(alpha);

            xz = (float) Math.sin(alpha);
            for (int j = 0; j <= numSectors / 2; j++) {
                // Angles step by 2pi/179; with the repeated seam column, column 180 lands at
                // 3pi/2, the same point as column 0.
                beta = (float) (2 * Math.PI * j / (numSectors - 1) - Math.PI / 2);
                modelVertexDataFloat[vertexIndex++] = radio * xz * (float) Math.cos(beta);
                modelVertexDataFloat[vertexIndex++] = radio * y;
                modelVertexDataFloat[vertexIndex++] = radio * xz * (float) Math.sin(beta);
            }
            // shifted back by one so the seam column appears twice
            for (int j = numSectors / 2 + 1; j <= numSectors; j++) {
                beta = (float) (2 * Math.PI * (j - 1) / (numSectors - 1) - Math.PI / 2);
                modelVertexDataFloat[vertexIndex++] = radio * xz * (float) Math.cos(beta);
                modelVertexDataFloat[vertexIndex++] = radio * y;
                modelVertexDataFloat[vertexIndex++] = radio * xz * (float) Math.sin(beta);
            }
        }

        int texIndex = 0;
        int textIndex = 0;
        int textIndexB = 0;

        // create texture info
        for (int i = 0; i <= numBar; i++) {
            for (int j = 0; j <= numSectors; j++) {
                // The split follows columns, so each ring reads 91 pairs from texture and then 90
                // from textureB.
                if (j <= numSectors/2) {
                    modelTexcoordDataFloat[texIndex++] = texture[textIndex++] / textureW;
                    modelTexcoordDataFloat[texIndex++] = texture[textIndex++] / textureH;
                } else {
                    modelTexcoordDataFloat[texIndex++] = textureB[textIndexB++] / textureW;
                    modelTexcoordDataFloat[texIndex++] = textureB[textIndexB++] / textureH;
                }
            }

        }
        // create Index data
        createIndex();
    }

    /**
     * Emits two triangles per cell, (v, v+1, v+181) and (v+181, v+1, v+182); e.g. cell (0, 0)
     * gives 0, 1, 181, 181, 1, 182. The largest index, 16470, fits in a short, and iIndexSize ends
     * at 97200.
     */
    private void createIndex() {
        int index = 0;
        short useIndex = 0;
        short useIndexStart = 0;
        for (short j = 0; j < __DV; j++) {
            useIndexStart = (short) (j * (__DU + 1));
            for (short i = 0; i < __DU; i++) {
                useIndex = (short) (useIndexStart + i);

                modelIndex[index++] = useIndex;
                modelIndex[index++] = (short) (useIndex + 1);
                modelIndex[index++] = (short) (useIndex + __DU + 1);
                modelIndex[index++] = (short) (useIndex + __DU + 1);
                modelIndex[index++] = (short) (useIndex + 1);
                modelIndex[index++] = (short) (useIndex + 1 + __DU + 1);
            }
        }
        iIndexSize = index;
    }

    @Override
    public void updateMarkData(float[] texture, int textureW, int textureH) {

    }
}
