/*
 * Supplies the expansion-file downloader service with its public key and salt, both read from the
 * GoogleObbUtil singleton on every call.
 */
package com.zenderia.google.obb;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ObbDownloadService extends DownloaderService 
{
    @Override
    public String getPublicKey() {
        return GoogleObbUtil.getInstance().getPublicKey();
    }

    @Override
    public byte[] getSALT() {
        return GoogleObbUtil.getInstance().getSALT();
    }

    @Override
    public String getAlarmReceiverClassName() {
        // Names this service's own class as the alarm receiver.
        return ObbDownloadService.class.getName();
    }

	
}
