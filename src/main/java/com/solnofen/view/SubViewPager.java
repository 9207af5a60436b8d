/*
 * A ViewPager that tracks where each gesture started so it can do two things. Once a move is
 * clearly horizontal, it asks its parents not to intercept. An UP that stayed within the touch
 * slop in both directions counts as a tap and goes to the listener. Every event is still passed on
 * to the normal ViewPager handling.
 */
package com.solnofen.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 嵌在其他可滑动控件里的轮播 ViewPager：横向滑动时不让外层抢事件，
 * 点一下（没有滑动）回调 OnSingleTouchListener。
 */
public class SubViewPager extends ViewPager {

	private OnSingleTouchListener mListener;
	private final int mTouchSlop;
	private float mDownX, mDownY;

	public SubViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener listener) {
		mListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// These distances are measured from the last DOWN. On DOWN itself they are stale, but that
		// case does not use them.
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (dx > mTouchSlop && dx > dy && getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_UP:
				// The listener is called in addition to normal dispatch, so the pager still gets
				// the UP.
				if (mListener != null && dx < mTouchSlop && dy < mTouchSlop) {
					mListener.onSingleTouch(this);
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public interface OnSingleTouchListener {
		void onSingleTouch(View v);
	}
}
