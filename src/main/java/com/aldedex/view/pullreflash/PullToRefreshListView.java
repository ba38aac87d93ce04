/*
 * ListView wrapper that adds pull-down refresh through PullToRefreshBase and load-more through a
 * footer. When scrolling settles or flings at the last row and neither kind of refresh is running,
 * the footer goes REFRESHING and the listener's onPullUpToRefresh fires, until
 * onPullUpRefreshComplete resets it. Scroll loading stays off until setScrollLoadEnabled(true).
 */
package com.aldedex.view.pullreflash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.aldedex.view.pullreflash.ILoadingLayout.State;

/**
 * 下拉刷新、滑到底部加载更多的 ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements OnScrollListener {

	/**
	 * These fields have no initializers, so values set while super's constructor calls
	 * createRefreshableView are not wiped afterwards.
	 */
	private FooterLoadingLayout mLoadMoreFooterLayout;
	private boolean mScrollLoadEnabled;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The footer is created only in createRefreshableView, so super must have called it by now
		// or this dereference fails.
		setScrollLoadEnabled(false);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setOnScrollListener(this);
		// 底部先加上（低版本须在 setAdapter 之前），不可点
		mLoadMoreFooterLayout = new FooterLoadingLayout(context);
		listView.addFooterView(mLoadMoreFooterLayout, null, false);
		return listView;
	}

	/** 是否在滑到底部时加载更多 */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
		// Hiding only the content leaves the footer row in the list with no content showing.
		mLoadMoreFooterLayout.show(scrollLoadEnabled);
	}

	/** 加载更多结束 */
	public void onPullUpRefreshComplete() {
		// Only a REFRESHING footer is reset, so repeated calls change nothing.
		if (mLoadMoreFooterLayout.getState() == State.REFRESHING) {
			mLoadMoreFooterLayout.setState(State.RESET);
		}
	}

	@Override
	protected boolean isReadyForPullDown() {
		// An empty list counts as being at the top.
		if (mRefreshableView.getChildCount() == 0) {
			return true;
		}
		View first = mRefreshableView.getChildAt(0);
		// At the top means position 0 is first and its top is not scrolled above the list's top
		// padding.
		return mRefreshableView.getFirstVisiblePosition() == 0
				&& first.getTop() >= mRefreshableView.getPaddingTop();
	}

	private boolean isReadyForPullUp() {
		int count = mRefreshableView.getCount();
		// getCount includes the footer, so the last position is the footer itself. E.g. 10 items
		// plus the footer give a count of 11, ready once position 10 is visible.
		return count > 0 && mRefreshableView.getLastVisiblePosition() >= count - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Checked on scroll-state changes rather than on every scroll, so a load starts only when
		// the user's scroll stops or flings at the end.
		if (mScrollLoadEnabled && !isPullRefreshing()
				&& mLoadMoreFooterLayout.getState() != State.REFRESHING
				&& (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						|| scrollState == OnScrollListener.SCROLL_STATE_FLING)
				&& isReadyForPullUp()) {
			// The footer enters REFRESHING before the callback, which blocks another load until
			// onPullUpRefreshComplete.
			mLoadMoreFooterLayout.setState(State.REFRESHING);
			if (mRefreshListener != null) {
				mRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
