// Stand-in for the AppsFlyer SDK 4.9's OneLink resolver, which AppsFlyerLib hands a deep link. The SDK
// asks AppsFlyer's OneLink API for a link's data; there is no AppsFlyer server here, so a link's own
// query parameters are its data, and a link without any fails.
package com.appsflyer;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

final class OneLinkResolver {

    interface Callback {
        // resolved: the link's data
        void onResolved(Map<String, String> map);

        // failed: the reason
        void onFailure(String error);
    }

    private final Uri uri;

    OneLinkResolver(Uri uri) {
        this.uri = uri;
    }

    void resolve(Callback callback) {
        Map<String, String> data = new HashMap<String, String>();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                data.put(name, uri.getQueryParameter(name));
            }
        }
        if (data.isEmpty()) {
            callback.onFailure("Can't get one link data: " + uri);
        } else {
            callback.onResolved(data);
        }
    }
}
