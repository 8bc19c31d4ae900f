/*
 * A settings page with a single live-quality item whose options come from the live_quality string
 * array. Tapping it opens a single-choice dialog that stores the picked index under the
 * "live_quality" preference, which LivingController.getLiveBitrate turns into the stream bit rate.
 */
package com.talrenor.live;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;

import com.talrenor.device.BaseSettingFragment;
import com.talrenor.model.SettingObject;
import com.talrenor.util.Tools;
import com.talrenor.wificamera.AppBase;
import com.talrenor.wificamera.R;

import java.util.Arrays;

public class LiveSettingFragment extends BaseSettingFragment {
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onUpdate() {
		super.onUpdate();
	}
	
	@Override
	public void putSettingItems() {
		SettingObject mSettingObj = new SettingObject(getString(R.string.live_quality_set),
				1);
		mSettingObj.hasOptions = true;

		mSettingObj.options = Arrays.asList(getResources().getStringArray(R.array.live_quality));
		// Defaults to index 0 when nothing is stored, the same key and default getLiveBitrate
		// uses.
		mSettingObj.currentValueIndex = AppBase.getInstance().getAppDatabase().getInt("live_quality", 0);
		mSettingObj.setClickAction(onLiveQuality);
		settingList.add(mSettingObj);
	}
	
	@Override
	public void handleCustomMessage(Message msg) {
	}
	
	private SettingObject.OnSettingItemClick onLiveQuality = new SettingObject.OnSettingItemClick() {
		@Override
		public void onClick(final SettingObject so) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.live_quality_set);

			builder.setSingleChoiceItems(Tools.ArrayListToStringArray(so.options), so.currentValueIndex, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Each tap saves at once and refreshes the list. The dialog stays open,
					// because choosing an item in a single-choice list does not dismiss it.
					AppBase.getInstance().getAppDatabase().edit().putInt("live_quality", which).apply();
					so.currentValueIndex = which;
					mAdapter.notifyDataSetChanged();
				}
			});

			builder.create().show();
		}
	};
}
