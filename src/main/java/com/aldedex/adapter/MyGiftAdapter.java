/*
 * Binds each gift row from a string map to its title, icon, remaining-stock bar, percentage label
 * and claim button. Clicking the button requests a gift code from the server's cards/draw
 * endpoint. A non-empty code marks the row as drawn and opens WFWebActivity with that code.
 * getView, the network callback and getPerSent all read the same shared list of maps, and the
 * callback also writes to it.
 */
package com.aldedex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aldedex.app.lib.WoR;
import com.aldedex.asynchttp.AsyncHttpConnection;
import com.aldedex.asynchttp.StringResponseHandler;
import com.aldedex.asynchttp.support.ParamsWrapper;
import com.aldedex.data.WFData;
import com.aldedex.util.ToolUtil;
import com.aldedex.view.RectangleView;
import com.aldedex.wonder.WFWebActivity;

import java.net.URL;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的礼品 Adapter
 *
 */

public class MyGiftAdapter extends BaseAdapter{

    private Context mContext;
    /**
     * Each map is one gift, read by the keys title, url, all, resum, content, is_draw and id; the
     * callback writes is_draw, so the maps must be mutable.
     */
    private List<Map<String, String>> data;

    public MyGiftAdapter(Context context, List<Map<String, String>> data) {
        this.data = data;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a new view is inflated and its children cached in a ViewHolder only
        // once, and later binds reuse that holder through the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, WoR.layout.item_gift, null);
            holder.tv_title = (TextView) convertView.findViewById(WoR.id.tv_title);
            holder.pb = (ProgressBar) convertView.findViewById(WoR.id.pb);
            holder.iv_game_icon = (RectangleView) convertView.findViewById(WoR.id.iv_game_icon);
            holder.tv_get_code = (TextView) convertView.findViewById(WoR.id.tv_get_code);
            holder.tv_resume = (TextView) convertView.findViewById(WoR.id.tv_resume);
            holder.tv_content = (TextView) convertView.findViewById(WoR.id.tv_content);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_title.setText(data.get(position).get("title"));
        ToolUtil.setUrlImg(data.get(position).get("url"),holder.iv_game_icon);
        // The "all" and "resum" values must be integer strings, or Integer.parseInt throws while
        // binding; "all" is the bar's maximum and "resum" its progress.
        holder.pb.setMax(Integer.parseInt(data.get(position).get("all")));
        holder.tv_resume.setText("lave"+ getPerSent(data.get(position).get("all"),data.get(position).get("resum"))+"%");
        holder.pb.setProgress(Integer.parseInt(data.get(position).get("resum")));
        holder.tv_content.setText(data.get(position).get("content"));
        // is_draw must be present, since equals is called on it; only "1" shows the grey Received
        // state, and any other value shows Claim.
        if (data.get(position).get("is_draw").equals("1")) {
            holder.tv_get_code.setText("Received");
            holder.tv_get_code.setBackgroundResource(WoR.drawable.xmw_corner_gray);
        }else {
            holder.tv_get_code.setText("Claim");
            holder.tv_get_code.setBackgroundResource(WoR.drawable.slt_btn_yellow_gray);

        }

        // The listener is reattached on every bind, so a recycled view claims for the position it
        // currently shows; the id is read from the list at click time.
        holder.tv_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGiftCode(position,data.get(position).get("id"));
            }
        });
        return convertView;
    }

    class ViewHolder{
        private TextView tv_title;
        private ProgressBar pb;
        private RectangleView iv_game_icon;
        private TextView tv_get_code;
        private TextView tv_resume;
        private TextView tv_content;


    }

    private void getGiftCode(final int position, String id) {
        AsyncHttpConnection http = AsyncHttpConnection.getInstance();
        ParamsWrapper params = new ParamsWrapper();
        params.put("access_token", WFData.getInstance().access_token);
        params.put("id", id);
        // The request carries the shared access token and the gift id, and the URL is built from
        // the ohost field of WFData.
        http.Bget(WFData.getInstance().ohost+"/cards/draw",params,new StringResponseHandler() {
            @Override
            protected void onResponse(String content, URL url, int code) {
                switch (code){
                    case 200:
                        try {
                            JSONObject jsonObj = new JSONObject(content);
                            String giftCode = jsonObj.optString("cardpass");
                            if (!TextUtils.isEmpty(giftCode)) {
                                // The row is flagged as drawn in place, and notifyDataSetChanged
                                // re-binds it so its button switches to Received before the code
                                // page opens.
                                data.get(position).put("is_draw", "1");
                                notifyDataSetChanged();

                                Intent i = new Intent(mContext, WFWebActivity.class);
                                i.putExtra("type", "gift1");
                                i.putExtra("code", giftCode);
                                mContext.startActivity(i);
                            }else {
                                // A 200 reply whose cardpass is missing or empty only shows a
                                // failure toast; malformed JSON is just printed, with no message
                                // to the user.
                                Toast.makeText(mContext, mContext.getResources().getString(WoR.string.xmw_pack_fail), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    default:
                        Toast.makeText(mContext, mContext.getResources().getString(WoR.string.xmw_data_fail),Toast.LENGTH_SHORT).show();
                        // Any status other than 200 closes the screen, so mContext must be an
                        // Activity, or this cast throws.
                        Activity activity = (Activity) mContext;
                        activity.finish();
                        break;
                }
            }
        });
    }

    /**
     * Gives the remaining share as a whole-number percent string in the default locale. For
     * example, all "200" and resum "50" give 50/200 = 0.25, which is 25, so the result is "25". A
     * total of 0 gives "0" instead of dividing by zero.
     */
    private String getPerSent(String all,String resum){
        NumberFormat numberFormat = NumberFormat.getInstance();
        // 设置精确到小数点后0位
        numberFormat.setMaximumFractionDigits(0);
        double remain = Integer.parseInt(resum)*1.0;
        double total = Integer.parseInt(all)*1.0;
        double ratio = total == 0 ? 0 : (remain)/(total);
        return numberFormat.format(ratio*100);
    }

}
