package com.garrevex.icsterm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ics.termsdk.TermSDKDef;

/**
 * The PoC group list of the group dispatch screen (landscape): one row "name(id)" per group.
 * The list is the screen's own, so notifyDataSetChanged shows its changes.
 */
public class GroupNameListAdapter extends BaseAdapter {
    private final ArrayList<TermSDKDef.IPoCController.IPoCGroupInfo> list;
    private final Context context;

    public GroupNameListAdapter(ArrayList<TermSDKDef.IPoCController.IPoCGroupInfo> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TermSDKDef.IPoCController.IPoCGroupInfo info = list.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1))
                .setText(info == null ? "" : info.getName() + "(" + info.getID() + ")");
        return convertView;
    }
}
