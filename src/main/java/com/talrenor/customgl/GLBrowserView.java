/*
 * A still-image version of BaseGLView: video rendering is off, the view redraws continuously, and
 * setBitmap passes bitmaps to the renderer's setBitmapRecycle.
 */
package com.talrenor.customgl;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

public class GLBrowserView extends BaseGLView{
    public GLBrowserView(Context context) {
        this(context, null);
    }

    public GLBrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGLRender.setEnableRenderVideo(false);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    public void setBitmap(Bitmap bitmap){
        mGLRender.setBitmapRecycle(bitmap);
    }
}
