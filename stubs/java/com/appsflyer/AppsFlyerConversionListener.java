// Stand-in for the AppsFlyer SDK 4.9's com.appsflyer.AppsFlyerConversionListener (af-android-sdk is
// not served here): the callbacks the app gives AppsFlyerLib.init.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
