package com.talrenor.customgl.glutil;

import android.opengl.GLES20;
import android.opengl.GLU;
import android.util.Log;

import com.talrenor.util.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class GLResult {

    private static final String TAG = "OpenGL Result";

    /**
     * Drains every pending GL error. Returns null when none were set, and callers treat null as
     * success.
     */
    private static String errorText(String func, Object[] objs) {
        List<Integer> errors = getErrors();
        if (errors.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        Iterator<Integer> iterator = errors.iterator();
        while (iterator.hasNext()) {
            int error = iterator.next();
            builder.append(GLU.gluErrorString(error));
            builder.append("\n");
        }
        builder.append(": Failed to call ").append(func).append("(").append(Arrays.toString(objs)).append(")");
        return builder.toString();
    }

    /**
     * glGetError reports one flag per call, so it is polled until it returns GL_NO_ERROR.
     */
    private static List<Integer> getErrors() {
        List<Integer> errors = new ArrayList<>();
        while (true) {
            int error = GLES20.glGetError();
            if (error == GLES20.GL_NO_ERROR) {
                break;
            }
            errors.add(error);
        }
        return errors;
    }

    /**
     * Throws if any GL error is pending. The check consumes those errors.
     */
    public static void checkResult(String func, Object[] objs)
            throws OpenGLException {
        String message = errorText(func, objs);
        if (message != null) {
            String exceptionMessage = new OpenGLException(message).getMessage();
            Tools.LogD(TAG, message + exceptionMessage);
            throw (new OpenGLException(message));
        }
    }

    public static <A> A checkResult(A obj, String func, Object[] objs)
            throws OpenGLException {
        checkResult(func, objs);
        return obj;
    }

    /**
     * A zero name means creation failed. If no error flag was set, the message is null.
     */
    public static int checkNewObject(int i, String func, Object[] objs)
            throws OpenGLException {
        if (i == 0) {
            String message = errorText(func, objs);
            String exceptionMessage = new OpenGLException(message).getMessage();
            Tools.LogD(TAG, message + exceptionMessage);
            throw (new OpenGLException(message));
        }
        return i;
    }

    /**
     * Consumes pending errors like checkResult but only logs them.
     */
    public static void logError(String func, Object[] objs) {
        String message = errorText(func, objs);
        if (message != null)
            Tools.LogD(TAG, message);
    }

    public static <A> A logError(A obj, String func, Object[] objs) {
        logError(func, objs);
        return obj;
    }

    /**
     * Clears stale flags so the next check reports only later calls.
     */
    public static void cleanErrors() {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            if (Log.isLoggable(TAG, Log.DEBUG))
                Tools.LogD(TAG, GLU.gluErrorString(error));
        }
    }
}
