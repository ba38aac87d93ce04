// Stand-in for the AppsFlyer SDK 4.9's com.appsflyer.AppsFlyerLib (af-android-sdk is not served here
// and there is no AppsFlyer server). It keeps the dev key, conversion listener, customer user id and
// install id; trackEvent prints each event and keeps it in `events` ("<name> <values as JSON>") for
// tests to read; a deep link that opens an activity is resolved by `t` and reported through the
// first commit's AppsFlyerLib$1. No anonymous classes here: AppsFlyerLib$1 is that file's name.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer_4.9.0";
    private static final String PREFS = "appsflyer-data";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    // the conversion listener given to init (AppsFlyerLib$1 reads it by this name)
    static AppsFlyerConversionListener ॱˊ;

    public static final List<String> events = new ArrayList<String>();

    private String devKey;
    private String customerUserId;
    private boolean debugLog;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener conversionListener, Context context) {
        devKey = key;
        ॱˊ = conversionListener;
        return this;
    }

    public void startTracking(Application application) {
        Log.d(TAG, "startTracking devKey=" + devKey);
        application.registerActivityLifecycleCallbacks(new Foreground());
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    // install id: made on first use, kept in the app's preferences
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString("AF_INSTALLATION", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + (new SecureRandom().nextLong() & Long.MAX_VALUE);
            prefs.edit().putString("AF_INSTALLATION", uid).apply();
        }
        return uid;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        String event = eventName + " " + new JSONObject(eventValues);
        events.add(event);
        System.out.println("[appsflyer] " + event);
        if (debugLog) {
            Log.d(TAG, "trackEvent " + event + " customer_user_id=" + customerUserId);
        }
    }

    private void handleDeepLink(Context context, Uri uri) {
        Map<String, String> attributionData = new HashMap<String, String>();
        attributionData.put("link", uri.toString());
        new t(uri).resolve(new AppsFlyerLib$1(this, attributionData, new WeakReference<Context>(context)));
    }

    // saves the deep link's attribution data
    static void access$5800(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    // hands the deep link's attribution data to the app
    static void access$5900(Map<String, String> attributionData) {
        if (ॱˊ != null) {
            ॱˊ.onAppOpenAttribution(attributionData);
        }
    }

    // an activity opened with a link (intent data) is a deep link open
    private class Foreground implements Application.ActivityLifecycleCallbacks {
        private Intent handled;

        @Override
        public void onActivityResumed(Activity activity) {
            Intent intent = activity.getIntent();
            if (intent != null && intent != handled && intent.getData() != null) {
                handled = intent;
                handleDeepLink(activity, intent.getData());
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
