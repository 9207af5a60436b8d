/*
 * Subclasses ScrollView so that every change in scroll position is passed to one optional
 * listener. Setting a new listener replaces the old one, and a null listener turns reporting off.
 */
package com.solnofen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 每次滚动都把 scrollY 报给 OnScrollListener 的 ScrollView。
 */
public class MyScrollView extends ScrollView {

	private OnScrollListener mListener;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// super runs first, so the view has finished its own scroll handling before the listener
		// receives t, the new vertical offset in pixels.
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null) {
			mListener.onScroll(t);
		}
	}

	public interface OnScrollListener {
		void onScroll(int scrollY);
	}
}
