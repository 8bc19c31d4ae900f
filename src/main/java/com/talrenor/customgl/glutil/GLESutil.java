/*
 * Static helpers for OpenGL ES 2.0 rendering: they set a square viewport, build view and
 * projection matrices onto a caller-owned 16-float matrix, wrap arrays in direct native-order
 * buffers for GL calls, and log GL error codes. gluLookAt, gluPerspective and glProjectOrtho each
 * build their matrix with android.opengl.Matrix and pass it to multiplyMM. multiplyMM
 * post-multiplies the caller's array in place, so the order of these calls sets the order of the
 * composed transforms.
 */
package com.talrenor.customgl.glutil;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.talrenor.util.Tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class GLESutil {

    private static final String SHADER_FOLDER_NAME = "shader";

    private static final int SHORT_BUFFER_PARAM_SIZE = 2;

    private static final int FLOAT_BUFFER_PARAM_SIZE = 4;

    /**
     * Makes a square viewport whose side is the larger dimension, centred on the surface so the
     * shorter axis overhangs at both ends; for 1080x1920 the call is glViewport(-420, 0, 1920,
     * 1920), which keeps the square's centre at x = 540.
     */
    public static void changeViewPort(int width, int height) {

        if (height > width) {
            GLES20.glViewport((width - height) / 2, 0, height, height);
        } else {
            GLES20.glViewport(0, (height - width) / 2, width, width);
        }
    }

    private static final float ROUND = 360.0f;

    public static final int ERROR_UNKNOWN = -1;

    public static final int MATRIX_SIZE = 16;

    public static void gluLookAt(float[] m, float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ,
                                 float upX, float upY, float upZ) {

        // crea la look at matrix vera a propria
        float[] lookAt = new float[MATRIX_SIZE];
        Matrix.setLookAtM(lookAt, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
        multiplyMM(m, lookAt);
    }

    public static void gluPerspective(float[] m, float fovy, float aspect, float zNear, float zFar) {
        // Math.PI / 360 * fovy is half of fovy in radians, so top is the near-plane half-height;
        // fovy 90 gives tan(PI/4) = 1 and top = zNear.
        float top = (float) Math.tan(Math.PI / ROUND * fovy) * zNear;
        float bottom = -top;
        // Horizontal bounds are the vertical ones scaled by aspect: top 1 with aspect 1.5 gives
        // left -1.5 and right 1.5.
        float nleft = bottom * aspect;
        float nright = top * aspect;

        float[] glfmatrix = new float[MATRIX_SIZE];
        Matrix.frustumM(glfmatrix, 0, nleft, nright, bottom, top, zNear, zFar);
        multiplyMM(m, glfmatrix);
    }

    public static void glProjectOrtho(float[] m, float fovy, float aspect, float zNear, float zFar) {
        float top = (float) Math.tan(Math.PI / ROUND * fovy) * zNear;
        float bottom = -top;
        float nleft = bottom * aspect;
        float nright = top * aspect;

        float[] glmatrix = new float[MATRIX_SIZE];
        // Uses the same box as the perspective frustum's near plane, but as a parallel projection,
        // so on-screen sizes do not change with depth.
        Matrix.orthoM(glmatrix, 0, nleft, nright, bottom, top, zNear, zFar);
        multiplyMM(m, glmatrix);
    }

    public static FloatBuffer makeFloatBuffer(float[] val) {
        FloatBuffer mBuffer;
        // The GL Java bindings read from a direct buffer in native byte order, and each float
        // takes four bytes.
        ByteBuffer mbb = ByteBuffer.allocateDirect(val.length * FLOAT_BUFFER_PARAM_SIZE);
        mbb.order(ByteOrder.nativeOrder());
        mBuffer = mbb.asFloatBuffer();
        mBuffer.put(val);
        // Rewinds after put so GL reads from the first element rather than from the end.
        mBuffer.position(0);
        return mBuffer;
    }

    public static IntBuffer makeIntBuffer(int[] val) {
        IntBuffer mBuffer;
        ByteBuffer mbb = ByteBuffer.allocateDirect(val.length * 4); // 4是整型的比例大小
        mbb.order(ByteOrder.nativeOrder());
        mBuffer = mbb.asIntBuffer();
        mBuffer.put(val);
        mBuffer.position(0);
        return mBuffer;
    }

    static private void multiplyMM(float[] m, float[] mm) {
        // Writes the product to a temporary array because Matrix.multiplyMM does not allow the
        // result to share storage with an input; the copy then replaces m with m times mm.
        float[] r = new float[MATRIX_SIZE];
        Matrix.multiplyMM(r, 0, m, 0, mm, 0);
        System.arraycopy(r, 0, m, 0, MATRIX_SIZE);
    }

    public static void outputGLError(int e) {
        if (e == GLES20.GL_NO_ERROR)
            Tools.LogD("OpenGLRenderer", "GL_NO_ERROR");
        else
            switch (e) {
                case GLES20.GL_INVALID_ENUM:
                    Tools.LogD("OpenGLRenderer", "error : GL_INVALID_ENUM");
                    break;
                case GLES20.GL_INVALID_VALUE:
                    Tools.LogD("OpenGLRenderer", "error : GL_INVALID_VALUE");
                    break;
                case GLES20.GL_INVALID_OPERATION:
                    Tools.LogD("OpenGLRenderer", "error : GL_INVALID_OPERATION");
                    break;
                case GLES20.GL_INVALID_FRAMEBUFFER_OPERATION:
                    Tools.LogD("OpenGLRenderer", "error : GL_INVALID_FRAMEBUFFER_OPERATION");
                    break;
                case GLES20.GL_OUT_OF_MEMORY:
                    Tools.LogD("OpenGLRenderer", "error : GL_OUT_OF_MEMORY");
                    break;
                default:
                    Tools.LogD("OpenGLRenderer", "error : unknown " + e);
            }
    }

    private static String streamToString(final InputStream inputStream)
            throws IOException {
        BufferedReader reader;
        StringBuilder stringBuilder;

        reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        stringBuilder = new StringBuilder();

        char[] readData = new char[1024];
        int count = 0;
        while ((count = reader.read(readData)) >=0)
        {
            stringBuilder.append(readData,0,count);
        }
        return stringBuilder.toString();
    }
}
