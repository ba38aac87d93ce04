/*
 * Shows question-and-answer entries as an expandable list. Each group row displays one entry's
 * question and expands to a single child row holding its answer. Both kinds of row reuse
 * convertView when one is given, and look up their text view again on every bind.
 */
package com.aldedex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.aldedex.app.lib.WoR;
import com.aldedex.model.CommentQuestion;

import java.util.ArrayList;
import java.util.List;

/**
 * 常见问题 Adapter：问题为组，点开显示解答
 */
public class MyKFAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<CommentQuestion.Data> data;

    /**
     * A null question object or a null list falls back to an empty list, so the counts below are 0
     * instead of throwing.
     */
    public MyKFAdapter(Context context, CommentQuestion question) {
        this.mContext = context;
        if (question != null && question.getData() != null) {
            this.data = question.getData();
        } else {
            this.data = new ArrayList<CommentQuestion.Data>();
        }
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each question has exactly one child, its answer, so childPosition is always 0 in the
        // child methods below.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).getAnswer();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // With one child per group this id is 0 for every group. hasStableIds returns false, so
        // these ids need not be unique.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, WoR.layout.xmw_kf, null);
        }
        TextView tv_problem = (TextView) convertView.findViewById(WoR.id.cp_problem);
        tv_problem.setText(data.get(groupPosition).getQuestion());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, WoR.layout.item_lv, null);
        }
        TextView tv_answer = (TextView) convertView.findViewById(WoR.id.cp_answer);
        tv_answer.setText(data.get(groupPosition).getAnswer());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answer rows are not selectable, so they act as plain text under their question.
        return false;
    }
}
