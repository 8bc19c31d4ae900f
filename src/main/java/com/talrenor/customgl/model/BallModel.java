package com.talrenor.customgl.model;

/**
 * Sphere built as a 181 x 91 grid of vertices, with columns 0..180 and rows 0..90. The first and
 * last column share a position but get their own u values, 0 and 1, across the texture seam.
 */
public class BallModel extends ShapeModel {

    public  boolean Ylimited;
    private boolean isUpsideDown;

    private float textureH;
    private float textureW;

    /**
     * __DU is the number of cells around and __DV the number from pole to pole. The 181 * 91 =
     * 16471 vertices keep every index below the short limit that createIndex casts to.
     */
    private static final short __DU = 180;
    private static final short __DV = 90;

    /**
     * textureW and textureH divide pixel mark coordinates into 0..1 texture space, so a zero gives
     * infinite or NaN coordinates.
     */
    public BallModel(float ballRadius, int textureW, int textureH) {
        super(ballRadius);

        modelIndex = new int[__DU * __DV * 6];

        modelTexcoordDataFloat = new float[(__DU + 1) * (__DV + 1) * 2];
        modelTexcoordDataFloatB = new float[(__DU + 1) * (__DV + 1) * 2];
        modelVertexDataFloat = new float[(__DU + 1) * (__DV + 1) * 3];

        // Logo coordinates use the same per-vertex layout as the main coordinates, one u,v pair
        // per grid vertex.
        modelTexcoordLogoData = new float[modelTexcoordDataFloat.length];

        nearValue = 0.5f;
        cameraZ = -1.3f;
        fovValue = normalFov;
        cameraY = 0f;
        cameraX = 270f;

        this.textureH = textureH;
        this.textureW = textureW;
    }

    @Override
    public void drawSelf() {
        super.drawSelf();
    }

    @Override
    public void initialShapeParams(float[] markVertexes) {
        // markVertexes is ignored here; the sphere always uses its own 0..1 coordinates.
        initSphereVertexData_joint();
    }

    public void initialShapeParams(float[] markVertexesA, float[] markVertexesB) {

        // The split layout needs both mark arrays; if either is null, the single-texture sphere is
        // built instead.
        if(markVertexesA != null && markVertexesB != null){
            initSphereVertexData_no_joint(markVertexesA,markVertexesB);
        }else{
            initSphereVertexData_joint();
        }

    }

    @Override
    protected void checkCameraX() {
        // Wraps by jumping to the opposite end rather than by modulo, so 365 becomes 0, not 5, and
        // -1 becomes 360.
        if (cameraX < 0f) {
            cameraX = 360f;
        } else if (cameraX > 360f) {
            cameraX = 0f;
        }
    }

    @Override
    protected void checkCameraY() {

        if (Ylimited) {
            // The upright view keeps cameraY in [-90, 90]; upside-down keeps it in [90, 270], the
            // same band shifted by 180.
            if (isUpsideDown) {
                if (cameraY < 90f) {
                    cameraY = 90f;
                }
                if (cameraY <= 270f) {
                } else {
                    cameraY = 270f;
                }
            } else {
                if (cameraY < -90f) {
                    cameraY = -90f;
                }
                if (cameraY <= 90f) {
                } else {
                    cameraY = 90f;
                }
            }
        } else {
            // Java % keeps the sign, so the result lies in (-360, 360); for example, -400 becomes
            // -40.
            cameraY = cameraY % 360;
        }

    }

    @Override
    public float getGyroY() {
        // The view angle is cameraY - elevationAngle, and elevationAngle is pulled back so that
        // the difference stays in checkCameraY's band. Upright example: cameraY 30 and
        // elevationAngle -80 give 110, so elevationAngle becomes -60 and the difference is 90.
        if (Ylimited) {
            if(isUpsideDown) {
                if (-elevationAngle + cameraY < 90f) {
                    elevationAngle = cameraY - 90f;
                }
                if (-elevationAngle + cameraY <= 270f) {
                } else {
                    elevationAngle = cameraY - 270f;
                }
            }else {
                if (-elevationAngle + cameraY < -90f) {
                    elevationAngle = cameraY + 90f;
                }
                if (-elevationAngle + cameraY <= 90f) {
                } else {
                    elevationAngle = cameraY - 90f;
                }
            }
        } else {
            // Without the limit, only the sensor angle itself is clamped to [-90, 90].
            if (elevationAngle < -90f) {
                elevationAngle = -90f;
            }
            if (elevationAngle <= 90f) {
            } else {
                elevationAngle = 90f;
            }
        }

        return elevationAngle;
    }

