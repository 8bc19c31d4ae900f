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
    private static String errorText(String paramString, Object[] paramArrayOfObject) {
        List localList = getErrors();
        if (localList.isEmpty()) {
            return null;
        }
        StringBuilder localStringBuilder = new StringBuilder();
        Iterator localIterator = localList.iterator();
        while (localIterator.hasNext()) {
            int i = ((Integer) localIterator.next()).intValue();
            localStringBuilder.append(GLU.gluErrorString(i));
            localStringBuilder.append("\n");
        }
        localStringBuilder.append(": Failed to call ").append(paramString).append("(").append(Arrays.toString(paramArrayOfObject)).append(")");
        return localStringBuilder.toString();
    }

    /**
     * glGetError reports one flag per call, so it is polled until it returns 0 (GL_NO_ERROR).
     */
    private static List<Integer> getErrors() {
        ArrayList localArrayList = new ArrayList();
        while (true) {
            int i = GLES20.glGetError();
            if (i == 0) {
                break;
            }
            localArrayList.add(i);
        }
        return localArrayList;
    }

    /**
     * Throws if any GL error is pending. The check consumes those errors.
     */
    public static void checkResult(String paramString, Object[] paramArrayOfObject)
            throws OpenGLException {
        String str1 = errorText(paramString, paramArrayOfObject);
        if (str1 != null) {
            String str2 = new OpenGLException(str1).getMessage();
            Tools.LogD(TAG, str1 + str2);
            throw (new OpenGLException(str1));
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
            String str1 = errorText(func, objs);
            String str2 = new OpenGLException(str1).getMessage();
            Tools.LogD(TAG, str1 + str2);
            throw (new OpenGLException(str1));
        }
        return i;
    }

    /**
     * Consumes pending errors like checkResult but only logs them.
     */
    public static void logError(String paramString, Object[] paramArrayOfObject) {
        String str = errorText(paramString, paramArrayOfObject);
        if (str != null)
            Tools.LogD(TAG, str);
    }

    public static <A> A logError(A paramA, String paramString, Object[] paramArrayOfObject) {
        logError(paramString, paramArrayOfObject);
        return paramA;
    }

    /**
     * Clears stale flags so the next check reports only later calls. Level 3 is Log.DEBUG.
     */
    public static void cleanErrors() {
        int i;
        while ((i = GLES20.glGetError()) != 0) {
            if (Log.isLoggable(TAG, 3))
                Tools.LogD(TAG, GLU.gluErrorString(i));
        }
    }
}
