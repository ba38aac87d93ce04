package com.aldedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldedex.app.lib.WoR;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows saved account names with the last list element first. Each row also has a delete control.
 * Both row and delete taps report the index in the backing list, not the on-screen position, to
 * the OnClicked listener.
 */
public class XmwAccountAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> list = new ArrayList<String>();
    public OnClicked mOnClicked;
    public XmwAccountAdapter(Context context, List<String> list) {
        mContext = context;
        this.list = list;
    }

    /**
     * Only swaps the reference; the view shows the new list only after the caller calls
     * notifyDataSetChanged.
     */
    public void setList(List<String> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Screen position maps to the reversed index: with list [a, b, c], position 0 returns c.
        return list.get(getCount() - 1 - position);
    }

    @Override
    public long getItemId(int position) {
        // Unlike getItem, this returns the on-screen position, not the reversed index.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(WoR.layout.account_item, null);
            holder.relativeLayout = (RelativeLayout) convertView.findViewById(WoR.id.account_item_layout);
            holder.delBtn = (LinearLayout) convertView.findViewById(WoR.id.del_account);
            holder.textView = (TextView) convertView.findViewById(WoR.id.account_item_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // realPosition is the index into list, so listeners can remove or select that exact
        // element; with three accounts, the top row reports 2.
        final int realPosition = getCount() - 1 - position;
        // 显示itemView数据
        holder.textView.setText(String.format("%s", list.get(realPosition)));
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener must be set with setOnClicked before any tap, since mOnClicked is
                // called without a null check.
                mOnClicked.onItemSelected(realPosition);
            }
        });
        holder.delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClicked.onItemDelete(realPosition);
            }
        });
        return convertView;
    }

    class ViewHolder {
        RelativeLayout relativeLayout;
        LinearLayout delBtn;
        TextView textView;
    }

    /**
     * 侦听删除和选择事件
     */
    public interface OnClicked {
        void onItemDelete(int position);
        void onItemSelected(int position);
    }

    public void setOnClicked(OnClicked mOnClicked) {
        this.mOnClicked = mOnClicked;
    }
}
