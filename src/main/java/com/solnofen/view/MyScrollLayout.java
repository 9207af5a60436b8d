/*
 * Horizontal pager that lays its children side by side, each the size of this view. Touch drags
 * the pages, and an animation of scrollX snaps to a page. onInterceptTouchEvent takes over
 * horizontal drags past the touch slop, and any touch while a snap is running. onTouchEvent
 * scrolls and, on release, picks a page by velocity or by nearest page. mCurScreen changes only in
 * snapToScreen, which also notifies the listener.
 */
package com.solnofen.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 横向分页容器：每个子控件占满一屏，左右滑动翻页，翻到新的一页时回调 OnViewChange。
 */
public class MyScrollLayout extends ViewGroup {

	private static final int SNAP_VELOCITY = 600;// 快速滑动翻页的速度，像素/秒

	private ObjectAnimator mAnimator;// 翻页动画
	private final int mTouchSlop;
	private VelocityTracker mVelocityTracker;
	private OnViewChangeListener mListener;
	/**
	 * onSizeChanged uses this index to keep the scroll aligned to the current page.
	 */
	private int mCurScreen;
	private float mDownX, mLastX;

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child is forced to exactly this view's measured size.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i starts at x = i * width, so with width 1080 child 2 spans 2160 to 3240.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// After a size change the view jumps, without animation, to the current page at the new
		// width.
		scrollTo(mCurScreen * w, 0);
	}

	/** 滚到第 whichScreen 页 */
	public void snapToScreen(int whichScreen) {
		// Clamps the page index; with 3 children, 5 becomes 2 and -1 becomes 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// Animates the "scrollX" property over 400 ms.
			mAnimator = ObjectAnimator.ofInt(this, "scrollX", getScrollX(), whichScreen * getWidth());
			mAnimator.setDuration(400).start();
		}
		// The listener fires when the page changes, right away, not when the animation ends.
		if (whichScreen != mCurScreen) {
			mCurScreen = whichScreen;
			if (mListener != null) {
				mListener.OnViewChange(whichScreen);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// mLastX is set here too, because after an intercepted drag onTouchEvent may first
				// see a MOVE and needs a starting point.
				mDownX = mLastX = ev.getX();
				// A touch during a snap is taken so that onTouchEvent can cancel the animation.
				return mAnimator != null && mAnimator.isRunning();
			case MotionEvent.ACTION_MOVE:
				// Only horizontal distance from the down point counts, so mostly vertical moves
				// stay with the children.
				return Math.abs(ev.getX() - mDownX) > mTouchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mAnimator != null) {
					mAnimator.cancel();
				}
				mLastX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				// Scrolling is limited to the range from 0 to the left edge of the last page.
				int max = Math.max(0, (getChildCount() - 1) * getWidth());
				// Moving the finger left scrolls right; mLastX 500 and x 470 add 30 to scrollX.
				scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (mLastX - x))), 0);
				mLastX = x;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Velocity is in pixels per second. A positive value means the finger moves right,
				// so the previous page is chosen.
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				if (velocity > SNAP_VELOCITY) {
					snapToScreen(mCurScreen - 1);
				} else if (velocity < -SNAP_VELOCITY) {
					snapToScreen(mCurScreen + 1);
				} else if (getWidth() > 0) {
					// Picks the nearest page: with width 1080, scrollX 600 gives (600 + 540) /
					// 1080 = 1, and scrollX 500 gives 0.
					snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
				}
				// The tracker is released after every gesture and obtained again on the next
				// event.
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				break;
		}
		// Every event is consumed, so the rest of the gesture keeps coming here.
		return true;
	}

	public interface OnViewChangeListener {
		void OnViewChange(int viewIndex);
	}
}