    @Override
    public void updateMarkData(float[] markData,int length,int markType) {

    }

    public void initSphereVertexData_joint() {
        int vCount = 0;
        int tCount = 0;
        int tCount2 = 0;
        // Row 0 is the +y pole (phi 0) and row 90 the -y pole; theta starts at -pi/2, so column 0
        // lies on -z.
        for (int latitude = 0; latitude <= __DV; latitude++) {
            double v = 1.0 * latitude / __DV;
            double phi = Math.PI * v;
            double cosPhi = Math.cos(phi);
            double sinPhi = Math.sin(phi);
            for (int longitude = 0; longitude <= __DU; longitude++) {

                double u = longitude * 1.0 / __DU;
                double theta = 2 * Math.PI * u - Math.PI / 2;
                modelVertexDataFloat[vCount++] = (float) (sinPhi * Math.cos(theta));//x
                modelVertexDataFloat[vCount++] = (float) cosPhi;//y
                modelVertexDataFloat[vCount++] = (float) (sinPhi * Math.sin(theta));//z

                modelTexcoordDataFloat[tCount++] = (float) u;
                modelTexcoordDataFloat[tCount++] = (float) v;

                // Rows 80..90 map the logo as a disc around (0.5, 0.5) with radius (90 - latitude)
                // / 20, which is 0.5 at row 80 and 0 at the pole. All other rows point at (0, 0).
                if (latitude >= 80) {
                    float x = (float) (((__DV - latitude) * 1.0 / 20) * Math.cos(theta));
                    float z = (float) (((__DV - latitude) * 1.0 / 20) * Math.sin(theta));
                    modelTexcoordLogoData[tCount2++] = 0.5f - x;
                    modelTexcoordLogoData[tCount2++] = 0.5f - z;
                } else {
                    modelTexcoordLogoData[tCount2++] = 0;
                    modelTexcoordLogoData[tCount2++] = 0;
                }
            }
        }
        createIndex();
    }


    @Override
    protected boolean resetingParams() {
        needReset = false;
        fovValue = normalFov;
        cameraX = 270f;
        // Upside-down resets to 180, the middle of its [90, 270] band.
        cameraY = isUpsideDown ? 180f : 0;
        return false;
    }

    @Override
    public void setFovValue(float fovValue) {
        super.setFovValue(fovValue);

        // Clamped after the parent setter, so minFov and maxFov apply to whatever value it stored.
        if (this.fovValue < minFov) {
            this.fovValue = minFov;
        }
        if (this.fovValue > maxFov) {
            this.fovValue = maxFov;
        }
    }

    public void changeAngle(boolean isUp){
        // Moves cameraY by 180 into the other band; the flag already current leaves it where it is.
        if (isUp == isUpsideDown) {
            return;
        }
        isUpsideDown = isUp;
        if(isUp){
            cameraY += 180;
        }else{
            cameraY -= 180;
        }
    }

