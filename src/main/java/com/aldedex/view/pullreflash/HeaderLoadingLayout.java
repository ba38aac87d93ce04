/*
 * Pull-to-refresh header. onPull moves it between PULL_TO_REFRESH and RELEASE_TO_REFRESH by pull
 * distance, REFRESHING shows a progress bar, and going from REFRESHING to RESET stamps the last
 * refresh time. Its visible height is its own layout height, written by setVisibleHeight and read
 * by getVisibleHeight.
 */
package com.aldedex.view.pullreflash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldedex.app.lib.WoR;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新的头部：高度随下拉变化，内容贴底显示
 */
public class HeaderLoadingLayout extends FrameLayout implements ILoadingLayout {

	private View mContent;
	private TextView mHintView;
	private TextView mTimeView;
	private ProgressBar mProgressBar;
	/**
	 * NONE lets the constructor's setState(RESET) get past the same-state check.
	 */
	private State mState = State.NONE;

	public HeaderLoadingLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(WoR.layout.xmw_pull_to_refresh_header, this, true);
		mContent = findViewById(WoR.id.pull_to_refresh_header_content);
		mHintView = (TextView) findViewById(WoR.id.pull_to_refresh_header_hint_textview);
		mTimeView = (TextView) findViewById(WoR.id.pull_to_refresh_header_time);
		mProgressBar = (ProgressBar) findViewById(WoR.id.pull_to_refresh_header_progressbar);
		setState(State.RESET);
	}

	@Override
	public State getState() {
		return mState;
	}

	@Override
	public void setState(State state) {
		// Same-state calls return early, so onPull firing on every move does not redo the texts.
		if (mState == state) {
			return;
		}
		// Only REFRESHING to RESET counts as a finished refresh, so PULL_TO_REFRESH to RESET after
		// an aborted pull leaves the time as it was.
		if (mState == State.REFRESHING && state == State.RESET) {
			// 刷新完成，记下时间
			mTimeView.setText(getResources().getString(WoR.string.xlistview_header_last_time)
					+ new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date()));
			mTimeView.setVisibility(View.VISIBLE);
		}
		mState = state;
		// The progress bar shows only while refreshing.
		mProgressBar.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case RELEASE_TO_REFRESH:
			mHintView.setText(WoR.string.xlistview_header_hint_ready);
			break;
		case REFRESHING:
			mHintView.setText(WoR.string.xlistview_header_hint_loading);
			break;
		default:
			mHintView.setText(WoR.string.xlistview_header_hint_normal);
			break;
		}
	}

	@Override
	public int getContentSize() {
		return mContent.getLayoutParams().height;
	}

	/**
	 * A scale of 1 is the full header height pulled out, e.g. 0.6 gives PULL_TO_REFRESH and 1.2
	 * gives RELEASE_TO_REFRESH.
	 */
	@Override
	public void onPull(float scaleOfLayout) {
		// 拉出整个头部后松手即刷新
		setState(scaleOfLayout >= 1f ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
	}

	/** 设置可见高度 */
	void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Negative heights clamp to 0. getLayoutParams is non-null only once the header has a
		// parent.
		lp.height = Math.max(0, height);
		setLayoutParams(lp);
	}

	int getVisibleHeight() {
		// Returns the last height set, or the height the parent first gave it.
		return getLayoutParams().height;
	}
}
