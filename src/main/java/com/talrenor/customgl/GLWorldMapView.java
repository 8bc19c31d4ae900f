/*
 * Shows a bitmap on the renderer's world-map shape; the context constructor turns off video
 * rendering and the scale and scroll gestures.
 */
package com.talrenor.customgl;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.talrenor.customgl.model.WorldmapModel;

public class GLWorldMapView extends BaseGLView{
	public GLWorldMapView(Context context) {
		super(context);
		mGLRender.setEnableRenderVideo(false);
		mGLRender.enableWorldMapType();
		setScaleGestureEnable(false);
		setScrollGestureEnable(false);
		//连续渲染
		this.setRenderMode(RENDERMODE_CONTINUOUSLY);
	}
	public GLWorldMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setBitmap(Bitmap bitmap){
		mGLRender.setBitmapRecycle(bitmap);
	}
	/**
	 * Casts mShape to WorldmapModel, so it works only after the context-only constructor enabled
	 * world-map mode.
	 */
	public void changeHorizontalParam(float phi,float theta,float gam){
		((WorldmapModel)mGLRender.mShape).changeHorizontal(phi,theta,gam);
	}

}
