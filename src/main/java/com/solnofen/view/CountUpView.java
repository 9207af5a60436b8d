/*
 * A TextView that animates from 0 to a number over one second, rewriting its text on every frame.
 */
package com.solnofen.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 数字从 0 滚到目标值的 TextView，显示为前缀加两位小数，如“￥12.50”。
 */
public class CountUpView extends TextView {

	private ValueAnimator mAnimator;

	public CountUpView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showNumberWithAnimation(final String prefix, float number) {
		// Stops a running animation so two animators do not write the text alternately.
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(0, number);
		mAnimator.setDuration(1000);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Locale.US keeps the decimal separator a dot, so prefix "￥" and value 12.5 give
				// "￥12.50". A negative number counts down from 0.
				setText(prefix + String.format(Locale.US, "%.2f", (Float) animation.getAnimatedValue()));
			}
		});
		mAnimator.start();
	}
}
