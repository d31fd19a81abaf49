/*
 * Binds SystemPushMsgItemDef records to swipeable list rows. getView inflates the row layout given
 * to the constructor only when no recycled row is offered. It caches that row's child views in a
 * ViewHolder stored as the view's tag, then refills them from the item at each position. Each
 * row's delete area carries the message id as its tag and forwards clicks to the public listener
 * field, which the owner sets.
 */
package com.garrevex.icsterm.tools.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrevex.icsterm.R;
import com.garrevex.icsterm.chat.dialog.WarnTipDialog;
import com.garrevex.icsterm.chat.sdk.DateUtils;
import com.garrevex.icsterm.chat.widget.swipe.SwipeLayout;
import com.garrevex.icsterm.def.InterfaceDef;
import com.garrevex.icsterm.def.SystemPushMsgItemDef;

import java.util.Date;
import java.util.List;

/**
 * 系统推送消息适配器
 */
public class SystemPushMessageAdapter extends ArrayAdapter<SystemPushMsgItemDef> {
    protected Context context;
    private int resourceId;
    private WarnTipDialog Tipdialog;
    private int deleteID;
    public boolean bShowCheckBox = false;
    public boolean bShowEdit = false;

    public InterfaceDef.OnInnerItemClickListener listener = null;

    /**
     * textViewResourceId is used as the whole row layout that getView inflates, not just a text
     * view id.
     */
    public SystemPushMessageAdapter(Context context,
                          int textViewResourceId, List<SystemPushMsgItemDef> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        resourceId = textViewResourceId;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final SystemPushMsgItemDef item = getItem(position);
        View view;
        final ViewHolder viewHolder;
        // A null convertView means no recycled row is offered, so the layout is inflated and its
        // children looked up once; recycled rows reuse the holder kept in their tag.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txt_del = (LinearLayout) view.findViewById(R.id.ll_del);
            viewHolder.iv_head = view.findViewById(R.id.iv_head);
            viewHolder.tv_msg_from = view.findViewById(R.id.tv_msg_from);
            viewHolder.tv_msg_describe = view.findViewById(R.id.tv_msg_describe);
            viewHolder.tv_msg_time = view.findViewById(R.id.tv_msg_time);
            viewHolder.swipe = view.findViewById(R.id.swipe);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.swipe.setSwipeEnabled(true);
        // Stored as a Long so whoever handles the delete click can read the message id from the
        // clicked view.
        viewHolder.txt_del.setTag(Long.valueOf(item.msg_id));
        // Types 0 and 1 show the talk icon; any other type shows the group head image.
        if (item.msg_type == 1 || item.msg_type == 0) {
            viewHolder.iv_head.setImageResource(R.drawable.i_talk);
        } else {
            viewHolder.iv_head.setImageResource(R.drawable.group_head);
        }
        viewHolder.tv_msg_from.setText(item.msg_title);
        viewHolder.tv_msg_describe.setText(item.msg_describe);
        // msg_time is passed to Date(long), so it is read as milliseconds since the epoch.
        viewHolder.tv_msg_time.setText(DateUtils.getTimestampString(new Date(item.msg_time)));

        // A new listener is set on every bind so the captured position matches the row's current
        // item even after recycling; with no listener assigned, a click does nothing.
        viewHolder.txt_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.OnClicked(position, v, convertView);
            }
        });
        return view;
    }

    class ViewHolder {
        LinearLayout txt_del;
        ImageView iv_head;
        TextView tv_msg_from;
        TextView tv_msg_describe;
        TextView tv_msg_time;
        SwipeLayout swipe;
    }

}
