// Stand-in for Google's APK Expansion Downloader library (not on Maven Central): IDownloaderClient,
// the download screen's side, told each state of the download service; only the states used here.
package com.google.android.vending.expansion.downloader;

public interface IDownloaderClient {
    int STATE_IDLE = 1;
    int STATE_FETCHING_URL = 2;
    int STATE_COMPLETED = 5;
    int STATE_FAILED_UNLICENSED = 15;
    int STATE_FAILED_FETCHING_URL = 16;
    int STATE_FAILED_SDCARD_FULL = 17;
    int STATE_FAILED = 19;

    /**
     * The library also declares onServiceConnected and onDownloadProgress.
     */
    void onDownloadStateChanged(int newState);
}
