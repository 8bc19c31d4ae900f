package com.talrenor.customgl.model;

/**
 * 常规领域
 */
public class IndomeModel extends ShapeModel {

    private static final short SEGMENTS_V = 53;
    private static final short SEGMENTS_U = 95;
    private float lastX;
    private float lastY;
    private int textureW;
    private int textureH;
    private float[] tempTextureArray;
    private float lastSensorX;
    private float lastSensorY;

    /**
     * The grid is 54 rows by 96 columns, 5184 vertices. That gives 15552 position floats, 10368
     * texture floats (the same size as tempTextureArray) and 53*95*6 = 30210 indices.
     */
    public IndomeModel(float maxSize, int textureW, int textureH) {
        super(maxSize);
        //顶点的index
        //计算方式  4个一组 分别2个三角形  每组6个index
        //总的数据量为：SEGMENTS_V*SEGMENTS_U*6
        modelIndex = new int[30210];
        //顶点的纹理坐标
        modelTexcoordDataFloat = new float[10368];
        //顶点的坐标
        modelVertexDataFloat = new float[15552];

        tempTextureArray = new float[10368];
        cameraZ = -1.0f;
        nearValue = 0.1f;

        this.textureH = textureH;
        this.textureW = textureW;
    }

    /**
     * 绘制自身.
     */
    public void drawSelf() {
        super.drawSelf();
    }

    /**
     * The camera stays fixed. Panning is applied by rewriting texture coordinates in checkCameraX
     * and checkCameraY.
     */
    @Override
    public float getCameraX() {
        return 0;
    }

    @Override
    public float getCameraY() {
        return 180f;
    }

    @Override
    public float getGyroX() {
        return 0;
    }

    @Override
    public float getGyroY() {
        return 0;
    }

    @Override
    public void setFovValue(float value) {
        super.setFovValue(value);
        if (fovValue < minFov)
            fovValue = minFov;
        if (fovValue > maxFov)
            fovValue = maxFov;
    }

    @Override
    protected void checkCameraX() {
        // Adds the gesture delta in cameraX and the sensor change since the previous call. Storing
        // the sensor reading, and zeroing cameraX at the end, keeps either delta from being
        // counted twice.
        lastX = lastX + cameraX + (horizontalAngle - lastSensorX);
        lastSensorX = horizontalAngle;
        transformMatrix(tempTextureArray, -lastX, lastY);
        int j = 0;
        int k = 0;
        for (int i = 0; i <= SEGMENTS_V; i++) {
            for (int m = 0; m <= SEGMENTS_U; m++) {
                modelTexcoordDataFloat[j++] = tempTextureArray[k++] / textureW;
                modelTexcoordDataFloat[j++] = tempTextureArray[k++] / textureH;
            }
        }
        cameraX = 0;
    }

    @Override
    protected void checkCameraY() {
        // This equals lastY += cameraY + (elevationAngle - lastSensorY), then clamped to [0, 90].
        // For example, lastY 90 with cameraY -10 and no sensor change gives 80.
        lastY -= lastSensorY - elevationAngle - cameraY;
        lastSensorY = elevationAngle;
        if (lastY >= 90)
            lastY = 90f;
        if (lastY <= 0f)
            lastY = 0f;
        transformMatrix(tempTextureArray, -lastX, lastY);
        int j = 0;
        int k = 0;
        for (int i = 0; i <= SEGMENTS_V; i++) {
            for (int m = 0; m <= SEGMENTS_U; m++) {
                modelTexcoordDataFloat[j++] = tempTextureArray[k++] / textureW;
                modelTexcoordDataFloat[j++] = tempTextureArray[k++] / textureH;
            }
        }
        cameraY = 0;
    }

    @Override
    protected boolean resetingParams() {
        fovValue = normalFov;
        lastX = 0;
        // These values match the starting state set in initSphereVertexData: lastX 0 and lastY 90.
        lastY = 90f;
        needReset = false;
        return false;
    }

    @Override
    public void updateMarkData(float[] textureCoordinate, int twidth, int theight) {

    }

    @Override
    public void initialShapeParams(float[] textureCoordinate) {
        initSphereVertexData(textureCoordinate);
    }

    private void initSphereVertexData(float[] textureCoordinate) {
        int texturepoint = 0;
        int vi = 0;
        int k_texture = 0;
        lastY = 90f;
        transformMatrix(tempTextureArray, 0, 90f);
        for (int i = 0; i <= SEGMENTS_V; i++) {
            for (int m = 0; m <= SEGMENTS_U; m++) {
                // This builds a flat grid in the z = 0 plane. x runs from -1 at m = 0 to 47/48 at
                // m = 95, and y runs from 1 at i = 0 to -26/27 at i = 53.
                modelVertexDataFloat[vi++] = (float) (m - 48) / 48.0f;
                modelVertexDataFloat[vi++] = (float) (27 - i) / 27.0f;
                modelVertexDataFloat[vi++] = 0f;

                // Texture coordinates are taken from tempTextureArray after transformMatrix(…, 0,
                // 90) and divided by the texture size in pixels.
                modelTexcoordDataFloat[k_texture++] = tempTextureArray[texturepoint++] / textureW;
                modelTexcoordDataFloat[k_texture++] = tempTextureArray[texturepoint++] / textureH;
            }
        }
        createIndex();
    }

    public void transformMatrix(float[] textureCoordinate, float b, float a) {
    }

    private void createIndex() {
        int i = 0;
        // The row stride is 96. The largest index is 52*96 + 94 + 97 = 5183, which is the last
        // vertex.
        for (short m = 0; m < SEGMENTS_V; m++) {
            for (short j = 0; j < SEGMENTS_U; j++) {
                // m 行，j 列
                short offset = (short) (m * (SEGMENTS_U + 1) + j);
                //主要由于多出了第一个点和最后一个点重合
                short a = offset;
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
}
