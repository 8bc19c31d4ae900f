/*
 * Base activity for the app's screens. It locks the orientation to portrait or reverse portrait
 * according to the AppBase setting and removes the title bar. It also offers a loading dialog, a
 * single tracked alert dialog and an untracked confirm dialog. Low memory clears the shared image
 * cache.
 */
package com.talrenor.wificamera;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.talrenor.util.LruImageCache;

public class BaseActivity extends FragmentActivity
{
	/**
	 * Receives true for the confirming button and false for the cancelling one.
	 */
	public interface OnDialogFeedback
	{
		void onClickAction(boolean confirm);
	}

	private ProgressDialog mLoadingDlg;
	private AlertDialog mAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(AppBase.getInstance().isOrientationReverse() ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Must run before any content is set, or the window throws. The subclasses shown call
		// super.onCreate before setContentView, which keeps that order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * show loading dialog
	 * 
	 * @param hint
	 *            hint message
	 * @param cancelable
	 *            if can be cancel
	 */
	public void showLoadingDialog(String hint, boolean cancelable)
	{
		// Each call stores a new dialog in mLoadingDlg, and dismissLoadingDialog closes only the
		// one stored last.
		mLoadingDlg = ProgressDialog.show(this, null, hint);
		mLoadingDlg.setCancelable(cancelable);
	}

	/**
	 * dismiss loading dialog
	 */
	public void dismissLoadingDialog()
	{
		if (mLoadingDlg != null && mLoadingDlg.isShowing())
		{
			mLoadingDlg.dismiss();
			mLoadingDlg = null;
		}
	}

	public void dismissAlertDialog()
	{
		if (mAlertDialog != null && mAlertDialog.isShowing())
		{
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}

	/**
	 * show alert dialog
	 * 
	 * @param title
	 *            dialog title
	 * @param msg
	 *            dialog message
	 */
	public void showAlertDialog(String title, String msg, final OnDialogFeedback feedback, boolean cancelable)
	{
		if (isFinishing())
		{
			return;
		}
		try
		{
			// Only one alert is tracked: a showing alert is closed before the new one replaces it
			// in mAlertDialog.
			if(mAlertDialog != null && mAlertDialog.isShowing())
			{
				mAlertDialog.dismiss();
			}
			mAlertDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
					.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							// Cleared so dismissAlertDialog sees no open alert. Closing with back
							// on a cancelable dialog skips both this and the feedback call.
							mAlertDialog = null;
							if (feedback != null)
								feedback.onClickAction(true);
						}
					}).setCancelable(cancelable).create();
			mAlertDialog.show();
		} catch (Exception e)
		{
			// Any failure while building or showing is printed, and the call returns with no
			// dialog.
			e.printStackTrace();
		}
	}

	public void showConfirmDialog(String title, String msg, final OnDialogFeedback feedback, boolean cancelable)
	{
		// Not stored in mAlertDialog, so dismissAlertDialog cannot close it. The positive slot
		// carries the cancel label and reports false; the negative slot carries confirm and
		// reports true.
		new AlertDialog.Builder(this)
				.setTitle(title).setMessage(msg)
				.setPositiveButton(getString(R.string.cancel_string), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						if (feedback != null)
							feedback.onClickAction(false);
					}
				})
				.setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						if (feedback != null)
							feedback.onClickAction(true);
					}
				})
				.setCancelable(cancelable).create().show();
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		LruImageCache.getInstance().clearMemoryCache();
	}
}
