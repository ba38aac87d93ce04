package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$1 implements t.c {
    
    private AppsFlyerLib ˋ;
    
    private Map ॱ;
    
    private WeakReference ˎ;
    
    AppsFlyerLib$1(final AppsFlyerLib appsFlyerLib, final Map attributionData, final WeakReference contextRef) {
        this.ˋ = appsFlyerLib;
        this.ॱ = attributionData;
        this.ˎ = contextRef;
    }
    
    @Override
    public final void ˊ(final Map<String, String> map) {
        final Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            final String s = iterator.next();
            this.ॱ.put(s, map.get(s));
        }
        this.ˋ(this.ॱ);
        AppsFlyerLib.access$5900(this.ॱ);
    }
    
    @Override
    public final void ˏ(final String s) {
        if (AppsFlyerLib.ॱˊ != null) {
            this.ˋ(this.ॱ);
            AppsFlyerLib.ॱˊ.onAttributionFailure(s);
        }
    }
    
    private void ˋ(final Map<String, String> map) {
        if (this.ˎ.get() != null) {
            final String string = new JSONObject(map).toString();
            AppsFlyerLib.access$5800((Context)this.ˎ.get(), "deeplinkAttribution", string);
        }
    }
}
