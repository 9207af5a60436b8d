/*
 * A vertical LinearLayout holds a scrollable child between a header bar and a footer bar, which it
 * builds itself in onFinishInflate. The bars sit outside the visible area until a drag scrolls the
 * whole layout to reveal one of them. onInterceptTouchEvent takes over a drag only when the child
 * is already at the matching edge. onTouchEvent then moves the layout and updates the bar text
 * through setState. On release, startRefresh either calls a listener and keeps the bar showing, or
 * scrollBack animates the layout to 0. While a refresh runs, mRefreshing blocks new pulls until
 * the caller calls one of the completion methods.
 */
package com.solnofen.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnofen.R;

/**
 * 包住一个可滚动的子控件（ListView、ScrollView 等）：子控件在顶部时往下拉、在底部时往上拉，
 * 超过一个刷新条的高度松手就回调 onHeaderRefresh / onFooterRefresh，
 * 调用方取完数据后调 onHeaderRefreshComplete / onFooterRefreshComplete 收回。
 * 刷新条在代码里生成：头部在子控件上方、底部在下方，平时都在可见区外，靠 scrollTo 拉出来。
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * Example: a finger moving 100 px changes scrollY by 50 px.
	 */
	private static final float PULL_RATIO = 0.5f;// 拉开距离 : 手指移动距离
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private OnHeaderRefreshListener mHeaderListener;
	private OnFooterRefreshListener mFooterListener;
	private final int mTouchSlop;
	/**
	 * This is 60 dp in pixels; at density 2 it is 120 px. It is both the distance that arms a
	 * refresh and the scroll offset held while refreshing.
	 */
	private final int mBarHeight;
	private TextView mHeaderText, mFooterText;
	private ProgressBar mHeaderProgress, mFooterProgress;
	private String mLastUpdated;
	/**
	 * Raw screen Y of the last handled event. Raw coordinates are used because this view scrolls
	 * itself, which would shift view-relative Y during the drag.
	 */
	private float mLastY;
	/**
	 * The direction is fixed once per gesture, so a drag that reverses cannot reveal the other
	 * bar. It is cleared on UP and CANCEL.
	 */
	private int mPull = PULL_NONE;
	private boolean mRefreshing;
	private boolean mLock;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBarHeight = (int) (60 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 头部上边距、底部下边距都是负的刷新条高度：不占子控件的空间，刚好排在可见区外
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight);
		lp.topMargin = -mBarHeight;
		LinearLayout header = makeBar();
		mHeaderProgress = (ProgressBar) header.getChildAt(0);
		mHeaderText = (TextView) header.getChildAt(1);
		addView(header, 0, lp);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight);
		lp.bottomMargin = -mBarHeight;
		LinearLayout footer = makeBar();
		mFooterProgress = (ProgressBar) footer.getChildAt(0);
		mFooterText = (TextView) footer.getChildAt(1);
		addView(footer, lp);
		// Fills both bars with their "pull" texts and hides the spinners before any drag happens.
		setState(PULL_DOWN, false);
		setState(PULL_UP, false);
	}

	private LinearLayout makeBar() {
		LinearLayout bar = new LinearLayout(getContext());
		bar.setGravity(Gravity.CENTER);
		ProgressBar progress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(View.GONE);
		bar.addView(progress);
		TextView text = new TextView(getContext());
		text.setGravity(Gravity.CENTER);
		// Left padding of one sixth of the bar height puts a gap between the spinner and the text.
		text.setPadding(mBarHeight / 6, 0, 0, 0);
		bar.addView(text);
		return bar;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mHeaderListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mFooterListener = listener;
	}

	/** true 时不能拉 */
	public void setLock(boolean lock) {
		mLock = lock;
	}

	/** 头部刷新完成，lastUpdated 显示为上次更新时间 */
	public void onHeaderRefreshComplete(String lastUpdated) {
		mLastUpdated = lastUpdated;
		complete();
	}

	public void onFooterRefreshComplete() {
		complete();
	}

	/**
	 * Resets both bars, whichever one refreshed, and animates scrollY back to 0. The header text
	 * picks up any new mLastUpdated here.
	 */
	private void complete() {
		mRefreshing = false;
		setState(PULL_DOWN, false);
		setState(PULL_UP, false);
		scrollBack(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = e.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = e.getRawY() - mLastY;
				if (Math.abs(dy) > mTouchSlop && canPull(dy)) {
					mLastY = e.getRawY();
					mPull = dy > 0 ? PULL_DOWN : PULL_UP;
					return true;
				}
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = e.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = e.getRawY() - mLastY;
				if (mPull == PULL_NONE) {// 子控件没接 DOWN，直接到这里
					if (Math.abs(dy) <= mTouchSlop || !canPull(dy)) {
						break;
					}
					mPull = dy > 0 ? PULL_DOWN : PULL_UP;
				}
				mLastY = e.getRawY();
				// Example: scrollY -40 and dy +30 give y = -40 - 15 = -55, so 15 more px of header
				// show.
				int y = getScrollY() - (int) (dy * PULL_RATIO);
				// 往下拉只露头部（scrollY <= 0），往上拉只露底部（scrollY >= 0）
				y = mPull == PULL_DOWN ? Math.min(0, y) : Math.max(0, y);
				scrollTo(0, y);
				// Example with a 120 px bar: at y = -130 the header says release to refresh; back
				// at -100 it says pull again.
				setState(mPull, Math.abs(y) >= mBarHeight);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// On release, a bar pulled fully open starts a refresh. Anything short of that, or
				// a tap with no pull, animates back to 0.
				if (mPull != PULL_NONE && Math.abs(getScrollY()) >= mBarHeight) {
					startRefresh(mPull == PULL_DOWN);
				} else {
					scrollBack(0);
				}
				mPull = PULL_NONE;
				break;
		}
		// Always consuming keeps the rest of the gesture coming here, including when no child took
		// the DOWN.
		return true;
	}

	/** 松手时拉过了刷新条：停在刷新条露出的位置，回调监听 */
	private void startRefresh(boolean header) {
		// With no listener for that side there is nothing to refresh, so the bar only springs back
		// and mRefreshing stays false.
		if (header ? mHeaderListener == null : mFooterListener == null) {
			scrollBack(0);
			return;
		}
		mRefreshing = true;
		(header ? mHeaderProgress : mFooterProgress).setVisibility(View.VISIBLE);
		if (header) {
			mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
			// Stopping at exactly the bar height keeps the whole header visible while the caller
			// loads. Any extra pull distance is animated away.
			scrollBack(-mBarHeight);
			mHeaderListener.onHeaderRefresh(this);
		} else {
			mFooterText.setText(R.string.xlistview_header_hint_loading);
			scrollBack(mBarHeight);
			mFooterListener.onFooterRefresh(this);
		}
	}

	/** 子控件已经到顶（往下拉）或到底（往上拉）才能拉；没有子控件也能拉 */
	private boolean canPull(float dy) {
		if (mLock || mRefreshing) {
			return false;
		}
		// Children are header (0), content (1) and footer (last). With only the two bars there is
		// no content, so pulling is always allowed.
		View content = getChildCount() > 2 ? getChildAt(1) : null;
		// Pulling down (dy > 0) asks whether the content can still scroll up (-1); pulling up asks
		// whether it can scroll down (1).
		return content == null || !content.canScrollVertically(dy > 0 ? -1 : 1);
	}

	private void scrollBack(int y) {
		// Animates the scrollY property from its current value to y over 250 ms.
		ObjectAnimator.ofInt(this, "scrollY", getScrollY(), y).setDuration(250).start();
	}

	/** 拉动中的提示：ready 为 true 表示松手就刷新 */
	private void setState(int pull, boolean ready) {
		if (pull == PULL_DOWN) {
			mHeaderProgress.setVisibility(View.GONE);
			String text = getResources().getString(ready ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label);
			if (mLastUpdated != null) {
				// The last update time goes on a second line only after onHeaderRefreshComplete
				// has supplied a non-null value.
				text += "\n" + getResources().getString(R.string.xlistview_header_last_time) + mLastUpdated;
			}
			mHeaderText.setText(text);
		} else {
			mFooterProgress.setVisibility(View.GONE);
			mFooterText.setText(ready ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
		}
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
