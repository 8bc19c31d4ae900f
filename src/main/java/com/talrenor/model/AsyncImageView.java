/*
 * Shows a loaded bitmap, or a placeholder drawable when the bitmap is null, and stores each
 * non-null bitmap in the shared image cache under its URL.
 */
package com.talrenor.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talrenor.util.LruImageCache;
import com.talrenor.wificamera.R;

public class AsyncImageView extends ImageView {

	public AsyncImageView(Context context) {
		super(context);
	}
	
	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setAsyncImage(Bitmap bitmap, String url){
		if (bitmap == null){
			setImageResource(R.drawable.noimage);
		} else {
			setImageBitmap(bitmap);
			// Caching happens only on this branch, so a failed load never puts a null bitmap into
			// the cache.
			LruImageCache.getInstance().addRemoteBitmapToCache(url, bitmap);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Any exception from the framework draw is printed and swallowed, so the draw pass goes on
		// instead of crashing.
		try {
			super.onDraw(canvas);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
