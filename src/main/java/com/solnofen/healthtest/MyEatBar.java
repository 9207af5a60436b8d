/*
 * Draws a vertical column of hour labels 6 to 21 over a background bitmap and lets the user drag
 * three tag bitmaps, zao, zhong and wan, along it. mItemH, one nineteenth of the background
 * height, is the row pitch shared by drawing, hit-testing and the Y-to-hour conversion.
 * onTouchEvent picks a tag on press, moves it on drag while keeping zao above zhong above wan, and
 * on release reports the hour under each tag to OnEatListener; initTime maps hours back to
 * positions.
 */
package com.solnofen.healthtest;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solnofen.R;

public class MyEatBar extends View {

	private Bitmap eatBar, wanDraw, zhongDraw, zaoDraw;
	/**
	 * The *Y fields are the tops of the tag bitmaps in pixels; each *_curCount is an index into
	 * times, or -1 for none, and onDraw highlights the labels they point at while OnEat reports
	 * index + 6.
	 */
	private int wanY = 0, zhongY = 0, zaoY = 0, zhong_curCount=-1, zao_curCount=-1, wan_curCount=-1,
			dotRadius, hourTextSize, textColor, wanHeight, zhongHeight, zhongWidth, zaoHeight, barBgHeight, eatBarW,
			mItemH;
	/**
	 * Index i holds hour 6 + i, which the +6 in onTouchEvent and the -6 in initTime rely on.
	 */
	private int[] times = { 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21 };
	private float fontTotalHeight;

	public interface OnEatListener {
		void OnEat(int zao, int zhong, int wan);
	}

	private OnEatListener mOnEat;

	public MyEatBar(Context context) {
		super(context);
	}

