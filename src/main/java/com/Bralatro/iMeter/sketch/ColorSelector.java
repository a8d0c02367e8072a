/*
 * A horizontal strip of six equal swatches that picks a pen color in one touch gesture. On
 * ACTION_DOWN the current color is saved, and each swatch the finger passes over is previewed
 * through onColorSelectChange. On ACTION_UP inside the view the choice is committed; outside the
 * view, or on ACTION_CANCEL, the saved color is restored and onColorSelectCancel fires. In both
 * cases the view hides itself. setCallback must be called before any touch, because the callback
 * is used without a null check.
 */
package com.Bralatro.iMeter.sketch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 颜色选择条：一排色块，按下/滑动预览，在色块上抬起选定，滑出后抬起取消
 */
public class ColorSelector extends View {

	public interface ColorSelectorCallback {
		public void onColorSelectDone(ColorSelector sender);
		public void onColorSelectChange(ColorSelector sender);
		public void onColorSelectCancel(ColorSelector sender);
	}

	private static final int[] COLORS = { Color.BLACK, Color.RED, Color.GREEN,
			Color.BLUE, Color.YELLOW, Color.WHITE };

	private ColorSelectorCallback m_callback;
	private int m_penColor = Color.BLACK;
	// 本次触摸前的颜色，取消时恢复
	private int m_oldColor = Color.BLACK;
	private Paint m_paint = new Paint();

	public ColorSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_paint.setStrokeWidth(4);
	}

	public void setCallback(ColorSelectorCallback callback) {
		m_callback = callback;
	}

	public int getPenColor() {
		return m_penColor;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each swatch gets an equal slice: with a width of 300, w is 50 and swatch 2 spans 100 to
		// 150.
		float w = (float) getWidth() / COLORS.length;
		for (int i = 0; i < COLORS.length; i++) {
			m_paint.setStyle(Paint.Style.FILL);
			m_paint.setColor(COLORS[i]);
			canvas.drawRect(i * w, 0, (i + 1) * w, getHeight(), m_paint);
			// 当前颜色加框
			m_paint.setStyle(Paint.Style.STROKE);
			m_paint.setColor(COLORS[i] == m_penColor ? Color.GRAY : Color.LTGRAY);
			// The outline is inset by 2 pixels, half the 4-pixel stroke, so it stays inside its
			// own swatch.
			canvas.drawRect(i * w + 2, 2, (i + 1) * w - 2, getHeight() - 2, m_paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// Requiring 0 <= x < width also keeps the index computed in pick inside COLORS.
		boolean onSwatch = x >= 0 && x < getWidth() && y >= 0 && y < getHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			m_oldColor = m_penColor;
			// 继续按滑动处理
		case MotionEvent.ACTION_MOVE:
			if (onSwatch && pick(x)) {
				m_callback.onColorSelectChange(this);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Lifting inside the view commits even when the color did not change, since pick's
			// return value is ignored here.
			if (onSwatch) {
				pick(x);
				setVisibility(View.GONE);
				m_callback.onColorSelectDone(this);
			} else {
				cancel();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			cancel();
			break;
		}
		return true;
	}

	// 选中x处的色块，颜色变了返回true
	private boolean pick(float x) {
		// Maps x to a swatch: with width 300, x = 149 gives 149*6/300 = 2.98, which truncates to
		// 2, GREEN.
		int color = COLORS[(int) (x * COLORS.length / getWidth())];
		if (color == m_penColor) {
			return false;
		}
		m_penColor = color;
		invalidate();
		return true;
	}

	/**
	 * Shared by lift-outside and ACTION_CANCEL; like a commit it hides the view, but with the
	 * earlier color restored.
	 */
	private void cancel() {
		m_penColor = m_oldColor;
		invalidate();
		setVisibility(View.GONE);
		m_callback.onColorSelectCancel(this);
	}
}
