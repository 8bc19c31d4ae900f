/*
 * Receives LivingController's RTMP start result code and its stop notice on the UI thread.
 */
package com.talrenor.live;

public interface OnLivingEventListener {
	public void onLivingOpen(int result);
	public void onLivingStop();
}
