/*
 * Camera session screen that shows a connecting fragment until showFragment(true) swaps in the
 * controller fragment. The isConnected flag set by showFragment decides how back presses behave,
 * and volume keys are passed to the controller. The window is fullscreen and kept on, and
 * destroying the screen clears the remote image cache.
 */
package com.talrenor.wificamera;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;

import com.talrenor.base.BaseDeviceObject;
import com.talrenor.device.BaseControllFragment;
import com.talrenor.device.ConnecttingFragment;
import com.talrenor.device.iCatchWifiControllFragment;
import com.talrenor.util.LruImageCache;
import com.talrenor.util.Tools;

public class CameraMainActivity extends BaseActivity
{
    public static final String TAG = "CameraMainActivity";

	public static final String DEVICE_TYPE_KEY = "device_type_key";
	private boolean isConnected;

	public BaseDeviceObject.DeviceType cameraType;
	private ConnecttingFragment mConnectingFragment;
	private BaseControllFragment mControllerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The extra holds a DeviceType ordinal; a missing extra selects the first value.
		cameraType = BaseDeviceObject.DeviceType.values()[getIntent().getIntExtra(DEVICE_TYPE_KEY, 0)];
		setContentView(R.layout.activity_camera_main);
		Tools.deleteFile("");
		// The controller is created up front but added to the layout only once connected.
		mControllerFragment = new iCatchWifiControllFragment();
		// isConnected still has its default of false here, so the connecting fragment is shown
		// first.
		showFragment(this.isConnected);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	public boolean connectDevice()
    {
        return mControllerFragment.connectDevice();
    }

	@Override
	protected void onPause()
	{
		super.onPause();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed()
	{
		if(isConnected)
		{
			// The controller can handle back itself; if it does not, the user is asked before
			// disconnecting.
			if (!mControllerFragment.handleBackAction())
				mControllerFragment.showDisconnectDialog(getString(R.string.confirm_disconnect_camera));
		}
		else
		{
			// Lets the connecting fragment react before the activity finishes with a slide-down
			// exit.
			mConnectingFragment.handleBackAction();
			super.onBackPressed();
			overridePendingTransition(android.R.anim.fade_in,
					R.anim.bottom_gone);
		}
	}

	

	@Override
	protected void onStop()
	{
		super.onStop();
		// Closes a tracked alert so it is not left attached to a stopped screen.
		dismissAlertDialog();
	}

	@Override
	protected void onDestroy()
	{
		System.gc();
		super.onDestroy();
		LruImageCache.getInstance().clearRemoteCache();
		Tools.deleteFile("");
	}

	public void showFragment(boolean isConnected)
	{
		this.isConnected = isConnected;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if(!this.isConnected)
		{
			// Created once and reused on later calls to showFragment(false).
			if(mConnectingFragment == null)
			{
				mConnectingFragment = new ConnecttingFragment();
			}
			ft.replace(R.id.device_main_container, mConnectingFragment);
		}
		else
		{
	        ft.replace(R.id.device_main_container, mControllerFragment);
		}
		ft.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Tools.LogD(TAG, "onKeyDown::keyCode = " + keyCode);
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
				// Volume keys are always consumed here, so the system volume does not change on
				// this screen.
				mControllerFragment.onKeyDownAction();
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
