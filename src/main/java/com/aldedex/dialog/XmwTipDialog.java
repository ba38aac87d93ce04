/*
 * Tip dialog whose title, message and button text are set through setters. The button has no click
 * behaviour until a caller attaches one via getSureView.
 */
package com.aldedex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.aldedex.app.lib.WoR;

/**
 * 提示对话框: 标题、内容、确定按钮
 */
public class XmwTipDialog extends Dialog {

	private TextView titleView;
	private TextView contentView;
	private TextView sureView;

	public XmwTipDialog(Context context) {
		super(context, WoR.style.xmw_AlertDialog_new);
		setContentView(WoR.layout.xmwtip_layout);
		titleView = (TextView) findViewById(WoR.id.alert_title);
		contentView = (TextView) findViewById(WoR.id.alert_message);
		sureView = (TextView) findViewById(WoR.id.xmwtipa);
	}

	/**
	 * Overloads rather than overrides Dialog.setTitle: a String argument lands here, while a
	 * CharSequence-typed one goes to Dialog's own method.
	 */
	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setContent(String content) {
		contentView.setText(content);
	}

	public void setSure(String sure) {
		sureView.setText(sure);
	}

	public View getSureView() {
		return sureView;
	}
}
