/*
 * Detects when a HorizontalScrollView has come to rest by polling scrollX every CHECK_DELAY ms.
 * Scrolling counts as stopped when two checks in a row read the same X. It then reports which
 * edge, if any, it stopped at, followed by onScrollStoped.
 */
package com.solnofen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动条：调用方在手指抬起时调 startScrollerTask()，等滚动停下来后
 * 报告停在左边、右边还是中间，再报 onScrollStoped()。
 */
public class ScrollViewCustom extends HorizontalScrollView {

	private static final int CHECK_DELAY = 100;// 每隔这么久看一次是否还在滚

	private OnScrollStopListner mListener;
	private int mLastX;

	private final Runnable mScrollerTask = new Runnable() {
		@Override
		public void run() {
			int x = getScrollX();
			// Moving since the last check, so record X and check again later. This repeats until X
			// holds still for one interval.
			if (x != mLastX) {// 还在滚
				mLastX = x;
				postDelayed(this, CHECK_DELAY);
				return;
			}
			// With no listener the polling simply ends without a report.
			if (mListener == null) {
				return;
			}
			// The left edge is tested first, so content too narrow to scroll reports the left
			// edge.
			if (!canScrollHorizontally(-1)) {
				mListener.onScrollToLeftEdge();
			} else if (!canScrollHorizontally(1)) {
				mListener.onScrollToRightEdge();
			} else {
				mListener.onScrollToMiddle();
			}
			mListener.onScrollStoped();
		}
	};

	public ScrollViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startScrollerTask() {
		// Removing any pending check first means repeated calls keep only one poller running.
		removeCallbacks(mScrollerTask);
		mLastX = getScrollX();
		postDelayed(mScrollerTask, CHECK_DELAY);
	}

	public void setOnScrollStopListner(OnScrollStopListner listener) {
		mListener = listener;
	}

	public interface OnScrollStopListner {
		void onScrollToRightEdge();

		void onScrollToMiddle();

		void onScrollToLeftEdge();

		void onScrollStoped();
	}
}
