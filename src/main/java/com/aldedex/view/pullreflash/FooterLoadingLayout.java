/*
 * Footer row for loading more: it inflates its layout into itself and shows a progress bar with a
 * loading hint only in REFRESHING, and the normal hint otherwise. show hides or shows its content.
 * Pulling never changes its state.
 */
package com.aldedex.view.pullreflash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldedex.app.lib.WoR;

/**
 * 滑到底部加载更多的底部
 */
public class FooterLoadingLayout extends FrameLayout implements ILoadingLayout {

	private View mContent;
	private TextView mHintView;
	private ProgressBar mProgressBar;
	private State mState = State.NONE;

	public FooterLoadingLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(WoR.layout.xmw_pull_to_load_footer, this, true);
		mContent = findViewById(WoR.id.pull_to_load_footer_content);
		mHintView = (TextView) findViewById(WoR.id.pull_to_load_footer_hint_textview);
		mProgressBar = (ProgressBar) findViewById(WoR.id.pull_to_load_footer_progressbar);
		// RESET sets the first hint and hides the progress bar. Unlike the header, setState here
		// reapplies even an unchanged state.
		setState(State.RESET);
	}

	@Override
	public State getState() {
		return mState;
	}

	@Override
	public void setState(State state) {
		mState = state;
		mProgressBar.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
		if (state == State.REFRESHING) {
			mHintView.setText(WoR.string.xmw_loading);
		} else {
			mHintView.setText(WoR.string.xlistview_footer_hint_normal);
		}
	}

	@Override
	public int getContentSize() {
		// Returns the inflated content's declared layout height, which is a negative constant if
		// the layout uses WRAP_CONTENT or MATCH_PARENT.
		return mContent.getLayoutParams().height;
	}

	@Override
	public void onPull(float scaleOfLayout) {
	}

	/** 显示或隐藏内容 */
	void show(boolean show) {
		// GONE collapses the content, so a hidden footer shows no row content.
		mContent.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
