/*
 * Base view that previews an H.264 stream through the renderer with continuous video rendering.
 * Subclasses implement startPreview and stopPreview and can use the shared decoder, executor,
 * futures and previewing flag. Results reach the listener as one of the PREVIEW_ status codes.
 */
package com.talrenor.customgl;

import android.content.Context;
import android.media.MediaCodec;

import com.talrenor.live.PreviewInfo;
import com.talrenor.live.PushStreamManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public abstract class H264PreviewView extends BaseGLView
{
	/**
	 * Values passed to previewStatus.
	 */
	public static final int PREVIEW_SUCCESS = 0;
	public static final int PREVIEW_FAILED = 1;
	public static final int PREVIEW_STREAM_CLOSED = 2;
	public interface onH264PreviewListener{
		void previewStatus(int status);
	}
	boolean bisPreviewing=false;
	onH264PreviewListener mPreviewListener;
	Future videoFuture;
	Future audioFuture;
	ExecutorService executor;
	MediaCodec decoder;
	/** Set by the controller: the frames go to pushManager while live, the format to previewInfo. */
	public PushStreamManager pushManager;
	public PreviewInfo previewInfo;
	public H264PreviewView(Context context) {
		super(context);
		mGLRender.setEnableRenderVideo(true);
		//连续渲染
		this.setRenderMode(RENDERMODE_CONTINUOUSLY);
	}
	public void setListener(onH264PreviewListener listener){
		mPreviewListener=listener;
	}
	public abstract void startPreview();
	public abstract void stopPreview(int stopFlag);
}
