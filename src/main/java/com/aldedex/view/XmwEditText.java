/*
 * EditText whose right compound drawable is a clear icon shown only while the field is focused and
 * non-empty. Text changes and focus changes both recompute that. An ACTION_UP inside the icon's
 * horizontal band clears the text and notifies OndelTouched. setnextedit moves focus to another
 * field on the keyboard's next action.
 */
package com.aldedex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.aldedex.app.lib.WoR;

/**
 * 右侧带清除图标的输入框：有焦点且有内容时显示，点击图标清空内容
 */
public class XmwEditText extends EditText {

	/** 点击清除图标的回调 */
	public interface OndelTouched {
		void onItemOntouch();
	}

	private Drawable mClearDrawable;
	private OndelTouched ondelTouched;

	public XmwEditText(Context context) {
		super(context);
		init();
	}

	public XmwEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public XmwEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The bounds are set here because setCompoundDrawables, unlike its WithIntrinsicBounds
		// variant, uses the drawable's own bounds.
		mClearDrawable = getResources().getDrawable(WoR.drawable.xmw_alldelete);
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		// Starts hidden, since a new field has no focus yet.
		setClearDrawableVisible(false);
		addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Focus is checked here too, so text set on an unfocused field leaves the icon
				// hidden.
				setClearDrawableVisible(hasFocus() && s.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Losing focus hides the icon even when text remains.
		setClearDrawableVisible(focused && getText().length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Slot 2 is the right drawable, and null there means the icon is hidden, so the tap gets
		// normal handling.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// 点在清除图标上
			boolean touched = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			// The band runs from width minus total right padding to width minus plain right
			// padding, which is the icon plus its drawable padding. E.g. width 600, paddingRight
			// 20, a 48 px icon and 8 px drawable padding give a total of 76 and a band from 524 to
			// 580.
			if (touched) {
				// The empty text fires onTextChanged, which hides the icon again.
				setText("");
				if (ondelTouched != null) {
					ondelTouched.onItemOntouch();
				}
				// Returning true consumes the up event so the text view does not also handle it.
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	public void setClearDrawableVisible(boolean visible) {
		Drawable[] ds = getCompoundDrawables();
		// The left, top and bottom drawables are kept, and only the right slot changes.
		setCompoundDrawables(ds[0], ds[1], visible ? mClearDrawable : null, ds[3]);
	}

	public void setOndelTouched(OndelTouched ondelTouched) {
		this.ondelTouched = ondelTouched;
	}

	/**
	 * 键盘“下一步”跳到 next
	 */
	public void setnextedit(final EditText next) {
		// The next key makes the keyboard send IME_ACTION_NEXT. Other actions return false so
		// default handling runs.
		setImeOptions(EditorInfo.IME_ACTION_NEXT);
		setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					next.requestFocus();
					return true;
				}
				return false;
			}
		});
	}
}
