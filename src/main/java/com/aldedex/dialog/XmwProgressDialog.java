/*
 * Displays a dialog whose content is a looping frame animation: the constructors choose the theme,
 * and onCreate inflates the layout, loads the animation into its image view and starts it.
 */
package com.aldedex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.aldedex.app.lib.WoR;

public class XmwProgressDialog extends Dialog{
	Context context;
	public XmwProgressDialog(Context context) {
		super(context,WoR.style.xmw_AlertDialog_new);
		this.context = context;
	}
	public XmwProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(WoR.layout.xmwprogressdialog);
		ImageView imageView = (ImageView) findViewById(WoR.id.xmw_loadingimage);
		imageView.setImageResource(WoR.anim.progress_round);
		// The cast requires the animation resource to inflate as an AnimationDrawable, and start
		// runs on the drawable the view now holds.
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
		animationDrawable.start();
	}
}
