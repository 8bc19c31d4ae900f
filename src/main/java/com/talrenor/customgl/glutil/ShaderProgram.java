/*
 * Compiles a vertex shader and a fragment shader, links them into one GL program, and caches
 * attribute and uniform locations by name for that program. The constructor either finishes with a
 * linked program or deletes the shaders and program it created and rethrows. Callers then use
 * attach to make the program current and register names with enableAttribHandle or
 * enableUniformHandle. After that they set values through setAttribute and the setUniform
 * overloads, which read only the cached maps; uniform setters act on the current program, so
 * attach must come first.
 */
package com.talrenor.customgl.glutil;

import android.opengl.GLES20;

import com.talrenor.util.Tools;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

public class ShaderProgram {

    private static String TAG = "ShaderProgram";
    /**
     * Filled only by enableAttribHandle and enableUniformHandle; if a name is missing here, the
     * matching setter returns false without making a GL call.
     */
    final Map<String, Integer> attribLocationMap = new HashMap<>();
    final Map<String, Integer> uniformLocationMap = new HashMap<>();
    private final int program;

    public ShaderProgram(String vertexShaderSource, String fragmentShaderSource) throws OpenGLException {
        // Drains stale flags so checkNewObject reports only errors from glCreateProgram.
        GLResult.cleanErrors();
        this.program = GLResult.checkNewObject(GLES20.glCreateProgram(), "glCreateProgram", new Object[0]);
        // Zero until compiled; glDeleteShader ignores 0, so the catch block can delete both.
        int vertexShader = 0;
        int fragmentShader = 0;
        try {
            vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
            fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);
            GLES20.glAttachShader(this.program, vertexShader);
            GLES20.glAttachShader(this.program, fragmentShader);
            GLES20.glLinkProgram(this.program);
            int[] link_result = new int[1];
            GLES20.glGetProgramiv(this.program, GLES20.GL_LINK_STATUS, link_result, 0);
            if (link_result[0] != GLES20.GL_TRUE)
            {
                Tools.LogD(TAG, "Could not link program: ");
                Tools.LogD(TAG, GLES20.glGetProgramInfoLog(this.program));
                // Shaders are detached before throwing so they and the program can be deleted
                // cleanly below.
                GLES20.glDetachShader(this.program, fragmentShader);
                GLES20.glDetachShader(this.program, vertexShader);
                throw new OpenGLException("link program is fail.");
            }

        } catch (OpenGLException | Error ex) {
            // If the fragment compile fails, fragmentShader is still 0 and compileShader has
            // already deleted that shader, so only the vertex shader is really deleted here; the
            // program is deleted on each caught failure.
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            GLES20.glDeleteProgram(this.program);
            throw ex;
        }
    }

    private static int compileShader(int shaderType, String source) throws OpenGLException {
        int shader = GLES20.glCreateShader(shaderType);
        // When glCreateShader returns 0, the method returns 0 without compiling or throwing.
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                Tools.LogD(TAG, "Could not compile shader " + shaderType + ":");
                Tools.LogD(TAG, GLES20.glGetShaderInfoLog(shader));
                // Deletes its own shader before throwing, since the caller's variable has not been
                // assigned and cannot clean it up.
                GLES20.glDeleteShader(shader);
                throw new OpenGLException("Failed to compile shader.");
            }
        }

        return shader;
    }

    public void attach() {
        GLES20.glUseProgram(this.program);
    }

    public boolean enableAttribHandle(String handleName) {
        int locHandle = GLES20.glGetAttribLocation(this.program, handleName);
        // glGetAttribLocation returns -1 for a name that is not an active attribute; a repeated
        // call overwrites the cached location and enables the array again.
        if (locHandle > -1) {
            this.attribLocationMap.put(handleName, locHandle);
            GLES20.glEnableVertexAttribArray(locHandle);
            return true;
        }
        return false;
    }

    public boolean enableUniformHandle(String handleName) {
        int locHandle = GLES20.glGetUniformLocation(this.program, handleName);
        if (locHandle > -1) {
            this.uniformLocationMap.put(handleName, locHandle);
            return true;
        }
        return false;
    }

    public int getAttribHandle(String handleName) {
        Integer handle = this.attribLocationMap.get(handleName);
        // -1 matches GL's own value for a missing location, which the setters test for.
        return handle != null ? handle : -1;
    }

    public int getUniformHandle(String handleName) {
        Integer handle = this.uniformLocationMap.get(handleName);
        return handle != null ? handle : -1;
    }

    public boolean setAttribute(String handleName, int size, FloatBuffer fb) {
        boolean r = false;
        int locHandle = getAttribHandle(handleName);
        if (-1 < locHandle) {
            // Stride 0 means the floats are tightly packed, with size components per vertex; GL
            // reads from the buffer's current position, which makeFloatBuffer leaves at 0.
            GLES20.glVertexAttribPointer(locHandle, size, GLES20.GL_FLOAT, false, 0, fb);
            r = true;
        }
        return r;
    }

    public boolean setUniform(String handleName, float v) {
        boolean r = false;
        int locHandle = getUniformHandle(handleName);
        if (-1 < locHandle) {
            GLES20.glUniform1f(locHandle, v);
            r = true;
        }
        return r;
    }

    public boolean setUniform(String handleName, float v0, float v1) {
        boolean r = false;
        int locHandle = getUniformHandle(handleName);
        if (-1 < locHandle) {
            GLES20.glUniform2f(locHandle, v0, v1);
            r = true;
        }
        return r;
    }

    public boolean setUniform(String handleName, float v0, float v1, float v2, float v3) {
        boolean r = false;
        int locHandle = getUniformHandle(handleName);
        if (-1 < locHandle) {
            GLES20.glUniform4f(locHandle, v0, v1, v2, v3);
            r = true;
        }
        return r;
    }

    public boolean setUniform(String handleName, int v) {
        boolean r = false;
        int locHandle = getUniformHandle(handleName);
        if (-1 < locHandle) {
            GLES20.glUniform1i(locHandle, v);
            r = true;
        }
        return r;
    }

    public boolean setUniform(String handleName, FloatBuffer values) {
        boolean r = false;
        int locHandle = getUniformHandle(handleName);
        if (-1 < locHandle) {
            // Count 1 uploads a single float from the buffer's current position.
            GLES20.glUniform1fv(locHandle, 1, values);
            r = true;
        }
        return r;
    }

    public boolean setUniform(String handleName, boolean b) {
        boolean r = false;
        int locHandle = getUniformHandle(handleName);
        if (-1 < locHandle) {
            // Booleans go to GL as the int 1 or 0.
            GLES20.glUniform1i(locHandle, b ? 1 : 0);
            r = true;
        }
        return r;
    }

    public boolean setUniformMatrix3(String handleName, FloatBuffer mx) {
        boolean r = false;
        int locHandle = getUniformHandle(handleName);
        if (-1 < locHandle) {
            // Transpose must stay false in GLES 2.0; the buffer supplies nine column-major floats.
            GLES20.glUniformMatrix3fv(locHandle, 1, false, mx);
            r = true;
        }
        return r;
    }

    public boolean setUniformMatrix4(String handleName, float[] mx) {
        boolean r = false;
        int locHandle = getUniformHandle(handleName);
        if (-1 < locHandle) {
            // Reads 16 floats from mx starting at index 0, in the column-major layout that
            // android.opengl.Matrix produces.
            GLES20.glUniformMatrix4fv(locHandle, 1, false, mx, 0);
            r = true;
        }
        return r;
    }

}
