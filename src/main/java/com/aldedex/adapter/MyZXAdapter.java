/*
 * Reuses MyGGAdapter's binding with the item_zx row layout; the time text is skipped when that
 * layout has no time view.
 */
package com.aldedex.adapter;

import android.content.Context;

import com.aldedex.app.lib.WoR;

import java.util.List;
import java.util.Map;

/**
 * 资讯 Adapter：同公告，行里只有标题
 */
public class MyZXAdapter extends MyGGAdapter {

    public MyZXAdapter(Context context, List<Map<String, String>> data) {
        super(context, data, WoR.layout.item_zx);
    }
}
