/*
 * Lists payment methods, each with an icon, a name and a check mark shown only when the item's
 * isChecked is true. Tapping a row stores that method's icon id in the "memo_pay" preferences. It
 * then sends message 102 with the row position to the Handler passed in, which decides what
 * happens next. This adapter only reads isChecked and never changes it itself.
 */
package com.aldedex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldedex.app.lib.WoR;

import java.util.List;

public class WFPayAdapter extends BaseAdapter {
    private List<PayType> payTypeList;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Receives the selection messages; it must not be null, since every row click sends to it.
     */
    private Handler mHandler;

    public WFPayAdapter(Activity context,
                        List<PayType> payTypeList,Handler mHandler) {
        this.context = context;
        this.payTypeList = payTypeList;
        inflater = LayoutInflater.from(this.context);
        this.mHandler = mHandler;
    }

    @Override
    public int getCount() {
        return payTypeList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the position itself, so each row reports its own view type.
        return position;
    }

    @Override
    public PayType getItem(int position) {
        return payTypeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(WoR.layout.xmwpaytype_item, parent, false);
            holder = new ViewHolder();
            holder.PayTypeImage = (ImageView) convertView.findViewById(WoR.id.xmwpayt_img);
            holder.xmw_pay_type_slt = (ImageView) convertView.findViewById(WoR.id.xmwpayt_slt);
            holder.xmw_pay_type_name = (TextView) convertView.findViewById(WoR.id.xmwpayt_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PayType payType = payTypeList.get(position);
        holder.xmw_pay_type_name.setText(payType.name);
        holder.PayTypeImage.setImageResource(payType.imageID);
        if (payType.isChecked) {
            holder.xmw_pay_type_slt.setVisibility(View.VISIBLE);
        } else {
            holder.xmw_pay_type_slt.setVisibility(View.GONE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon resource id is saved as "payIcon" before the message is sent, so a
                // handler reacting to message 102 can already read it.
                SharedPreferences sp = context.getSharedPreferences("memo_pay", Context.MODE_PRIVATE);
                sp.edit().putInt("payIcon",payType.imageID).apply();
                Message msg = new Message();
                msg.what = 102;
                msg.arg1 = position;
                mHandler.sendMessage(msg);
            }
        });
        return convertView;
    }
    /**
     * An inner, non-static class, so each PayType must be created through an existing WFPayAdapter
     * instance.
     */
    public class PayType {
        /** 支付方式图标ID */
        public int imageID;
        /** 支付方式名称 */
        public String name;
        /** 是否选中 */
        public boolean isChecked = false;
    }
    private class ViewHolder {
        /** 图标 */
        private ImageView PayTypeImage;
        /**名字*/
        private TextView xmw_pay_type_name;
        /** 选择按钮 */
        private ImageView xmw_pay_type_slt;
    }
}
