// Stand-in for Google's APK Expansion Downloader library (not on Maven Central): DownloaderService,
// the base of the app's download service. Before downloading, the library asks Google Play's
// licensing service (LVL, with the app's public key and salt) for the expansion files' URLs; that
// check always refuses here, so the download fails as unlicensed. The client gets the states
// through a Messenger, as in the library.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {
    private static final String EXTRA_MESSAGE_HANDLER = "EMH";

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    // starts the service; the client is told each state on the main thread
    public static void startDownloadService(Context context, Class<?> serviceClass, final IDownloaderClient client) {
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
            client.onDownloadStateChanged(msg.arg1);
            return true;
        }));
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(EXTRA_MESSAGE_HANDLER, messenger);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Messenger client = intent.getParcelableExtra(EXTRA_MESSAGE_HANDLER);
        sendState(client, IDownloaderClient.STATE_FETCHING_URL);
        // Play licence check: always refused here
        sendState(client, IDownloaderClient.STATE_FAILED_UNLICENSED);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void sendState(Messenger client, int state) {
        try {
            client.send(Message.obtain(null, 0, state, 0));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
