/*
 * Checked exception for GL failures, holding either a message or a wrapped cause.
 */
package com.talrenor.customgl.glutil;

public class OpenGLException extends Exception {

    public OpenGLException(Exception ex)
    {
        super(ex);
    }

    public OpenGLException(String str)
    {
        super(str);
    }
}
