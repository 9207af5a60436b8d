/*
 * A ListView with a pull-down refresh header and a load-more footer, both built in the
 * constructor. The header is a LinearLayout wrapping mHeaderContainer; dragging changes that
 * container's layout height, and resetHeaderHeight animates it back. onTouchEvent drives the
 * header and notes upward drags. checkLoadMore, run on release and on every scroll change, starts
 * a load once the footer row is visible. mRefreshing and mLoading keep a new refresh or load from
 * starting until stopRefresh or stopLoadMore. Refresh and load-more requests go to one
 * IXListViewListener.
 */
package com.solnofen.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnofen.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 自带的刷新头部是列表第 0 行，所以调用方的 position 要减一；
 * 加载更多的底部只在 setPullLoadEnable(true) 时显示，点它或者往上滑到它都会加载。
 */
public class XListView extends ListView {

	/**
	 * Example: a 90 px downward move grows the header by 50 px.
	 */
	private static final float PULL_RATIO = 1.8f;// 手指移动距离 : 头部拉开的高度
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;// 松手就刷新
	private static final int STATE_LOADING = 2;

	private IXListViewListener mListener;
	private ValueAnimator mHeaderAnimator;// 头部收回的动画
	private final int mTouchSlop;
	/**
	 * -1 marks "no gesture yet", so the first event seen sets the start point even when DOWN never
	 * arrived here.
	 */
	private float mLastY = -1;
	private float mDownY;
	/**
	 * Cleared on each DOWN, so only a gesture that moved up more than the touch slop can trigger
	 * load more.
	 */
	private boolean mPulledUp;// 这次手势往上推过，滑到底部就加载更多

	// 头部：mHeaderContainer 的高度就是拉开的高度
	private final View mHeaderContainer;
	private final View mHeaderContent;
	private final ImageView mArrow;
	private final ProgressBar mHeaderProgress;
	private final TextView mHeaderHint;
	private final TextView mHeaderTime;
	private final int mHeaderHeight;// 超过这个高度松手就刷新，刷新时停在这个高度
	private boolean mEnablePullRefresh = true;
	private boolean mRefreshing;

	// 底部
	private final View mFooterView;
	private final View mFooterContent;
	private final ProgressBar mFooterProgress;
	private final TextView mFooterHint;
	private boolean mEnablePullLoad;
	private boolean mLoading;
	private boolean mFooterAdded;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);

		LinearLayout header = new LinearLayout(context);
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, header, false);
		// The container starts at height 0, so the header row takes no space until pulled.
		header.addView(mHeaderContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		// Taken from the inflated content's layout height. It is both the release threshold and
		// the height held while refreshing.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		// Added as non-selectable; because it is row 0, adapter positions passed to item callbacks
		// are one higher.
		addHeaderView(header, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer content stays hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 同一个列表会换几次 adapter，底部只加一次
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE hides the header's content, but a pull still resizes the container.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		// While a load is running, the footer keeps its loading look when re-enabled.
		if (enable && !mLoading) {
			setFooterState(STATE_NORMAL);
		}
	}

	/** 刷新完成，头部收回 */
	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/** 加载更多完成 */
	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/** 头部“上次更新时间” */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = mDownY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = mDownY = ev.getRawY();
				mPulledUp = false;
				if (mHeaderAnimator != null) {
					// Catching the header during its collapse animation stops that animation, so
					// the finger takes over from the current height.
					mHeaderAnimator.cancel();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				if (mDownY - mLastY > mTouchSlop) {
					mPulledUp = true;
				}
				int height = getHeaderHeight();
				// The header grows when row 0 is showing and the finger moves down. It shrinks on
				// an up move only while it is still open (height > 0).
				if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
					setHeaderHeight(height + (int) (dy / PULL_RATIO));
					if (!mRefreshing) {
						setHeaderState(getHeaderHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
					}
					// Keeps the list pinned to its top while the header height changes.
					setSelection(0);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:// 松手
				mLastY = -1;
				if (mEnablePullRefresh && getFirstVisiblePosition() == 0) {
					// Only a release past mHeaderHeight starts a refresh, and only when none is
					// running.
					if (!mRefreshing && getHeaderHeight() > mHeaderHeight) {
						mRefreshing = true;
						setHeaderState(STATE_LOADING);
						if (mListener != null) {
							mListener.onRefresh();
						}
					}
					// Runs even when no refresh starts, so a short pull collapses back to 0.
					resetHeaderHeight();
				}
				checkLoadMore();
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		checkLoadMore();
	}

	/** 往上滑（含松手后的惯性）到露出底部时加载更多 */
	private void checkLoadMore() {
		// getCount() includes header and footer, so this fires when the footer row is visible. The
		// flag is cleared first so one gesture loads at most once.
		if (mPulledUp && getAdapter() != null && getLastVisiblePosition() == getCount() - 1) {
			mPulledUp = false;
			startLoadMore();
		}
	}

	private void startLoadMore() {
		// Also reached by tapping the footer. Loading is refused while disabled, while already
		// loading, or during a refresh.
		if (mEnablePullLoad && !mLoading && !mRefreshing) {
			mLoading = true;
			setFooterState(STATE_LOADING);
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	private int getHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// Negative heights from an upward drag are floored at 0.
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}

	/** 头部收回：刷新中停在刷新区的高度，否则收起 */
	private void resetHeaderHeight() {
		int height = getHeaderHeight();
		// Example: with mHeaderHeight 100, a released height of 150 animates to 100 while
		// refreshing, or to 0 otherwise. A height of 60 while refreshing stays at 60.
		int target = mRefreshing ? Math.min(height, mHeaderHeight) : 0;
		if (height != target) {
			mHeaderAnimator = ValueAnimator.ofInt(height, target).setDuration(300);
			mHeaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					setHeaderHeight((Integer) animation.getAnimatedValue());
				}
			});
			mHeaderAnimator.start();
		}
	}

	private void setHeaderState(int state) {
		mArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		// The arrow turns 180° in the ready state and is hidden while loading.
		mArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mHeaderHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
				: state == STATE_LOADING ? R.string.xlistview_header_hint_loading : R.string.xlistview_header_hint_normal);
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		// The footer shows either the spinner or the hint text, never both.
		mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
