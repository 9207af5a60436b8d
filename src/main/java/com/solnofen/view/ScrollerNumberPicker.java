/*
 * A wheel picker that draws its string list as rows centred on mOffset, with the selected row
 * between two lines. Dragging moves mOffset through moveTo, which clamps it, recomputes the
 * selection and calls selecting. Releasing starts scrollToIndex, which uses the fling velocity to
 * pick a row and animates onto it with moveTo, then calls endSelect. setData and setDefault cancel
 * any running animation and jump straight to a row without callbacks.
 */
package com.solnofen.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.solnofen.R;

import java.util.ArrayList;

/**
 * 滚轮选择器：上下滑动（可甩动）选 setData 给的文字，中间一行是选中项。
 * 滚动中选中项变了回调 selecting，停稳后回调 endSelect（id 是选中项在列表里的下标）。
 */
public class ScrollerNumberPicker extends View {

	private ArrayList<String> mData = new ArrayList<String>();
	private int mSelected;
	private float mOffset;// 滚动位置：第 i 项在正中时为 i × 行高
	private final int mUnitHeight;
	private final int mItemNumber;// 显示几行
	private final int mNormalColor, mSelectedColor, mLineColor;
	private final float mNormalSize, mSelectedSize;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ValueAnimator mAnimator;// 松手后滚到某一行的动画
	private VelocityTracker mVelocityTracker;
	private float mLastY;
	private OnSelectListener mListener;

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		float sp = getResources().getDisplayMetrics().scaledDensity;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker);
		mNormalColor = a.getColor(R.styleable.NumberPicker_normalTextColor, 0xff999999);
		mNormalSize = a.getDimension(R.styleable.NumberPicker_normalTextSize, 14 * sp);
		mSelectedColor = a.getColor(R.styleable.NumberPicker_selecredTextColor, 0xff333333);
		mSelectedSize = a.getDimension(R.styleable.NumberPicker_selecredTextSize, 18 * sp);
		mUnitHeight = a.getDimensionPixelSize(R.styleable.NumberPicker_unitHight, (int) (40 * density));
		mItemNumber = a.getInt(R.styleable.NumberPicker_itemNumber, 5);
		mLineColor = a.getColor(R.styleable.NumberPicker_lineColor, 0xffff598e);
		a.recycle();
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(ArrayList<String> data) {
		mData = data != null ? data : new ArrayList<String>();
		stopAnimation();
		// Keeps the old selection when the new list is long enough, otherwise clamps it. An empty
		// list gives 0.
		mSelected = Math.max(0, Math.min(mSelected, mData.size() - 1));
		mOffset = mSelected * mUnitHeight;
		invalidate();
	}

	/** 直接选中第 index 项（不回调） */
	public void setDefault(int index) {
		if (index < 0 || index >= mData.size()) {
			return;
		}
		stopAnimation();
		mSelected = index;
		mOffset = index * mUnitHeight;
		invalidate();
	}

	public void setOnSelectListener(OnSelectListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height defaults to mItemNumber rows (5 × 40 dp unless set in XML) and is limited by the
		// parent's spec.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(mUnitHeight * mItemNumber, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		for (int i = 0; i < mData.size(); i++) {
			float y = centerY + i * mUnitHeight - mOffset;// 第 i 行的中线
			// Rows more than one row height outside the view are skipped; partly visible ones are
			// still drawn.
			if (y < -mUnitHeight || y > getHeight() + mUnitHeight) {
				continue;
			}
			boolean selected = i == mSelected;
			mPaint.setColor(selected ? mSelectedColor : mNormalColor);
			mPaint.setTextSize(selected ? mSelectedSize : mNormalSize);
			// ascent is negative, so subtracting (descent + ascent)/2 moves the baseline so the
			// text's vertical middle sits on y.
			canvas.drawText(mData.get(i), centerX, y - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
		}
		// 选中行上下两条线
		mPaint.setColor(mLineColor);
		canvas.drawLine(0, centerY - mUnitHeight / 2f, getWidth(), centerY - mUnitHeight / 2f, mPaint);
		canvas.drawLine(0, centerY + mUnitHeight / 2f, getWidth(), centerY + mUnitHeight / 2f, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no data there is nothing to select. Returning false lets the touch go elsewhere and
		// avoids a negative clamp range in moveTo.
		if (mData.isEmpty()) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				stopAnimation();
				mLastY = event.getY();
				// Stops parents such as a ScrollView from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// Moving the finger up increases the offset, which moves toward later rows.
				moveTo(mOffset + mLastY - event.getY());
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getYVelocity();
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				// 甩动时按速度再滚约 0.3 秒的路程，停在最近的一行
				scrollToIndex(Math.round((mOffset - velocity * 0.3f) / mUnitHeight));
				break;
		}
		return true;
	}

	/** 滚到 offset，选中项跟着最靠近中间的一行变 */
	private void moveTo(float offset) {
		// Clamped to the first and last row, so the selected index is always a valid list index.
		mOffset = Math.max(0, Math.min(offset, (mData.size() - 1) * mUnitHeight));
		int index = Math.round(mOffset / mUnitHeight);
		if (index != mSelected) {
			mSelected = index;
			if (mListener != null) {
				// Fires once per change of centred row, during drags and during the settle
				// animation.
				mListener.selecting(this, index, mData.get(index));
			}
		}
		invalidate();
	}

	/** 动画滚到第 index 行，停稳后回调 endSelect */
	private void scrollToIndex(int index) {
		index = Math.max(0, Math.min(index, mData.size() - 1));
		float target = index * mUnitHeight;
		mAnimator = ValueAnimator.ofFloat(mOffset, target);
		// About one millisecond per pixel plus 150 ms, capped at 600. Example: 200 px takes 350
		// ms.
		mAnimator.setDuration(Math.min(600, 150 + (int) Math.abs(target - mOffset)));
		mAnimator.setInterpolator(new DecelerateInterpolator());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				moveTo((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean canceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				// cancel() also leads to onAnimationEnd, so this flag stops a cancelled settle
				// from reporting endSelect.
				canceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!canceled && mListener != null) {
					mListener.endSelect(ScrollerNumberPicker.this, mSelected, mData.get(mSelected));
				}
			}
		});
		mAnimator.start();
	}

	private void stopAnimation() {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
	}

	public interface OnSelectListener {
		void endSelect(ScrollerNumberPicker picker, int id, String text);

		void selecting(ScrollerNumberPicker picker, int id, String text);
	}
}
