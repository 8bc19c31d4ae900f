/*
 * Builds a cylinder of radius 1 and height 0.7 whose two halves show the same texture region, and
 * keeps the view level. initialVertex places 362 columns, one degree apart, on 49 rows. A separate
 * read cursor for each half makes columns 0 to 180 and 181 to 361 take identical pairs from the
 * input. setGestureMoveDxDy drops elevation and checkCameraY pins pitch at 0, so only yaw changes,
 * wrapped by checkCameraX.
 */
package com.talrenor.customgl.model;

/**
 * 两个视频场景
 */
public class InfinityModel extends ShapeModel {

    //纬度的种数 纵向 180度范围
    private static final short SEGMENTS_V = 48;
    //经度的种数  横向 360度范围
    private static final short SEGMENTS_U = 361;
    private float texCoordW;
    private float texCoordH;

    /**
     * 49 rows by 362 columns give 17738 vertices and 48 * 361 * 6 = 103968 indices.
     */
    public InfinityModel(float maxSize, int textureWidth, int textureHeight) {
        super(maxSize);
        //顶点的index
        //计算方式  4个一组 分别2个三角形  每组6个index
        //总的数据量为：SEGMENTS_V*SEGMENTS_U*6
        modelIndex = new int[103968];
        //顶点的纹理坐标
        modelTexcoordDataFloat = new float[35476];
        //顶点的坐标
        modelVertexDataFloat = new float[53214];

        nearValue = 0.8f;
        cameraZ = -2.0f;
        fovValue = 120f;

        texCoordH = textureHeight;
        texCoordW = textureWidth;
    }

    /**
     * 绘制自身.
     */
    public void drawSelf() {
        super.drawSelf();
    }

    @Override
    public void setGestureMoveDxDy(float horizontalAngle, float elevationValue) {
        // The elevation argument is ignored, so vertical drags never tilt the view.
        this.horizontalAngle = horizontalAngle;
        this.elevationAngle = 0;
    }

    @Override
    public void initialShapeParams(float[] textureCoordinate) {
        initialVertex(textureCoordinate);
    }

    @Override
    protected void checkCameraX() {
        cameraX = cameraX % 360;
    }

    @Override
    protected void checkCameraY() {
        cameraY = 0;
    }

    @Override
    protected boolean resetingParams() {
        // Nothing is reset; the method only returns false.
        return false;
    }

    private void initialVertex(float[] textureCoordinate) {
        double a = 0;                //定义范围，范围为（0-180度，180-360）
        double a1 = 0;
        int i = 0;
        int j = 0;
        int m = 0;
        int k = 0;
        int n;
        int h;
        for (n = 0; n <= SEGMENTS_V; n++) {
            for (h = 0; h <= SEGMENTS_U; h++) {
                // SEGMENTS_U / 2 is integer division giving 180, so column h sits at h degrees;
                // both branches compute the same position and differ only in the texture cursor.
                if (h <= SEGMENTS_U / 2) {
                    a = Math.PI * h / (SEGMENTS_U / 2);
                    modelVertexDataFloat[i++] = (float) Math.cos(a);
                    // Height falls from 0.35 at row 0 to -0.35 at row 48.
                    modelVertexDataFloat[i++] = (1f - (float) (n) / (SEGMENTS_V / 2f)) * (0.35f);
                    modelVertexDataFloat[i++] = (float) Math.sin(a);
                    // k and m each take 181 pairs per row from index 0, so column 181 reuses
                    // column 0's pair and column 361 reuses column 180's; the input must hold at
                    // least 8869 pairs.
                    modelTexcoordDataFloat[j++] = textureCoordinate[k++] / texCoordW;
                    modelTexcoordDataFloat[j++] = textureCoordinate[k++] / texCoordH;
                } else {
                    a1 = Math.PI * h / (SEGMENTS_U / 2);
                    modelVertexDataFloat[i++] = (float) Math.cos(a1);
                    modelVertexDataFloat[i++] = (1f - (float) (n) / (SEGMENTS_V / 2f)) * (0.35f);
                    modelVertexDataFloat[i++] = (float) Math.sin(a1);
                    modelTexcoordDataFloat[j++] = textureCoordinate[m++] / texCoordW;
                    modelTexcoordDataFloat[j++] = textureCoordinate[m++] / texCoordH;
                }
            }
        }
        createIndex();

    }

    private void createIndex() {
        int i = 0;
        for (int j = 0; j < SEGMENTS_V; j++) {
            for (int n = 0; n < SEGMENTS_U; n++) {
                short offset = (short) (j * (SEGMENTS_U + 1) + n);
                short a = offset;
                // The largest index, 47 * 362 + 360 + 363 = 17737, still fits in a short.
                short b = (short) (offset + 1);
                short c = (short) (offset + SEGMENTS_U + 1 + 1);
                short d = (short) (offset + SEGMENTS_U + 1);

                modelIndex[i++] = a;
                modelIndex[i++] = b;
                modelIndex[i++] = d;
                modelIndex[i++] = d;
                modelIndex[i++] = b;
                modelIndex[i++] = c;
            }
        }
        iIndexSize = i;
    }

    /**
     * Texture coordinates stay as initialVertex built them.
     */
    @Override
    public void updateMarkData(float[] textureCoordinate, int twidth, int theight) {

    }
}
