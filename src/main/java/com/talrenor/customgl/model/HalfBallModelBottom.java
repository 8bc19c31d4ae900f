package com.talrenor.customgl.model;

/**
 * 需要自定义model的类型
 * 半球模型
 */
public class HalfBallModelBottom extends ShapeModel {

    //纬度的种数 纵向 180度范围
    private static final short SEGMENTS_V = 48;
    //经度的种数  横向 360度范围
    private static final short SEGMENTS_U = 180;
    //最大视角
    private static final int MAX_ANGLE = 70;
    //normalFov
    private static final int NORMAL_ANGLE = 70;

    // Rows are spaced as on a 90-row sphere: row t sits at t / 90 of a half turn.
    private static final float SPHERE_SEGMENTS_V = 90f;
    private boolean isUpsideDown;
    private float yOffset;
    private float textureW;
    private float textureH;

    /**
     * Builds a grid of SEGMENTS_V+1 rows by SEGMENTS_U+1 columns, 49 x 181 = 8869 vertices. The
     * literal array sizes below depend on that grid: 26607 position floats (x3), 17738 texture
     * floats (x2) and 48*180*6 = 51840 indices. Changing a segment count means changing these
     * numbers.
     */
    public HalfBallModelBottom(float screenMaxSize, int textureW, int textureH) {
        super(screenMaxSize);    //调用父类的构造方法
        //顶点的index
        //计算方式  4个一组 分别2个三角形  每组6个index
        //总的数据量为：SEGMENTS_V*SEGMENTS_U*6
        modelIndex = new int[51840];
        //顶点的纹理坐标
        modelTexcoordDataFloat = new float[17738];
        //顶点的坐标
        modelVertexDataFloat = new float[26607];

        nearValue = 0.1f;
        cameraZ = -1.3f;
        cameraY = 0.0f;
        fovValue = MAX_ANGLE;

        // With fovValue 70 this gives 60 - 70 + 70 = 60, the cameraY limit used by checkCameraY.
        // It must be recomputed whenever fovValue changes.
        yOffset = 60f - fovValue + NORMAL_ANGLE;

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
     * 初始化图形的顶点坐标数据.
     * 每次更改球体半径，改该方法中的数据即可
     */
    @Override
    public void initialShapeParams(float[] textureCoordinate) {
        initSphereVertexData(textureCoordinate);
    }


    @Override
    public void updateParams(boolean projectionVisible) {
        super.updateParams(projectionVisible);
    }

    /**
     * The starting cameraY, 180 or 0, lies inside the range checkCameraY allows for that
     * orientation.
     */
    public void changeAngle(boolean isUpsideDown) {
        this.isUpsideDown = isUpsideDown;
        if (isUpsideDown) {
            cameraY = 180f;
        } else {
            cameraY = 0f;
        }
    }

    @Override
    public void updateMarkData(float[] textureCoordinate, int twidth, int theight) {
        int i = 0;
        int k = 0;
        // The new size is stored before the loop so the division uses it. textureCoordinate holds
        // pixel pairs in the same row-major order as the vertices. Pairs beyond its end keep their
        // previous values.
        textureW = twidth;
        textureH = theight;
        for (int j = 0; j <= SEGMENTS_V; j++) {
            for (int m = 0; m <= SEGMENTS_U; m++) {
                if (textureCoordinate.length > k) {
                    modelTexcoordDataFloat[i++] = textureCoordinate[k++] / textureW;
                    modelTexcoordDataFloat[i++] = textureCoordinate[k++] / textureH;
                }
            }
        }
    }


    @Override
    public void setFovValue(float value) {
        super.setFovValue(value);
        // yOffset is recomputed only after clamping, so the cameraY limits follow the final fov.
        // For example, fov 50 gives yOffset 80.
        if (fovValue < minFov)
            fovValue = minFov;
        if (fovValue > maxFov)
            fovValue = maxFov;
        yOffset = 60f - fovValue + NORMAL_ANGLE;
    }

    @Override
    protected void checkCameraX() {
        // Java's % keeps the dividend's sign, so cameraX stays within (-360, 360). For example,
        // -370 becomes -10.
        cameraX = cameraX % 360f;
    }

    @Override
    protected void checkCameraY() {
        // Upright, cameraY is held in [-5, yOffset]. Upside down, it is held in [185 - yOffset,
        // 185]. With yOffset 60 these ranges are [-5, 60] and [125, 185].
        if (isUpsideDown) {
            if (cameraY > 185f)
                cameraY = 185f;
            if (cameraY >= (185f - yOffset))
                return;
            cameraY = 185f - yOffset;
        } else {
            if (cameraY < -5f)
                cameraY = -5f;
            if (cameraY <= yOffset)
                return;
            cameraY = yOffset;
        }
    }

    @Override
    protected boolean resetingParams() {
        fovValue = normalFov;
        cameraX = 0;
        // The start value of the current orientation, as changeAngle sets it.
        cameraY = isUpsideDown ? 180f : 0f;
        needReset = false;
        // yOffset depends on fovValue, so it must follow the fov reset.
        yOffset = 60f - fovValue + NORMAL_ANGLE;
        return false;
    }

    @Override
    public float getGyroY() {
        return 0;
    }

    /**
     * 初始化顶点坐标和索引，计算纹理坐标
     *
     * @param textureCoordinate
     */
    private void initSphereVertexData(float[] textureCoordinate) {
        int i = 0;
        int j = 0;
        int k = 0;
        double r = 1.0f; //球的半径
        double x, y, z;
        for (int t = 0; t <= SEGMENTS_V; ++t) {
            // phi runs from 0 to 48/90 of pi, about 96 degrees, so the cap reaches slightly past
            // the equator. At that point y = cos(phi) is near -0.10.
            double phi = t / SPHERE_SEGMENTS_V * Math.PI;//每纬度弧度
            double t1 = Math.cos(phi);
            double t2 = Math.sin(phi);
            for (int fi = 0; fi <= SEGMENTS_U; ++fi) {
                // beta2 spans -pi/2 to 3pi/2. The first and last columns share a position, so the
                // seam can carry two texture coordinates.
                double beta2 = fi / (double) SEGMENTS_U * (Math.PI * 2) - (Math.PI / 2); //每经度弧度
                double fi1 = Math.cos(beta2);
                double fi2 = Math.sin(beta2);
                //顶点位置
                x = r * fi1 * t2;
                y = r * t1;
                z = r * fi2 * t2;

                // Positions are scaled to radius 0.9.
                modelVertexDataFloat[i++] = (float) x * 0.9f;
                modelVertexDataFloat[i++] = (float) y * 0.9f;
                modelVertexDataFloat[i++] = (float) z * 0.9f;

                if (textureCoordinate.length > j) {
                    //纹理x坐标
                    modelTexcoordDataFloat[k++] = textureCoordinate[j++] / textureW;
                    //纹理y坐标
                    modelTexcoordDataFloat[k++] = textureCoordinate[j++] / textureH;
                }
            }
        }
        createIndex();
    }

    /**
     * 顶点索引
     */
    private void createIndex() {
        int count = 0;
        // The row stride is 181. The largest index, c of the last quad, is 47*181 + 179 + 182 =
        // 8868, which is the last vertex and fits in a short. Each quad emits the triangles (a, b,
        // d) and (d, b, c).
        for (short i = 0; i < SEGMENTS_V; i++) {
            for (short j = 0; j < SEGMENTS_U; j++) {
                // i 行，j 列
                short offset = (short) (i * (SEGMENTS_U + 1) + j);
                //主要由于多出了第一个点和最后一个点重合
                short a = offset;
                short b = (short) (offset + 1);
                short c = (short) (offset + SEGMENTS_U + 1 + 1);
                short d = (short) (offset + SEGMENTS_U + 1);
                modelIndex[count++] = a;
                modelIndex[count++] = b;
                modelIndex[count++] = d;
                modelIndex[count++] = d;
                modelIndex[count++] = b;
                modelIndex[count++] = c;
            }
        }
        iIndexSize = count;
    }
}
