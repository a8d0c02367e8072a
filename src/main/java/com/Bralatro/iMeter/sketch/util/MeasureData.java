/*
 * Draws the latest measurement strings, at most four, side by side in equal columns of a text
 * view, and lets a tap select one of them.
 */
package com.Bralatro.iMeter.sketch.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.Queue;

public class MeasureData extends TextView {

	private Paint mPaint;
	private Queue<String> mData;
	private float mPaddingLeft, mPaddingRight;
	private float mFieldWidth;
	private float mTextPositionY;
	private String mSelectedText;
	private boolean mInitFlag;

	public MeasureData(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MeasureData(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Starts with a placeholder "0" so the view is not blank; mInitFlag marks that placeholder for
	 * removal on the first put.
	 */
	private void init() {
		mData = new LinkedList<String>();
		mData.add("0");
		mPaint  = new Paint();
		mPaint.setTextSize(this.getTextSize());
		mPaddingLeft = getPaddingLeft();
		mPaddingRight = getPaddingRight();
		mInitFlag = true;
	}

	public void put(String data) {
		// Drops the oldest entry when four are held, or drops the placeholder on the first call;
		// for example, [a,b,c,d] plus e becomes [b,c,d,e].
		if (mData.size() == 4 || mInitFlag) {
			mInitFlag = false;
			mData.poll();
		}
		mData.add(data);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (oldw != w || oldh != h) {
			mFieldWidth = ((float) w - mPaddingLeft - mPaddingRight) / 4;
			Rect bounds = new Rect();
			mPaint.getTextBounds("3.1415", 0, 4, bounds);
			// Centers the text vertically using the bounds of "3.14": with h=100 and a text height
			// of 20, the baseline is 100 - 40 = 60.
			mTextPositionY = h - (h - (bounds.bottom - bounds.top)) / 2;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		int i = 0;
		for (String data : mData) {
			canvas.drawText(data, i * mFieldWidth + mPaddingLeft, mTextPositionY, mPaint);
			i++;
		}
	}

	public String getSelectedText() {
		return mSelectedText;
	}

	public void touchText(float x, float y) {
		// Computes the column index from x; if the index is past the last entry, the loop ends
		// without a match and the previous selection stays.
		int i = (int)(x / mFieldWidth);
		for (String data : mData) {
			if (i == 0) {
				mSelectedText = data;
				break;
			}
			i--;
		}
	}

}
