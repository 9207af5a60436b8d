/*
 * An ImageView that draws up to two concentric border rings and clips the image to the circle left
 * inside them. Thickness and the two colours are read once from XML attributes. onDraw shrinks one
 * radius ring by ring before clipping.
 */
package com.solnofen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solnofen.R;

/**
 * 圆形头像：图片裁成圆，外面可以再画一圈 border_outside_color、一圈 border_inside_color，
 * 每圈宽 border_thickness（颜色不设就不画那一圈）。
 */
public class RoundImageView extends ImageView {

	private final int mBorderThickness;
	private final int mInsideColor;
	private final int mOutsideColor;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mClip = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		mBorderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		mInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		mOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mBorderThickness);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		// A colour of 0 counts as unset, so that ring is skipped. Example: a 100x80 view gives
		// radius 40; with thickness 4 and both colours, the outer ring covers 36–40, the inner
		// ring 32–36, and the image is clipped to 32.
		if (mOutsideColor != 0 && mBorderThickness > 0) {
			drawRing(canvas, cx, cy, radius, mOutsideColor);
			radius -= mBorderThickness;
		}
		if (mInsideColor != 0 && mBorderThickness > 0) {
			drawRing(canvas, cx, cy, radius, mInsideColor);
			radius -= mBorderThickness;
		}
		mClip.reset();
		// Math.max keeps the clip radius from going negative when the rings are thicker than the
		// view.
		mClip.addCircle(cx, cy, Math.max(0, radius), Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}

	private void drawRing(Canvas canvas, float cx, float cy, float outerRadius, int color) {
		mPaint.setColor(color);
		// A stroke is centred on its path, so drawing at outerRadius - thickness/2 puts the ring's
		// outer edge exactly on outerRadius.
		canvas.drawCircle(cx, cy, outerRadius - mBorderThickness / 2f, mPaint);
	}
}
