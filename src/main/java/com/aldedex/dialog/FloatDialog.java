/*
 * Shows a small logo window pinned to the top-left of the screen; tapping the logo starts
 * WFUserCenterActivity.
 */
package com.aldedex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.aldedex.app.lib.WoR;
import com.aldedex.wonder.WFUserCenterActivity;

/**
 * 浮球: 游戏界面左上角的小图标，点击打开用户中心
 */
public class FloatDialog extends Dialog {

	public FloatDialog(final Context context) {
		super(context, WoR.style.transparentDialog);
		setContentView(WoR.layout.xmwlogo_view);
		setCanceledOnTouchOutside(false);
		// 不挡住游戏的触摸和按键
		Window window = getWindow();
		window.setGravity(Gravity.LEFT | Gravity.TOP);
		// NOT_TOUCH_MODAL passes touches outside this window to the window behind, and
		// NOT_FOCUSABLE leaves key input with that window. Clearing DIM_BEHIND keeps the game
		// undimmed.
		window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		findViewById(WoR.id.logo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, WFUserCenterActivity.class));
			}
		});
	}
}
