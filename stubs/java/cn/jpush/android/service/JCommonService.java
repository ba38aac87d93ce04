// Stand-in for JPush's cn.jpush.android.service.JCommonService (JiGuang push SDK, not on Maven
// Central): the Service the app's push service extends. No push connection here, nothing to bind.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
