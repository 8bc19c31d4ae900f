/*
 * An image switcher that cross-fades between images and turns its own touch stream into
 * press-down, press-up, move and slide callbacks on one listener. ACTION_DOWN records the start Y,
 * ACTION_MOVE reports drags more than 200 px upward while the finger is still down, and ACTION_UP
 * reports either a slide or a plain release. Move and slide reports need setSlideSupport(true);
 * without it every release is a press-up.
 */
package com.talrenor.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

public class CustomButton extends ImageSwitcher implements View.OnTouchListener{
	/**
	 * Y of the last ACTION_DOWN; screen Y grows downward, so startY minus a later Y is the upward
	 * distance.
	 */
	private float startY;
	private boolean supportSlide;
	private Context mContext;
	private OnSliderButtonListener mListener;
	
	
	public CustomButton(Context context) {
		super(context);
		initSelf(context);
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSelf(context);
	}
	
	private void initSelf(Context context){
		mContext = context;
		setOnTouchListener(this);
		
	    // The factory supplies the two ImageViews that the switcher alternates between, each
	    // filling the switcher and scaled to fit centred.
	    setFactory(new ViewFactory() {  
	    	  
            @Override  
            public View makeView() {  
                ImageView i = new ImageView(context);  
                i.setScaleType(ImageView.ScaleType.FIT_CENTER);  
                i.setLayoutParams(new ImageSwitcher.LayoutParams(  
                        LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));  
                return i;  
            }  
        }); 

		setInAnimation(context, android.R.anim.fade_in);  
		setOutAnimation(context, android.R.anim.fade_out);
	}
	
	public void setSlideSupport(boolean supportSlide){
		this.supportSlide = supportSlide;
	}
	
	public void setOnSliderButtonListener(OnSliderButtonListener listener){
		mListener = listener;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float endY;
		switch (event.getAction()) {  
        case MotionEvent.ACTION_DOWN:  
        	if (mListener != null)
        		mListener.onPressDown();
        	// Recorded even without a listener, so later events always have a reference point.
        	startY = event.getY();
            break;  
          
        case MotionEvent.ACTION_UP:
        	endY = event.getY();
        	if (mListener == null){
        		break;
        	}
            // Example: down at y=600 and up at y=350 gives 250 > 200, a slide; up at y=450 gives
            // 150, a press-up. A slide replaces onPressUp, so the listener gets only one of the
            // two.
            if (startY - endY > 200 && supportSlide == true){
            	mListener.onSlide();
            } else {
            	mListener.onPressUp();
            }
            break;  
        case MotionEvent.ACTION_MOVE:
        	if (supportSlide == false || mListener == null){
        		break;
        	}
        	float moveY = event.getY();
        	// an upward drag of more than 200px counts as a slide
        	if (startY - moveY  > 200){
        		// Fires on every move event past the threshold, so one gesture can call onMove
        		// many times.
        		mListener.onMove();
        	}
            break;  
        }  
        // Consuming every event, ACTION_DOWN included, keeps the later move and up events coming
        // to this listener.
        return true;  
	}
	
	public interface OnSliderButtonListener{
		public void onSlide();
		public void onMove();
		public void onPressUp();
		public void onPressDown();
	}

	
}
