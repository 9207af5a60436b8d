/*
 * Horizontal scroll strip that shows a left or right shade, plus optional companion views, when
 * content extends past that edge. setParam stores the views and updates once, and after that every
 * layout pass and scroll updates again. Before setParam is called, updates do nothing.
 */
package com.solnofen.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * 横向滚动的栏目条：左边还有没露出的栏目时显示左阴影，右边还有时显示右阴影。
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	private View mContent;// 放栏目的那一行
	private ImageView mShadeLeft, mShadeRight;
	private View mLeftLayout, mRightLayout;// 随左、右阴影一起显示隐藏，可为 null
	private int mScreenWidth;

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param activity    所在界面
	 * @param screenWidth 屏幕宽度，本控件还没量出宽度时当作可见宽度
	 */
	public void setParam(Activity activity, int screenWidth, View content, ImageView shadeLeft, ImageView shadeRight,
			View leftLayout, View rightLayout) {
		mScreenWidth = screenWidth;
		mContent = content;
		mShadeLeft = shadeLeft;
		mShadeRight = shadeRight;
		mLeftLayout = leftLayout;
		mRightLayout = rightLayout;
		updateShades();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateShades();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateShades();
	}

	private void updateShades() {
		if (mContent == null) {
			return;
		}
		// Before the first layout the width is 0, so the given screen width stands in. For
		// example, scrollX 0, width 720 and content 1000 hide the left shade and show the right
		// one.
		int visibleWidth = getWidth() > 0 ? getWidth() : mScreenWidth;
		boolean left = getScrollX() > 0;
		// At scrollX 280 with width 720, 280 + 720 = 1000 is not less than 1000, so the right
		// shade hides.
		boolean right = getScrollX() + visibleWidth < mContent.getWidth();
		show(mShadeLeft, left);
		show(mLeftLayout, left);
		show(mShadeRight, right);
		show(mRightLayout, right);
	}

	/**
	 * Null views are skipped, which lets leftLayout and rightLayout be omitted. Hidden views use
	 * GONE, so they take no space.
	 */
	private static void show(View view, boolean visible) {
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
