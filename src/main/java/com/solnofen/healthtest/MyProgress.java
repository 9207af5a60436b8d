/*
 * Custom View that draws a grey base ring, an arc for progress/max in textColor and the progress
 * number in the centre. Every setter stores its value and calls invalidate to trigger a repaint.
 * No value is clamped.
 */
package com.solnofen.healthtest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solnofen.R;

/**
 * 圆环进度：灰色底环上按 progress/max 画出进度弧，中间显示分数
 */
public class MyProgress extends View {

	private int max = 100;
	private int progress = 0;
	private float textSize = 40f;
	private int textColor = Color.BLACK;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public MyProgress(Context context) {
		super(context);
	}

	public MyProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
		invalidate();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke width scales with height; for example, a view 120px high gets a 10px ring.
		float roundWidth = getHeight() / 12f;
		// The radius is reduced by the full stroke width so that the stroke, centred on the
		// circle, stays inside the view. For example, 120x120 gives 60 - 10 = 50.
		float radius = Math.min(getWidth(), getHeight()) / 2f - roundWidth;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// 底环
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(getResources().getColor(R.color.gray_e4));
		canvas.drawCircle(cx, cy, radius, paint);
		// 进度弧，从顶部顺时针
		paint.setColor(textColor);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// Skipped when max is 0 or negative, which avoids a division by zero. For example,
		// progress 30 of max 100 sweeps 360 * 30 / 100 = 108 degrees.
		if (max > 0) canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
		// 分数
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so subtracting half of ascent plus descent moves the baseline down
		// and centres the glyphs vertically on cy.
		canvas.drawText(String.valueOf(progress), cx, cy - (fm.ascent + fm.descent) / 2, paint);
	}
}
