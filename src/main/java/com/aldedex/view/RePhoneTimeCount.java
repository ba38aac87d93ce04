/*
 * Countdown for a send-code button. The constructor saves the current label, each tick disables
 * the button and shows whole seconds left, and finish restores the label and enables it.
 */
package com.aldedex.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码倒计时：计时中按钮不可点并显示剩余秒数，结束后恢复
 */
public class RePhoneTimeCount extends CountDownTimer {

	private Button btn;
	private CharSequence text;

	public RePhoneTimeCount(Context context, long millisInFuture, long countDownInterval, Button btn) {
		super(millisInFuture, countDownInterval);
		this.btn = btn;
		this.text = btn.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		btn.setEnabled(false);
		// Integer division truncates, so 59600 ms left shows 59s.
		btn.setText(millisUntilFinished / 1000 + "s");
	}

	@Override
	public void onFinish() {
		btn.setText(text);
		btn.setEnabled(true);
	}
}
