/*
 * Draws a pill-shaped on/off switch and flips it on click. performClick toggles isOpen, redraws,
 * then calls the listener's open or close for the new state. setState alone changes only the look
 * and never calls the listener.
 */
package com.aldedex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击切换开/关并回调 SlideListener
 */
public class SlideSwitch extends View {

	public interface SlideListener {
		void open();

		void close();
	}

	private static final int COLOR_ON = 0xff4cd964;
	private static final int COLOR_OFF = 0xffcccccc;

	/**
	 * Starts false, so the switch draws as off until set.
	 */
	private boolean isOpen;
	private SlideListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SlideSwitch(Context context) {
		this(context, null);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Being clickable lets the view's touch handling reach performClick.
		setClickable(true);
	}

	public void setState(boolean isOpen) {
		this.isOpen = isOpen;
		invalidate();
	}

	public void setSlideListener(SlideListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		setState(!isOpen);
		if (listener != null) {
			if (isOpen) {
				listener.open();
			} else {
				listener.close();
			}
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default size is 50 by 28 dp in pixels, and resolveSize keeps it unless the parent's
		// spec fixes or caps it.
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// Half the height as corner radius makes round ends. The knob has the same radius minus 2
		// px, centred r from the left when off or r from the right when on, e.g. w 150 and h 84
		// give r 42 and a knob centre at 42 or 108.
		float r = h / 2f;
		// 底
		paint.setColor(isOpen ? COLOR_ON : COLOR_OFF);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		// 滑块
		paint.setColor(0xffffffff);
		float cx = isOpen ? w - r : r;
		canvas.drawCircle(cx, r, r - 2, paint);
	}
}
