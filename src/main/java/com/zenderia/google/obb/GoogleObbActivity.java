/*
 * Runs the expansion-file download screen. It checks external storage, starts ObbDownloadService
 * with itself as the client, and shows each state reported back. It ends with at most one result
 * passed to GoogleObbUtil.notifyCheck: SD_NULL, DOWNLOAD_SUC, DOWNLOAD_FAILED or USER_CANCEL.
 */
package com.zenderia.google.obb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.zenderia.libgoogleobb.R;

/**
 * obb 下载界面：启动 ObbDownloadService，显示下载状态，结果通过 GoogleObbUtil.notifyCheck 回报
 */
public class GoogleObbActivity extends Activity implements IDownloaderClient
{
	private TextView mStatusText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mStatusText = (TextView) findViewById(R.id.statusText);
		findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		//没有 SD 卡
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// Without mounted external storage the service is never started.
			finishWith(GoogleObbUtil.checkObbResult.SD_NULL);
			return;
		}
		// Shows the idle text before the service reports anything.
		onDownloadStateChanged(STATE_IDLE);
		DownloaderService.startDownloadService(this, ObbDownloadService.class, this);
	}

	@Override
	public void onBackPressed() {
		// Back acts as cancel, so leaving this way reports USER_CANCEL.
		cancel();
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		// finishWith calls finish, so states arriving after a result cannot report a second one.
		if (isFinishing()) {
			return;
		}
		mStatusText.setText(stateString(newState));
		// Completed and the four failure states end the screen, and any other state only updates
		// the text. Failures without their own case in stateString, such as SDCARD_FULL, show the
		// unknown text just before closing.
		if (newState == STATE_COMPLETED) {
			finishWith(GoogleObbUtil.checkObbResult.DOWNLOAD_SUC);
		} else if (newState == STATE_FAILED_UNLICENSED || newState == STATE_FAILED_FETCHING_URL
				|| newState == STATE_FAILED_SDCARD_FULL || newState == STATE_FAILED) {
			finishWith(GoogleObbUtil.checkObbResult.DOWNLOAD_FAILED);
		}
	}

	/**
	 * Maps a downloader state to a string resource, and every state but these four falls to
	 * state_unknown.
	 */
	private int stateString(int state) {
		switch (state) {
		case STATE_IDLE:				return R.string.state_idle;
		case STATE_FETCHING_URL:		return R.string.state_fetching_url;
		case STATE_COMPLETED:			return R.string.state_completed;
		case STATE_FAILED_UNLICENSED:	return R.string.state_failed_unlicensed;
		default:						return R.string.state_unknown;
		}
	}

	//用户取消下载
	private void cancel() {
		// Ignored once a result has been sent, so a double tap reports only once.
		if (isFinishing()) {
			return;
		}
		// Stops the service before reporting, so the download does not go on after cancel.
		stopService(new Intent(this, ObbDownloadService.class));
		finishWith(GoogleObbUtil.checkObbResult.USER_CANCEL);
	}

	private void finishWith(GoogleObbUtil.checkObbResult result) {
		GoogleObbUtil.getInstance().notifyCheck(result);
		finish();
	}
}
