// Stand-in for JPush's cn.jpush.android.api.JPushInterface (JiGuang push SDK, not on Maven Central).
// There is no push server: init registers the device once (the registration id stays in the app's
// preferences) and, as JPush does, tells the app with the cn.jpush.android.intent.REGISTRATION
// broadcast to its own package.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    private static final String PREFS = "cn.jpush.android";
    private static final String KEY_RID = "registration_id";

    public static void init(Context context) {
        if (!getRegistrationID(context).isEmpty()) {
            return;
        }
        // The id is made locally and at once; JPush gets it from its server.
        String rid = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
        prefs(context).edit().putString(KEY_RID, rid).apply();

        Intent intent = new Intent("cn.jpush.android.intent.REGISTRATION");
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra("cn.jpush.android.REGISTRATION_ID", rid);
        context.sendBroadcast(intent);
    }

    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_RID, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