	/**
	 * Only this constructor loads the bitmaps and sizes that measuring, drawing and touch handling
	 * read.
	 */
	public MyEatBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyEatBar);
		dotRadius = a.getLayoutDimension(R.styleable.MyEatBar_width, "layout_width");
		hourTextSize = a.getLayoutDimension(R.styleable.MyEatBar_height, "layout_height");
		textColor = a.getLayoutDimension(R.styleable.MyEatBar_timeColor, Color.BLACK);
		// The width and height attributes become the dot radius and the label text size, so each
		// must be an explicit dimension, not 0, match_parent or wrap_content.
		if (dotRadius == 0 || dotRadius == ViewGroup.LayoutParams.MATCH_PARENT || dotRadius == ViewGroup.LayoutParams.WRAP_CONTENT) {
			throw new RuntimeException(a.getPositionDescription() + ": You must supply a width attribute.");
		}
		if (hourTextSize == 0 || hourTextSize == ViewGroup.LayoutParams.MATCH_PARENT || hourTextSize == ViewGroup.LayoutParams.WRAP_CONTENT) {
			throw new RuntimeException(a.getPositionDescription() + ": You must supply a height attribute.");
		}
		a.recycle();
	}
	private void initViews(Context context) {
		context.getResources().getDisplayMetrics();
		eatBar = BitmapFactory.decodeResource(getResources(), R.drawable.eatbar_bg);

		wanDraw = BitmapFactory.decodeResource(getResources(), R.drawable.wan_tag);
		zhongDraw = BitmapFactory.decodeResource(getResources(), R.drawable.zhong_tag);
		zaoDraw = BitmapFactory.decodeResource(getResources(), R.drawable.zao_tag);

		barBgHeight = eatBar.getHeight();
		eatBarW = eatBar.getWidth();

		wanHeight = wanDraw.getHeight();
		zhongHeight = zhongDraw.getHeight();
		zhongWidth = zhongDraw.getWidth();
		zaoHeight = zhongDraw.getHeight();

		// Integer arithmetic: a 950 px background gives mItemH 50, and mItemH / 29 * 17 is 1 * 17
		// = 17, the in-row offset reused in onDraw and onTouchEvent.
		mItemH = barBgHeight / 19;
		zaoY = mItemH / 29 * 17 - wanHeight / 2;
		zhongY = mItemH + mItemH / 29 * 17 - zhongHeight / 2;
		wanY = mItemH * (times.length + 2) + mItemH / 29 * 17 - zaoHeight / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs: the height is the background's and the width is the
		// background's plus one zhong tag.
		int width = eatBarW + zhongWidth;
		int height = barBgHeight;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(wanDraw, eatBarW / 2 + 17, wanY, null);
		canvas.drawBitmap(zhongDraw, eatBarW / 2 + 17, zhongY, null);
		canvas.drawBitmap(zaoDraw, eatBarW / 2 + 17, zaoY, null);
		Paint text_Paint = new Paint();
		text_Paint.setTextAlign(Paint.Align.CENTER);
		text_Paint.setColor(Color.GRAY);
		text_Paint.setTextSize(hourTextSize);
		Paint.FontMetrics fontMetrics = text_Paint.getFontMetrics();
		fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
		float offY = fontTotalHeight / 2 - fontMetrics.bottom;
		// Centre of the hour column and its guide line.
		float columnX = (eatBarW+10) / 2 + offY;

		for (int i = 0; i < times.length; i++) {
			Paint circlePaint = new Paint();
			circlePaint.setColor(getResources().getColor(R.color.gray_e4));
			// Dot i is centred on label i, whose baseline is mItemH * (3 + i) minus the in-row
			// offset; subtracting offY lifts it from the baseline to the middle of the text.
			canvas.drawCircle(columnX, mItemH * 3 + mItemH * i - mItemH / 29 * 17 - offY, dotRadius, circlePaint);
		}
		Paint pLine = new Paint();
		pLine.setColor(getResources().getColor(R.color.gray_e4));
		canvas.drawRect(columnX-5, 0, columnX+5, barBgHeight, pLine);

		for (int i = 0; i < times.length; i++) {
			if (i == zhong_curCount || i == zao_curCount || i == wan_curCount) {
				Paint curPaint = new Paint();
				curPaint.setTextAlign(Paint.Align.CENTER);
				curPaint.setColor(getResources().getColor(R.color.test_text));
				curPaint.setTextSize(hourTextSize);
				canvas.drawText(times[i] + "", columnX, mItemH * 3 + mItemH * i - mItemH / 29 * 17, curPaint);
			} else {
				canvas.drawText(times[i] + "", columnX, mItemH * 3 + mItemH * i - mItemH / 29 * 17, text_Paint);
			}
		}

	}

	private boolean zhongClick = false, zaoClick = false, wanClick = false;
	private int last_y = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int yy = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// zhong's hit box runs from half a tag above its top to a full tag below it; if zao or
			// wan also covers the touch, that tag wins, so a tag pressed against zhong can still
			// be pulled away.
			if (zhongY + zhongHeight > yy && yy > zhongY - zhongHeight / 2) {
				if (zaoY + zaoHeight > yy && yy > zaoY - zaoHeight / 2) {
					zaoClick = true;
				} else if (wanY + wanHeight > yy && yy > wanY - wanHeight / 2) {
					wanClick = true;
				} else {
					zhongClick = true;
				}
				last_y = yy;
			} else if (zaoY + zaoHeight > yy && yy > zaoY - zaoHeight / 2) {
				last_y = yy;
				zaoClick = true;
			} else if (wanY + wanHeight > yy && yy > wanY - wanHeight / 2) {
				last_y = yy;
				wanClick = true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// zao stops following once its top is within a quarter tag of the top edge and the
			// finger is above where the press began; wan likewise once past the bottom with the
			// finger below it. ACTION_UP pulls them back inside.
			if (zaoY - zaoHeight / 4 < 0 && last_y > yy) {
				zaoClick = false;
			}
			if (wanY + wanHeight > barBgHeight && last_y < yy) {
				wanClick = false;
			}
			// Dragging zhong into wan or zao snaps it to that tag and hands the drag over, so the
			// neighbour is pushed along, unless the neighbour is already past its edge, in which
			// case zhong just stops.
			if (zhongClick) {
				if (zhongY < wanY) {
					zhongY = (int) event.getY() - zhongHeight / 2;
				} else if (wanY + wanHeight > barBgHeight) {
					if (zhongY <= wanY) {
						zhongY = (int) event.getY() - zhongHeight / 2;
					} else {
						zhongY = wanY;
						zhongClick = false;
					}
				} else {
					zhongY = wanY;
					zhongClick = false;
					wanClick = true;
				}

				if (zhongY > zaoY) {
					if (zhongClick) {
						zhongY = (int) event.getY() - zhongHeight / 2;
					}
				} else if (zaoY - zaoHeight / 4 < 0) {
					if (zhongY >= zaoY) {
						zhongY = (int) event.getY() - zhongHeight / 2;
					} else {
						zhongY = zaoY;
						zhongClick = false;
					}
				} else {
					zhongY = zaoY;
					zhongClick = false;
					zaoClick = true;
				}
				invalidate();
			} else if (wanClick) {
				// wan and zao likewise snap to zhong and pass the drag to it when they meet it.
				if (wanY >= zhongY) {
					wanY = (int) event.getY() - zaoHeight / 2;
				} else {
					wanY = zhongY;
					wanClick = false;
					zhongClick = true;
				}
				invalidate();
			} else if (zaoClick) {
				if (zhongY >= zaoY) {
					zaoY = (int) event.getY() - wanHeight / 2;
				} else {
					zaoY = zhongY;
					zaoClick = false;
					zhongClick = true;
				}
				invalidate();
			}

		// Index from a tag's top: with zaoY 200, mItemH 50, offset 17 and a 30 px font, (200 - 17
		// - 15) / 50 = 3, minus one gives index 2, hour 8. The division is integer, so Math.floor
		// changes nothing; fontTotalHeight comes from the last onDraw.
		zao_curCount = (int) Math
					.floor((zaoY - mItemH / 29 * 17 - (int) (fontTotalHeight / 2)) / mItemH) - 1;
		zhong_curCount = (int) Math
					.floor((zhongY - mItemH / 29 * 17 - (int) (fontTotalHeight / 2)) / mItemH) - 1;
		wan_curCount = (int) Math
					.floor((wanY - mItemH / 29 * 17 - (int) (fontTotalHeight / 2)) / mItemH) - 1;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (zaoY < 0) {
				zaoY = zaoHeight / 4;
				invalidate();
			}
			if (wanY > barBgHeight) {
				wanY = barBgHeight - wanHeight;
				invalidate();
			}
			zhongClick = false;
			wanClick = false;
			zaoClick = false;
			if (mOnEat != null) {
				// A tag never moved or initialised still has index -1 and is reported as hour 5.
				mOnEat.OnEat(zao_curCount + 6, zhong_curCount + 6, wan_curCount + 6);
			}
		}
		return true;
	}

	/**
	 * Hour 8 gives index 2 and a top of (2 + 2) * 50 = 200 with mItemH 50, which the conversion in
	 * onTouchEvent turns back into index 2. A 0 leaves that tag where it is.
	 */
	public void initTime(int zao, int zhong, int wan) {
		if (zao != 0) {
			zao_curCount = zao - 6;
			zaoY = (zao_curCount + 2) * mItemH;
		}
		if (zhong != 0) {
			zhong_curCount = zhong - 6;
			zhongY = (zhong_curCount + 2) * mItemH;
		}
		if (wan != 0) {
			wan_curCount = wan - 6;
			wanY = (wan_curCount + 2) * mItemH;
		}
		invalidate();
	}

	public void setOnEatListener(OnEatListener eatListener) {
		this.mOnEat = eatListener;
	}
}
