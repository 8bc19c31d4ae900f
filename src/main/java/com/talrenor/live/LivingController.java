/*
 * A shared singleton that holds the chosen live platform and the streaming state. startLiving and
 * stopLiving run the native RTMP client start or stop on a new thread, then set isLiving and
 * notify the listener on the activity's UI thread. The bit rate is derived from the stored quality
 * index.
 */
package com.talrenor.live;

import android.app.Activity;

import com.talrenor.util.Tools;
import com.talrenor.wificamera.AppBase;
import com.talrenor.wificamera.R;

import mt.libpanoview.common.NativeObject;

public class LivingController {
	private static final String TAG = "LivingController";

	private static LivingController mInstance;

	private boolean isLiving = false;

	private int iBitRate;
	public String selfRtmpUrl;

	public static final int LIVE_NO_PLATFORM = -1;		// 直播平台
	public static final int LIVE_YOUTUBE = 0;
	public static final int LIVE_FACEBOOK = 1;
	public static final int LIVE_SINA = 2;
	public static final int LIVE_RTMP = 3;

	public boolean isAutoLive = false;
	/**
	 * Written by the platform screen, where LIVE_NO_PLATFORM (-1) means no platform has been
	 * chosen.
	 */
	public int iLiveStyle = LIVE_NO_PLATFORM;					// 0:youtube, 1:facebook, 2:sina

	public static LivingController getInstance() {
		if (mInstance == null) {
			mInstance = new LivingController();
		}
		return mInstance;
	}

	public void startLiving(final Activity mContext, final String rtmpUrl, final OnLivingEventListener mListener) {
		new Thread() {
			@Override
			public void run() {
				// Blocking native call where 0 means success. Any other value is passed to the
				// listener as it is.
				final int startRet = NativeObject.getInstance().StartRtmpClient(rtmpUrl, 44100, 1);
				Tools.LogE(TAG, "StartRtmpClient, ret = "+startRet);
				
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The flag is set only inside this check, so starting with a null listener
						// leaves isLiving unchanged.
						if (mListener != null) {
							isLiving = (startRet == 0);
							if (startRet == 0) {
								Tools.showShortToast(mContext, mContext.getString(R.string.live_start));
							}
							mListener.onLivingOpen(startRet);
						}
					}
				});
			}
		}.start();
	}

	public void stopLiving(final Activity mContext, final OnLivingEventListener mListener) {
		new Thread() {
			@Override
			public void run() {
				NativeObject.getInstance().StopRtmpClient();

				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Stopping clears the flag whether or not a listener was given.
						isLiving = false;
						if (mListener != null) {
							mListener.onLivingStop();
						}
					}
				});
			}
		}.start();
	}

	public boolean isLiving() {
		return isLiving;
	}

	/**
	 * Any unlisted style, including LIVE_NO_PLATFORM, gives "No Platform".
	 */
	public String currentPlatform() {
		String strPlatform = "No Platform";
		switch (iLiveStyle) {
			case LIVE_YOUTUBE:
				strPlatform = "YouTube";
				break;
			case LIVE_FACEBOOK:
				strPlatform = "Facebook";
				break;
			case LIVE_SINA:
				strPlatform = "Sina";
				break;
			case LIVE_RTMP:
				strPlatform = "RTMP";
				break;
			default:
				break;
		}
		
		return strPlatform;
	}

	public int getLiveBitrate() {
		// Quality index i gives (i + 1) * 2000000, so index 0 gives 2000000 and index 2 gives
		// 6000000. The value is re-read on every call, so a changed setting applies the next time.
		iBitRate = (AppBase.getInstance().getAppDatabase().getInt("live_quality", 0) + 1) * 2000000;
		return iBitRate;
	}
}
