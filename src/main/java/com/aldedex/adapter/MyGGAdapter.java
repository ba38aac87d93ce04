/*
 * Binds a list of string maps to list rows, showing the "title" value in one text view and the
 * "time" value in another. Rows are inflated from a layout chosen at construction. Each newly
 * inflated row stores a holder of its two views in its tag, so a recycled row skips the view
 * lookup.
 */
package com.aldedex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldedex.app.lib.WoR;

import java.util.List;
import java.util.Map;

/**
 * 公告 Adapter
 */
public class MyGGAdapter extends BaseAdapter {

    private Context mContext;
    private List<Map<String, String>> data;
    private int layout;

    /**
     * Uses the item_gg row layout.
     */
    public MyGGAdapter(Context context, List<Map<String, String>> data) {
        this(context, data, WoR.layout.item_gg);
    }

    /**
     * Package-private, so only classes in this package, such as MyZXAdapter, can supply another
     * row layout. data must be non-null, since getCount reads its size.
     */
    MyGGAdapter(Context context, List<Map<String, String>> data, int layout) {
        this.data = data;
        this.mContext = context;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so one is inflated and a holder
        // caching both views goes on its tag. Otherwise the holder stored on that tag earlier is
        // reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, layout, null);
            holder.tv_title = (TextView) convertView.findViewById(WoR.id.tv_title);
            holder.tv_time = (TextView) convertView.findViewById(WoR.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_title.setText(data.get(position).get("title"));
        if (holder.tv_time != null) {// 资讯行没有时间
            holder.tv_time.setText(data.get(position).get("time"));
        }
        return convertView;
    }

    class ViewHolder {
        private TextView tv_title;
        private TextView tv_time;
    }
}
