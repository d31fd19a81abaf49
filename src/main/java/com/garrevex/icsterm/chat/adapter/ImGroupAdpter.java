package com.garrevex.icsterm.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevex.icsterm.R;
import com.garrevex.icsterm.chat.ChatActivity;
import com.garrevex.icsterm.chat.sdk.FWGroup;

import java.util.List;

/**
 * The IM group list: per row the group's name and member count; a tap opens the group chat.
 */
public class ImGroupAdpter extends BaseAdapter {
    private final Context context;
    private final List<FWGroup> groups;

    public ImGroupAdpter(Context context, List<FWGroup> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_msg, parent, false);
        }
        final FWGroup group = groups.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_head)).setImageResource(R.drawable.group_head);
        ((TextView) convertView.findViewById(R.id.txt_name)).setText(group.getNick());
        ((TextView) convertView.findViewById(R.id.txt_content)).setText(group.getMembers().size() + "人");
        ((TextView) convertView.findViewById(R.id.txt_time)).setText("");
        convertView.findViewById(R.id.txt_unread).setVisibility(View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("TYPE", 2);
                intent.putExtra("GROUP_ID", group.getGroupId());
                intent.putExtra("NAME", group.getNick());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
