/*
 * Wires the floating menu panel already in the hosting activity's layout to a listener: two
 * toggles report VR mode and upside-down state, and three buttons report delete, snapshot and
 * close. The listener must itself be the FragmentActivity holding that panel, because the
 * constructor casts it and looks the views up in it. show and close slide the panel in and out
 * with animations, and each does nothing when the panel is already in that state.
 */
package com.talrenor.model;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import com.talrenor.wificamera.R;

public class FloatMenuView{
	private FragmentActivity mActivity;
	private OnFloatMenuListener mListener;
	private View mFloatMenuView;
	private ToggleButton mVRToggle;
	private ToggleButton mUpDownToggle;
	
	public FloatMenuView(OnFloatMenuListener listener){
		mListener = listener;
		// The cast throws ClassCastException if the listener is not a FragmentActivity; the
		// activity is kept for finding views and loading animations.
		mActivity = (FragmentActivity)listener;

		// The panel must already be in the activity's content view when this runs; otherwise the
		// lookup returns null and the next line fails.
		mFloatMenuView = mActivity.findViewById(R.id.float_menu_view);
		mVRToggle = (ToggleButton)mFloatMenuView.findViewById(R.id.float_menu_vr_switcher);
		mVRToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mListener != null)
					mListener.onMenuVRModelEnable(isChecked);
			}
		});
		
		mUpDownToggle = (ToggleButton)mFloatMenuView.findViewById(R.id.float_menu_upsidedown_switcher);
		mUpDownToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mListener != null)
					mListener.onMenuUpsideDown(isChecked);
			}
		});
		
		mFloatMenuView.findViewById(R.id.float_menu_delete_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onMenuDelete();
			}
		});
		
		mFloatMenuView.findViewById(R.id.float_menu_close_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The panel is hidden before the listener hears of the close, so onMenuClosed
				// already sees it gone.
				close();

				if (mListener != null)
					mListener.onMenuClosed();
			}
		});
		
		mFloatMenuView.findViewById(R.id.float_menu_snapshot_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onMenuSnapshot();
			}
		});
		
	}
	
	/**
	 * Only ever turns the VR toggle on; false leaves it as is. If the toggle was off, setChecked
	 * also fires its change listener and so calls onMenuVRModelEnable(true).
	 */
	public void initialVROpen(boolean isOpen){
		if (isOpen == true)
			mVRToggle.setChecked(true);
	}
	
	public boolean isShown(){
		return mFloatMenuView.isShown();
	}
	
	public void show() {
		if (mFloatMenuView.isShown() == false){
			// isShown also needs every ancestor to be visible, so a panel inside a hidden parent
			// counts as not shown and is animated in again.
			Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.up_in);
			mFloatMenuView.setAnimation(anim);
			mFloatMenuView.setVisibility(View.VISIBLE);
		}
	}

	public void close() {
		if (mFloatMenuView.isShown() == true){
			Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.up_out);
			mFloatMenuView.setAnimation(anim);
			mFloatMenuView.setVisibility(View.GONE);

		}
	}
	
	/**
	 * Returns null while the panel is hidden, so callers must check the result before using it.
	 */
	public View getViewById(int viewId){
		if (mFloatMenuView.isShown())
			return mFloatMenuView.findViewById(viewId);
		else 
			return null;
	}
	
	public interface OnFloatMenuListener{
		public void onMenuVRModelEnable(boolean isEnable);
		public void onMenuUpsideDown(boolean isUpsideDown);
		public void onMenuClosed();
		public void onMenuDelete();
		public void onMenuSnapshot();
	}
}
