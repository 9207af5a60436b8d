/*
 * Vertical slider with two thumb bitmaps, seekGetUp near the top and seekSleep near the bottom,
 * over a column of 17 hour labels running 12 down to 1 and then 24 down to 20. Its height starts
 * as the screen height minus the status bar and can be replaced through setHeight; singleHeight,
 * the label pitch, follows from it. Dragging keeps the top thumb above the bottom one and updates
 * getUpI and sleepI, and on release the labels they index go to onSeekSlideListener; setTime goes
 * from labels back to thumb positions.
 */
package com.solnofen.healthtest;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.solnofen.R;

public class MySeekBar extends View {
	private String[] numbers = {"12", "11", "10", "9", "8", "7", "6", "5", "4", "3", "2", "1", "24", "23", "22", "21", "20"};
	/**
	 * getUpI and sleepI index numbers, with -1 meaning no label; getUpY and sleepY are the thumbs'
	 * tops in pixels.
	 */
	private int 	seekUpH, seekSleepH, orangeY, grayY, getUpI = -1, sleepI = -1, thisWidth, thisHeight, getUpY, sleepY, singleHeight;
	boolean sleepClick = false, getupClick = false;
	private Paint paint;
	private Bitmap seekGetUp, seekSleep;
	private String topPro = "", bottomPro = "";

	private onSeekSlideListener listener;
	public interface onSeekSlideListener {
		public void endSlide(String topProgress, String bottomProgress);
	}

	public MySeekBar(Context context) {
		super(context);
	}

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		seekGetUp = BitmapFactory.decodeResource(this.getResources(), R.drawable.seek_getup);
		seekSleep = BitmapFactory.decodeResource(this.getResources(), R.drawable.seek_sleep);
		seekUpH = seekGetUp.getHeight();
		seekSleepH = seekSleep.getHeight();
		thisWidth = seekGetUp.getWidth();

		// 获取手机状态栏高度
		final DisplayMetrics dm = context.getResources().getDisplayMetrics();
		final Resources resources = context.getResources();
		final int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		final int statusHeight = resources.getDimensionPixelSize(resourceId);
		thisHeight = dm.heightPixels - statusHeight;   //减去状态栏高度

		getUpY = 10;
		sleepY = thisHeight - seekSleepH-10;

