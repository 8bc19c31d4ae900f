/*
 * A full-screen screen where the user picks a live platform with radio buttons. Each button is
 * backed by a lazily created fragment shown in one container. Showing a fragment writes the choice
 * into the shared LivingController.iLiveStyle, and onResume reads that stored style to pick the
 * fragment and checked button again. Leaving through backAction or the hardware back key resets
 * the style to none.
 */
package com.talrenor.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentTransaction;

import com.talrenor.wificamera.BaseActivity;
import com.talrenor.wificamera.R;

public class LivePlatformsActivity extends BaseActivity {
	private static final String TAG = "LivePlatformsActivity";

	private RadioGroup mPlatformGroup;
	private YoutubeFragment mYoutube;
	private FacebookFragment mFacebook;
	private SinaFragment mSina;
	private RTMPFragment mRtmp;

	/**
	 * Radio id of the fragment currently shown. The listener uses it to skip repeat selections,
	 * and it decides whether activity results are forwarded.
	 */
	private int iCurrentFrameID;

	private RadioGroup.OnCheckedChangeListener onPlatformChanged = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// onResume calls showFragment before check(). The checked-change event that check()
			// fires then finds the id already set and does not replace the fragment a second time.
			if (checkedId == iCurrentFrameID) {
				return;
			}
			showFragment(checkedId);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.live_setting_layout);

		mPlatformGroup = (RadioGroup) findViewById(R.id.platform_group);
		mPlatformGroup.setOnCheckedChangeListener(onPlatformChanged);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// getShowID maps any unknown style, including LIVE_NO_PLATFORM, to YouTube. So a first
		// visit shows YouTube and records LIVE_YOUTUBE.
		int showid = getShowID(LivingController.getInstance().iLiveStyle);
		showFragment(showid);
		mPlatformGroup.check(showid);
	}

	/**
	 * Fragments are kept and reused across switches, and replace swaps the container's content. An
	 * id matching none of the four branches commits an empty transaction and leaves the style
	 * unchanged.
	 */
	private void showFragment(int resid) {
		iCurrentFrameID = resid;
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		if (resid == R.id.platform_youtube) {
			if (mYoutube == null) {
				mYoutube = new YoutubeFragment();
			}
			transaction.replace(R.id.platform_content, mYoutube);
			LivingController.getInstance().iLiveStyle = LivingController.LIVE_YOUTUBE;
		} else if (resid == R.id.platform_facebook) {
			if (mFacebook == null) {
				mFacebook = new FacebookFragment();
			}
			transaction.replace(R.id.platform_content, mFacebook);
			LivingController.getInstance().iLiveStyle = LivingController.LIVE_FACEBOOK;
		} else if (resid == R.id.platform_sina) {
			if (mSina == null) {
				mSina = new SinaFragment();
			}
			transaction.replace(R.id.platform_content, mSina);
			LivingController.getInstance().iLiveStyle = LivingController.LIVE_SINA;
		} else if (resid == R.id.platform_rtmp) {
			if (mRtmp == null)
				mRtmp = new RTMPFragment();
			transaction.replace(R.id.platform_content, mRtmp);
			LivingController.getInstance().iLiveStyle = LivingController.LIVE_RTMP;
		}

		transaction.commit();
	}
	
	/**
	 * Clears the chosen platform before leaving, as the hardware back key does in onKeyDown.
	 */
	public void backAction(View v) {
		LivingController.getInstance().iLiveStyle = LivingController.LIVE_NO_PLATFORM;
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, R.anim.left_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The style is reset before the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LivingController.getInstance().iLiveStyle = LivingController.LIVE_NO_PLATFORM;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		// Results are forwarded only to the Sina fragment, and only while it is the one shown.
		if (iCurrentFrameID == R.id.platform_sina) {
			if (mSina != null)
				mSina.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * For example, LIVE_FACEBOOK (1) gives platform_facebook, while -1 or any other unlisted value
	 * keeps the YouTube default.
	 */
	private int getShowID(int live) {
		int showid = R.id.platform_youtube;
		switch (live) {
		case LivingController.LIVE_YOUTUBE:
			showid = R.id.platform_youtube;
			break;
		case LivingController.LIVE_FACEBOOK:
			showid = R.id.platform_facebook;
			break;
		case LivingController.LIVE_SINA:
			showid = R.id.platform_sina;
			break;
		case LivingController.LIVE_RTMP:
			showid = R.id.platform_rtmp;
			break;
		}

		return showid;
	}
}
