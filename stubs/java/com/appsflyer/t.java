// Stand-in for the AppsFlyer SDK 4.9's internal class `t` (its OneLink resolver), used by the first
// commit's AppsFlyerLib$1 through t.c. The SDK asks AppsFlyer's OneLink API for a link's data; there
// is no AppsFlyer server here, so a link's own query parameters are its data, and a link without any
// fails.
package com.appsflyer;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

final class t {

    interface c {
        // resolved: the link's data
        void ˊ(Map<String, String> map);

        // failed: the reason
        void ˏ(String error);
    }

    private final Uri uri;

    t(Uri uri) {
        this.uri = uri;
    }

    void resolve(c callback) {
        Map<String, String> data = new HashMap<String, String>();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                data.put(name, uri.getQueryParameter(name));
            }
        }
        if (data.isEmpty()) {
            callback.ˏ("Can't get one link data: " + uri);
        } else {
            callback.ˊ(data);
        }
    }
}
