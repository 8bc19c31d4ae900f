/*
 * Settings screen that hosts the settings fragment and links Facebook and YouTube accounts to the
 * app. Facebook login runs through the SDK's LoginManager and login button, both tied to one
 * CallbackManager, so onActivityResult must pass every result to that manager for the callbacks to
 * fire. YouTube binding opens the credential's account picker and saves the chosen name in the
 * shared preferences. Bind results go to the OnPlatformBindListener passed most recently. A
 * profile tracker rebuilds the fragment's list whenever the signed-in Facebook profile changes.
 */
package com.talrenor.wificamera;

import android.accounts.AccountManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.talrenor.live.FacebookLiveApi;
import com.talrenor.live.YouTubeApi;
import com.talrenor.mainfragment.AppSettingFragment;
import com.talrenor.util.Tools;

import java.util.Arrays;

public class AppSettingActivity extends BaseActivity
{
	/**
	 * Reports the outcome of a binding; the calls below pass index 0 for Facebook and 1 for
	 * YouTube.
	 */
	public interface OnPlatformBindListener
	{
		void onSuccess(int index, String account);
		void onError(int index, Exception e);
	}

	private static final int REQUEST_ACCOUNT_PICKER = 1001;

	private CallbackManager callbackManager;
	private ProfileTracker profileTracker;
	private SharedPreferences mSettingPref;
	private AppSettingFragment mMainFragment;
	/**
	 * Shared by both bind methods. Each call replaces the previous listener, so only the latest
	 * caller hears about a result.
	 */
	private OnPlatformBindListener bindListener;
	private LoginButton mFBLoginBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mSettingPref = AppBase.getInstance().getAppDatabase();
		setContentView(R.layout.app_setting_layout);
		// The fragment is declared in the layout, so it exists once setContentView returns; the
		// profile tracker set up next depends on it.
		mMainFragment = (AppSettingFragment) getSupportFragmentManager().findFragmentById(R.id.app_setting_fragment);
		initialFacebook();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
	}

	private void initialFacebook()
	{
		mFBLoginBtn = (LoginButton) findViewById(R.id.facebook_login_button);
		mFBLoginBtn.setReadPermissions(Arrays.asList(new String[] { "public_profile" }));
		callbackManager = CallbackManager.Factory.create();
		mFBLoginBtn.registerCallback(callbackManager, new FacebookCallback<LoginResult>()
		{
			@Override
			public void onError(FacebookException exception)
			{
				Tools.showShortToast(AppSettingActivity.this, exception.getMessage());
			}

			@Override
			public void onCancel()
			{
			}

			@Override
			public void onSuccess(LoginResult result)
			{
			}

		});

		profileTracker = new ProfileTracker()
		{
			@Override
			protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile)
			{
				// Clears and refills the list so the account rows show the new login state, then
				// redraws it.
				mMainFragment.settingList.clear();
				mMainFragment.putSettingItems();
				mMainFragment.mAdapter.notifyDataSetChanged();
			}
		};
		// Tracking stops in onDestroy, however the screen is left.
		profileTracker.startTracking();
	}

	/**
	 * Copies a YouTube account name saved in preferences into the credential when one is stored,
	 * then returns the credential's selected name, which may be null.
	 */
	public String isYoutubeLogin()
	{
		String accountName = AppBase.getInstance().getAppDatabase().getString("YouTubeAccountKey", "");
		if (accountName != null && accountName.length() > 0)
		{
			YouTubeApi.getInstance().getCredential().setSelectedAccountName(accountName);
		}
		return YouTubeApi.getInstance().getCredential().getSelectedAccountName();
	}

	public void youtubeLogout()
	{

	}

	public void youtubeBind(OnPlatformBindListener listener)
	{
		bindListener = listener;
		startActivityForResult(YouTubeApi.getInstance().getCredential().newChooseAccountIntent(),
				REQUEST_ACCOUNT_PICKER);
	}

	/**
	 * Returns the Facebook profile name when an access token exists and a profile is available,
	 * otherwise null. The fetch it starts updates the current profile, and the tracker turns that
	 * change into a list refresh.
	 */
	public String isFacebookLogin()
	{
		if(FacebookLiveApi.getInstance().getCurrentAccessToken() != null)
		{
			Profile.fetchProfileForCurrentAccessToken();
			Profile profile = FacebookLiveApi.getInstance().getCurrentProfile();
			if(profile != null)
			{
				return profile.getName();
			}
		}
		return null;
	}

	public void facebookLogout()
	{
		LoginManager.getInstance().logOut();
		// Resets the live target and empties the cached groups and pages so nothing from the
		// logged-out account remains.
		FacebookLiveApi.getInstance().setLiveToType(FacebookLiveApi.LIVE_TO_ME);
		FacebookLiveApi.getInstance().getUserGroups().clear();
		FacebookLiveApi.getInstance().getUserPages().clear();
	}

	public void facebookBind(OnPlatformBindListener listener)
	{
		bindListener = listener;
		LoginManager.getInstance().logInWithPublishPermissions(
				this, Arrays.asList("publish_video", "manage_pages", "publish_pages"));
		// The callback is registered after the login screen is launched; the result arrives later
		// through onActivityResult, so it is still caught.
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						if (bindListener != null) {
							// Passes the profile name, which can be null because isFacebookLogin
							// returns null when no profile is available.
							bindListener.onSuccess(0, isFacebookLogin());
						}
						Log.e("facebook Login", "LocalLogin - onSuccess --------");
						Toast.makeText(getApplicationContext(), "Login in Success!!!", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onCancel() {
						Log.e("facebook Login", "LocalLogin - onCancel");
					}

					@Override
					public void onError(FacebookException error) {
						if (bindListener != null) {
							bindListener.onError(0, error);
						}
						Log.e("facebook Login", "LocalLogin - onError: " + error.getMessage() + "\n " + error.toString());
						Toast.makeText(getApplicationContext(), "Login in Error: " + error.getMessage() + "\n " + error.toString(), Toast.LENGTH_LONG).show();
					}
				}
		);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the Facebook manager first; without this line the login callbacks
		// never run.
		callbackManager.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case REQUEST_ACCOUNT_PICKER:
				// A cancelled picker or an empty result calls no listener.
				if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
					String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
					if (accountName != null) {
						YouTubeApi.getInstance().getCredential().setSelectedAccountName(accountName);
						// Saved under YouTubeAccountKey so isYoutubeLogin can restore the account
						// on a later start.
						AppBase.getInstance().getAppDatabase().edit().putString("YouTubeAccountKey", accountName).apply();
					}

					if (bindListener != null) {
						// Called even when the picked name is null.
						bindListener.onSuccess(1, accountName);
					}
				}
				break;
		}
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
		overridePendingTransition(android.R.anim.fade_in, R.anim.right_out);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		profileTracker.stopTracking();
	}
}
