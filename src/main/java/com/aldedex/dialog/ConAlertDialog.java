/*
 * Base for a non-cancelable two-button confirmation dialog. Subclasses supply the message text,
 * and callers attach a label and a listener to each button.
 */
package com.aldedex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldedex.app.lib.WoR;

/**
 * 确认对话框(退出游戏): 内容由子类给出，两个按钮
 */
public abstract class ConAlertDialog extends Dialog {

	public interface ClickButtonListener {
		void onClickButton(Button button);
	}

	private Button yesButton;
	private Button noButton;

	public ConAlertDialog(Activity activity) {
		super(activity, WoR.style.xmw_AlertDialog_new);
		setOwnerActivity(activity);
		// Neither the back key nor a button click dismisses it; a listener has to call dismiss.
		setCancelable(false);
		setContentView(WoR.layout.xmwalert_exit_layout);
		yesButton = (Button) findViewById(WoR.id.xmwalerta);
		noButton = (Button) findViewById(WoR.id.xmwalertb);
	}

	/** 对话框内容 */
	protected abstract String content();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// content() is called here rather than in the constructor, because subclass fields are not
		// yet assigned while the super constructor runs.
		super.onCreate(savedInstanceState);
		((TextView) findViewById(WoR.id.alert_message)).setText(content());
	}

	public void setYesClickButtonListener(String text, ClickButtonListener listener) {
		setButton(yesButton, text, listener);
	}

	public void setNoClickButtonListener(String text, ClickButtonListener listener) {
		setButton(noButton, text, listener);
	}

	private void setButton(final Button button, String text, final ClickButtonListener listener) {
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener receives the clicked button, so one listener can serve both
				// buttons.
				listener.onClickButton(button);
			}
		});
	}
}
