/*
 * Settings screen that shows either the live-stream settings or the camera Wi-Fi settings, chosen
 * by the int extra under SETTING_TYPE_KEY, and exits with a fade and slide-out animation.
 */
package com.talrenor.wificamera;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.talrenor.device.BaseSettingFragment;
import com.talrenor.device.iCatchWifiSettingFragment;
import com.talrenor.live.LiveSettingFragment;

public class CamSettingActivity extends BaseActivity
{
	public static final String SETTING_TYPE_KEY = "cam_setting_type";
	public static final int LIVE_PARAMS_SETTING = 1;
	public static final int ICATCH_WIFI_SETTING = 2;

	private int iSettingType;
	private TextView mTitleLabel;
	private BaseSettingFragment mSettingFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Value 1 selects the live settings and 2 the camera Wi-Fi settings; a missing extra reads
		// as 0.
		iSettingType = getIntent().getIntExtra(SETTING_TYPE_KEY, 0);
		setContentView(R.layout.cam_setting_layout);
		initialViews(iSettingType);
	}
	
	private void initialViews(int setting)
	{
		mTitleLabel = (TextView) findViewById(R.id.camera_setting_title_label);
		// Only value 1 gets the live title; every other value shows the camera setting title.
		mTitleLabel.setText(getString(
				setting == LIVE_PARAMS_SETTING ? R.string.live_setting : R.string.camera_setting));
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if(setting == LIVE_PARAMS_SETTING)
		{
			mSettingFragment = new LiveSettingFragment();
		}
		else if(setting == ICATCH_WIFI_SETTING)
		{
			mSettingFragment = new iCatchWifiSettingFragment();
		}
		// replace removes any fragment already in the container, so a recreated screen does not
		// stack settings fragments.
		ft.replace(R.id.camera_setting_container, mSettingFragment);
		ft.commit();
	}

	/*
	 * back to previous page
	 * 
	 * @param v view
	 */
	public void backAction(View v)
	{
		onBackPressed();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Fades in the screen underneath and slides this one out to the right once it has
		// finished.
		overridePendingTransition(android.R.anim.fade_in, R.anim.right_out);
	}

}