		// Label pitch by integer division: 1800 px minus two 100 px thumbs gives 1600 / 17 = 94 px
		// per label.
		singleHeight = (thisHeight - seekGetUp.getHeight() - seekSleep.getHeight()) / numbers.length;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(thisWidth, thisHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(Color.parseColor("#75C0CB"));
		paint.setStyle(Paint.Style.FILL);
		// 画背景
		canvas.drawRect(thisWidth / 5, 0, thisWidth / 2 + thisWidth / 8, thisHeight, paint);

		orangeY = getUpY + seekGetUp.getHeight() / 2;
		grayY = sleepY + seekSleep.getHeight() / 2;
		paint.setColor(Color.parseColor("#C5C5C5"));
		canvas.drawRect(thisWidth / 5, grayY, thisWidth / 2 + thisWidth / 8, thisHeight, paint);
		paint.setColor(Color.parseColor("#F6BA7A"));
		canvas.drawRect(thisWidth / 5, 0, thisWidth / 2 + thisWidth / 8, orangeY, paint);

		canvas.drawBitmap(seekGetUp, 0, getUpY, null);
		canvas.drawBitmap(seekSleep, 0, sleepY, null);

		paint.setColor(Color.WHITE);
		for (int i = 0; i < numbers.length; i++) {
			if (i == getUpI || i == sleepI) {
				paint.setTextSize(28);
				// Label i's baseline is singleHeight * (i + 1) plus the thumb height minus 10;
				// labels a thumb indexes get larger text without the dash.
				canvas.drawText("   " + numbers[i], 35, singleHeight + seekGetUp.getHeight() - 10 + singleHeight * i, paint);
			} else {
				paint.setTextSize(22);
				canvas.drawText("— " + numbers[i], 35, singleHeight + seekGetUp.getHeight() - 10 + singleHeight * i, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int eventY = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The top thumb claims any press above its bottom edge unless the press also lies in
			// the bottom thumb's range, from half a thumb above its top to a full thumb below it.
			if (eventY < getUpY + seekGetUp.getHeight()) {
				if (eventY > sleepY - seekSleep.getHeight()/2 && eventY < sleepY + seekSleep.getHeight()) {
					sleepClick = true;
				} else {
					getupClick = true;
				}
			} else if (eventY > sleepY - seekSleep.getHeight()/2 && eventY < sleepY + seekSleep.getHeight()) {
				sleepClick = true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (getupClick) {
				// The top thumb follows the finger, held at 10 px from the top, until it comes
				// within one thumb height of the bottom thumb; it is then parked 10 px above that
				// and the drag passes to the bottom thumb.
				if (getUpY < sleepY - seekGetUp.getHeight()) {
					if (eventY < 10) {
						getUpY = 10;
					}else{
						getUpY = (int) event.getY() - seekGetUp.getHeight() / 2;
					}
				} else {
					getUpY = sleepY - seekGetUp.getHeight() - 10;
					getupClick = false;
					sleepClick = true;
				}
			} else if (sleepClick) {
				// The bottom thumb is held 10 px above the view's bottom and, on reaching the top
				// thumb, is parked 10 px below it and the drag ends.
				if (sleepY >= getUpY + seekGetUp.getHeight()) {
					if (eventY > thisHeight - seekSleepH - 10) {
						sleepY = thisHeight - seekSleepH - 10;
					} else {
						sleepY = (int) event.getY() - seekSleep.getHeight() / 2;
					}
				} else {
					sleepY = getUpY + seekGetUp.getHeight() + 10;
					sleepClick = false;
				}
			}

			// A thumb within 15 px of its end maps to -1. Otherwise the index uses orangeY and
			// grayY from the last onDraw: with orangeY 350, pitch 94 and thumb 100, (350 - 94 -
			// 100) / 94 = 1, plus one gives 2, label "10"; Math.ceil gets an integer and changes
			// nothing.
			if (getUpY < 15) {
				getUpI = -1;
			} else {
				getUpI = (int) Math.ceil((orangeY - singleHeight - seekGetUp.getHeight()) / singleHeight) + 1;
			}
			if (thisHeight - sleepY < 15) {
				sleepI = -1;
			} else {
				sleepI = (int) Math.ceil((grayY - singleHeight - seekGetUp.getHeight() + 10) / singleHeight) + 1;
			}

			invalidate();
		}else if(event.getAction() == MotionEvent.ACTION_UP){
            getupClick = false;
            sleepClick = false;
			if (sleepY < getUpY){
				sleepY = getUpY;
				invalidate();
			}
			// Indices outside numbers, including -1, are reported as "0".
			if (listener != null) {
				if (getUpI < 0 || getUpI >= numbers.length)
					topPro = "0";
				else
					topPro = numbers[getUpI];
				if (sleepI < 0 || sleepI >= numbers.length)
					bottomPro = "0";
				else
					bottomPro = numbers[sleepI];
				listener.endSlide(topPro, bottomPro);
			}
		}
		return true;
	}

	public void setOnSeekSlideListener(onSeekSlideListener listener){
		this.listener = listener;
	}

	/**
	 * 根据起床、睡觉时间设置滑块位置
	 */
	public void setTime(String upTime, String sleepTime) {
		// Both strings must be non-empty; a string matching no label leaves that index as it was.
		if (!TextUtils.isEmpty(upTime) && !TextUtils.isEmpty(sleepTime)) {
			for (int i = 0; i < numbers.length; i++) {
				if (numbers[i].equals(upTime)) {
					getUpI = i;
				}
				if (numbers[i].equals(sleepTime)) {
					sleepI = i;
				}
			}

			//按时间所在的序号计算滑块的位置
			if (getUpI != -1) {
				// Centres the thumb on the middle of label row i: with pitch 94, thumb 100 and i
				// 2, 10 + 100 + 282 - 47 - 50 = 295.
				getUpY = 10 + seekGetUp.getHeight() + singleHeight * (getUpI + 1 ) - singleHeight / 2 - seekGetUp.getHeight()/2;
			}
			if (sleepI != -1) {
				sleepY = 10 + seekGetUp.getHeight() + singleHeight * (sleepI + 1 ) - singleHeight / 2 - seekGetUp.getHeight()/2;
			}
		}
		invalidate();
	}

    /**
     * Re-derives the bottom thumb position and the pitch for the new height; requestLayout makes
     * onMeasure report it.
     */
    public void setHeight(int vHeight){
        thisHeight = vHeight;
        sleepY = thisHeight - seekSleepH-10;    //sleep滑块放在底部，离下边留10像素
        singleHeight = (thisHeight - seekGetUp.getHeight() - seekSleep.getHeight()) / numbers.length;
        requestLayout();
        invalidate();
    }
}