    /**
     * Same grid but with the pole on the x axis and two textures: A fills coordinates for rows
     * 0..51 and B for rows 39..90, so rows 39..51 carry both. Each array must hold at least 9412
     * pairs (18824 floats).
     */
    public void initSphereVertexData_no_joint(float[] markVertexesA, float[]  markVertexesB) {
        int index = 0;
        int indexA = 0;
        int vCount = 0;

        // Rows 0..45 take 46 * 181 = 8326 pairs from A.
        for (int i = 0; i <= 45 ; i++) {
            double phi = i * 1.0 / 90 * Math.PI;
            double cosPhi = Math.cos(phi);
            double sinPhi = Math.sin(phi);
            for (int j = 0; j <= 180; j++) {
                double theta = j * 1.0 / 180 * 2 * Math.PI - Math.PI / 2;
                modelVertexDataFloat[vCount++] = (float) cosPhi;//x
                modelVertexDataFloat[vCount++] = (float) (sinPhi * Math.sin(theta));//y
                modelVertexDataFloat[vCount++] = (float) (sinPhi * Math.cos(theta));//z

                modelTexcoordDataFloat[index++] = markVertexesA[indexA++] / textureW;
                modelTexcoordDataFloat[index++] = markVertexesA[indexA++] / textureH;
            }
        }


        // 1086 more pairs (6 rows of 181) complete A through row 51 without adding vertices.
        for (int i = 0; i < 1086 ; i++) {
                modelTexcoordDataFloat[index++] = markVertexesA[indexA++] / textureW;
                modelTexcoordDataFloat[index++] = markVertexesA[indexA++] / textureH;
        }

        // second texture's coordinates start at row 39
        index = (__DV / 2 - 6) * (__DU + 1) * 2;
        int index2 = 0;
        // 1267 = 7 * 181 pairs fill rows 39..45 of B; the next loop continues at row 46.
        for (int i = 0; i < 1267 ; i++) {
            modelTexcoordDataFloatB[index++] = markVertexesB[index2++] / textureW;
            modelTexcoordDataFloatB[index++] = markVertexesB[index2++] / textureH;
        }

        for (int i = 46; i <= 90; i++) {
            double phi = i * 1.0 / 90 * Math.PI;
            double cosPhi = Math.cos(phi);
            double sinPhi = Math.sin(phi);
            for (int j = 0; j <= 180; j++) {
                double theta = j * 1.0 / 180 * 2 * Math.PI - Math.PI / 2;
                modelVertexDataFloat[vCount++] = (float) cosPhi;//x
                modelVertexDataFloat[vCount++] = (float) (sinPhi * Math.sin(theta));//y
                modelVertexDataFloat[vCount++] = (float) (sinPhi * Math.cos(theta));//z

                modelTexcoordDataFloatB[index++] = markVertexesB[index2++] / textureW;
                modelTexcoordDataFloatB[index++] = markVertexesB[index2++] / textureH;
            }
        }

        createIndex();

        // Logo coordinates start at row 36, offset 36 * 181 * 2 = 13032.
        index2 = (__DV / 2 - 9) * 2 * 181;
        for (int j = 0; j < 21 ; j++) {
            // Writes 11 pairs at the row start with u from 0.5 to 1.0 and v = j / 20.
            for (int i = 10; i <= 20; i++) {
                modelTexcoordLogoData[index2++] = 1.0f * i / 20 ;
                modelTexcoordLogoData[index2++] = 1.0f * j / 20 ;
            }
            // Skips 160 pairs, moving to column 171 of the same row.
            index2 += 320;
            for (int i = 0; i <= 10; i++) {
                modelTexcoordLogoData[index2++] = 1.0f * i / 18 ;
                modelTexcoordLogoData[index2++] = 1.0f * j / 20 ;
            }
            // The next pass starts at the beginning of row j + 37.
            index2 = (j + 37 )  * 181 * 2;

        }

    }

    /**
     * Pole on y, radius scaled to 0.9, and columns 90 and 91 at the same angle. A textures columns
     * 0..90 and B columns 91..180, meeting at a hard seam. A needs 91 * 91 * 2 = 16562 floats and
     * B 91 * 90 * 2 = 16380.
     */
    public void initSphereVertexData_no_joint2(float[] markVertexesA, float[]  markVertexesB) {
        int index = 0;
        int vCount = 0;

        for (int i = 0; i <= 90 ; i++) {
            double phi = i * 1.0 / 90 * Math.PI;
            double cosPhi = Math.cos(phi);
            double sinPhi = Math.sin(phi);
            for (int j = 0; j <= 90; j++) {
                double theta = j * 1.0 / 179 * 2 * Math.PI - Math.PI / 2;
                modelVertexDataFloat[vCount++] = (float) (sinPhi * Math.cos(theta)) * 0.9f;//x
                modelVertexDataFloat[vCount++] = (float) cosPhi * 0.9f;//y
                modelVertexDataFloat[vCount++] = (float) (sinPhi * Math.sin(theta)) * 0.9f;//z
            }
            for (int j = 91; j <= 180; j++) {
                double theta = (j - 1) * 1.0 / 179 * 2 * Math.PI - Math.PI / 2;
                modelVertexDataFloat[vCount++] = (float) (sinPhi * Math.cos(theta)) * 0.9f;//x
                modelVertexDataFloat[vCount++] = (float) cosPhi * 0.9f;//y
                modelVertexDataFloat[vCount++] = (float) (sinPhi * Math.sin(theta)) * 0.9f;//z
            }
        }

            int index2 = 0;
            int index3 = 0;
        for (int i = 0; i <= 90 ; i++) {
                for (int j = 0; j <= 180; j++) {
                    if(j<=90) {
                        modelTexcoordDataFloat[index++] = markVertexesA[index2++] / textureW;
                        modelTexcoordDataFloat[index++] = markVertexesA[index2++] / textureH;
                    }else{
                        modelTexcoordDataFloat[index++] = markVertexesB[index3++] / textureW;
                        modelTexcoordDataFloat[index++] = markVertexesB[index3++] / textureH;
                    }
                }
            }

        createIndex();

    }

    /**
     * Two triangles per grid cell, so 90 * 180 * 6 = 97200 indices, filling modelIndex exactly.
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

}
