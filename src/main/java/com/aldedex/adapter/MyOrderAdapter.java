/*
 * Binds a list of order records, each a string-keyed map, to rows of a list view. getView reuses
 * recycled rows through a ViewHolder kept in the row's tag, then fills each field from the map at
 * that position. The account name comes from the WFData singleton, not from the record. The xf
 * flag is fixed at construction and picks both the status caption and which amount key is shown.
 */
package com.aldedex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldedex.app.lib.WoR;
import com.aldedex.data.WFData;

import java.util.List;
import java.util.Map;

public class MyOrderAdapter extends BaseAdapter{
    private Context mContext;
    private List<Map<String, String>> data;
    /**
     * When xf is 1, rows use the purchase-state caption and the "cost" key; any other value uses
     * the order-state caption and the "total" key.
     */
    private int xf;

    public MyOrderAdapter(Context context, int xf,List<Map<String, String>> data) {
        this.data = data;
        this.xf = xf;
        this.mContext = context;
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
        // The row position doubles as the item id, so ids shift if the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only when a row is first inflated; a recycled row reads its
        // holder back from the tag set below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, WoR.layout.item_order, null);
            holder.tv_order_id = (TextView) convertView.findViewById(WoR.id.tv_order_id);
            holder.tv_user = (TextView) convertView.findViewById(WoR.id.tv_user);
            holder.tv_amount = (TextView) convertView.findViewById(WoR.id.tv_amount);
            holder.tv_xmb = (TextView) convertView.findViewById(WoR.id.tv_xmb);
            holder.tv_status = (TextView) convertView.findViewById(WoR.id.tv_status);
            holder.tv_status_des = (TextView) convertView.findViewById(WoR.id.tv_status_des);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
if (xf == 1){
    holder.tv_status_des.setText(mContext.getResources().getString(WoR.string.xmw_paypurchasestate));
}else {
    holder.tv_status_des.setText(mContext.getResources().getString(WoR.string.xmw_payorderstate));
}
        // Each map must hold "serial", "amount" and "status" keys, plus "cost" or "total"
        // depending on xf.
        holder.tv_order_id.setText(data.get(position).get("serial"));
        holder.tv_user.setText(WFData.getInstance().account);
        if (xf == 1){
            holder.tv_xmb.setText((data.get(position).get("cost")));
        }else{
            holder.tv_xmb.setText((data.get(position).get("total")));
        }
        holder.tv_amount.setText("$"+data.get(position).get("amount"));
        // Only the exact value "success" shows Success; any other value, such as "pending", shows
        // Fail.
        if (data.get(position).get("status").equals("success")) {
            holder.tv_status.setText("Success");
        }else {
            holder.tv_status.setText("Fail");
        }

        return convertView;
    }

    class ViewHolder{
        private TextView tv_order_id;
        private TextView tv_user;
        private TextView tv_amount;
        private TextView tv_xmb;
        private TextView tv_status;
        private TextView tv_status_des;
    }
}
