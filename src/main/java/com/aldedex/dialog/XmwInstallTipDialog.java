/*
 * Wraps an AlertDialog that is shown as soon as the object is built, swaps in the install-tip
 * layout and exposes setters for icon, name, message and the install action; cancel and close both
 * route to dismiss.
 */
package com.aldedex.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldedex.app.lib.WoR;
import com.aldedex.util.ToolUtil;

public class XmwInstallTipDialog {
	
	TextView appName ;	
	ImageView appIcon;
	TextView messageView ;
	AlertDialog ad ;
	Context context ;
	TextView tv_install ;
	TextView tv_cancel ;
	ImageView tip_close ;
	
	public XmwInstallTipDialog (Context context) {
		this.context = context ;
		ad = new AlertDialog.Builder(context).create() ;
		ad.setCancelable(false);
		// show() runs before setContentView so the custom layout replaces the AlertDialog's own
		// content; with setCancelable(false) the back key and outside touches don't close it.
		ad.show() ;
		Window window = ad.getWindow() ;
		window.setContentView(WoR.layout.xmw_tips_install) ;
		appName = (TextView)window.findViewById(WoR.id.tip_title) ;
		appIcon = (ImageView)window.findViewById(WoR.id.tip_app_icon) ;
		messageView = (TextView)window.findViewById(WoR.id.tip_message) ;
		tv_install = (TextView)window.findViewById(WoR.id.xmw_go_install) ;
		tv_cancel = (TextView)window.findViewById(WoR.id.xmw_go_qx) ;
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss() ;
			}
		});

		tip_close = (ImageView)window.findViewById(WoR.id.tip_close) ;
		tip_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss() ;
			}
		});
	}
	
	public void setAppIcon(String iconPath) {
		ToolUtil.setUrlImg(iconPath, appIcon);
	}
	
	public void setAppName(String name) {
		appName.setText(name) ;
	}
	
	public void setMessage(String message) {
		messageView.setText(message);
	}
	
	/**
	 * The install listener doesn't dismiss by itself; call dismiss from it if needed.
	 */
	public void setPositiveButton(View.OnClickListener listener) {
		tv_install.setOnClickListener(listener) ;
	}
	
	public void dismiss() {
		// Guarded by isShowing, so repeated calls from cancel, close or the caller do nothing
		// after the first.
		if (ad.isShowing()) {
			ad.dismiss() ;
		}
	}
	
}
