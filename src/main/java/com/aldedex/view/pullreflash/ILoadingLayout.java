package com.aldedex.view.pullreflash;

/**
 * 带动画的下拉刷新Head
 */
public interface ILoadingLayout {

	/**
	 * Header and footer layouts share these states. LOADING is deprecated, so new code should use
	 * REFRESHING for an active load.
	 */
	public enum State {
		/**
		 * Initial state
		 */
		NONE,
		/**
		 * When Footer Layout is reseted to initial state.
		 */
		RESET,
		/**
		 * When the content is pulled
		 */
		PULL_TO_REFRESH,
		/**
		 * When the header is released far enough to refresh
		 */
		RELEASE_TO_REFRESH,
		/**
		 * When load data
		 */
		REFRESHING,
		/**
		 * When the header is refreshing
		 */
		@Deprecated
		LOADING,
		/**
		 * No more data
		 */
		NO_MORE_DATA
	}

	State getState();

	void setState(State state);

	int getContentSize();

	void onPull(float scaleOfLayout);

}
