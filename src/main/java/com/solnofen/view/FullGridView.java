/*
 * A GridView measured with an effectively unlimited AT_MOST height, so it reports the height of
 * all its rows inside a scrolling parent.
 */
package com.solnofen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 量出全部行高度的 GridView，放在 ScrollView 里也能把所有格子显示出来。
 */
public class FullGridView extends GridView {

	public FullGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the size in the low 30 bits, so MAX_VALUE >> 2 is the largest size
		// that fits. AT_MOST makes the grid measure every row.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
