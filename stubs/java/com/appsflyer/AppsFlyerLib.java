// Stand-in for the AppsFlyer SDK 4.9's com.appsflyer.AppsFlyerLib (af-android-sdk is not served here
// and there is no AppsFlyer server). It keeps the dev key, conversion listener, customer user id and
// install id; trackEvent prints each event and keeps it in `events` ("<name> <values as JSON>") for
// tests to read; a deep link that opens an activity is resolved by OneLinkResolver and reported
// through AttributionCallback.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer_4.9.0";
    private static final String PREFS = "appsflyer-data";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    // the conversion listener given to init
    static AppsFlyerConversionListener conversionListener;

    public static final List<String> events = new ArrayList<String>();

    private String devKey;
    private String customerUserId;
    private boolean debugLog;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener conversionListener, Context context) {
        devKey = key;
        AppsFlyerLib.conversionListener = conversionListener;
        return this;
    }

    /**
     * Unlike the SDK, which reports the install or launch to AppsFlyer and later hands install
     * conversion data to the listener, this only logs and watches activities for deep links, so
     * onInstallConversionDataLoaded and onInstallConversionFailure are never called.
     */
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

    /**
     * Kept only for the debug log, whereas the SDK attaches it to what it sends.
     */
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
        new OneLinkResolver(uri).resolve(new AttributionCallback(this, attributionData, new WeakReference<Context>(context)));
    }

    // saves the deep link's attribution data
    static void saveData(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    // hands the deep link's attribution data to the app
    static void dispatchAppOpenAttribution(Map<String, String> attributionData) {
        if (conversionListener != null) {
            conversionListener.onAppOpenAttribution(attributionData);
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

    // the deep link's data, resolved or not: saved, then handed to the app
    private static final class AttributionCallback implements OneLinkResolver.Callback {

        private AppsFlyerLib appsFlyerLib;

        private Map attributionData;

        private WeakReference contextRef;

        AttributionCallback(final AppsFlyerLib appsFlyerLib, final Map attributionData, final WeakReference contextRef) {
            this.appsFlyerLib = appsFlyerLib;
            this.attributionData = attributionData;
            this.contextRef = contextRef;
        }

        @Override
        public final void onResolved(final Map<String, String> map) {
            final Iterator<String> iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                final String s = iterator.next();
                this.attributionData.put(s, map.get(s));
            }
            this.saveAttribution(this.attributionData);
            AppsFlyerLib.dispatchAppOpenAttribution(this.attributionData);
        }

        @Override
        public final void onFailure(final String s) {
            if (AppsFlyerLib.conversionListener != null) {
                this.saveAttribution(this.attributionData);
                AppsFlyerLib.conversionListener.onAttributionFailure(s);
            }
        }

        private void saveAttribution(final Map<String, String> map) {
            if (this.contextRef.get() != null) {
                AppsFlyerLib.saveData((Context)this.contextRef.get(), "deeplinkAttribution", new JSONObject(map).toString());
            }
        }
    }
}
