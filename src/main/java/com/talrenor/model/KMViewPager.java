/*
 * A ViewPager whose swipe paging can be switched off; while off, it neither intercepts nor handles
 * touches, so they pass to its children and parents.
 */
package com.talrenor.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class KMViewPager extends ViewPager {
	/**
	 * Defaults to true; when false only touch paging stops, and page changes made in code still
	 * work.
	 */
	private boolean scrollble = true;

	public KMViewPager(Context context) {
		super(context);
	}

	public KMViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public boolean isScrollble() {
		return scrollble;
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Blocking both this and onInterceptTouchEvent stops swipes whether the gesture lands on a
		// child or on the pager itself.
		if(!scrollble)
			return false;
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(!scrollble)
			return false;
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 设置是否可滚动
	 * @param scrollble true为允许滚动
	 */
	public void setScrollble(boolean scrollble) {
		this.scrollble = scrollble;
	}
}
