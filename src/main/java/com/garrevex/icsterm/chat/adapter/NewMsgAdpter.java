package com.garrevex.icsterm.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevex.icsterm.R;
import com.garrevex.icsterm.chat.GloableParams;
import com.garrevex.icsterm.chat.bean.User;
import com.garrevex.icsterm.chat.sdk.DateUtils;
import com.garrevex.icsterm.chat.sdk.FWConversation;
import com.garrevex.icsterm.chat.sdk.FWGroup;
import com.garrevex.icsterm.chat.sdk.FWGroupManager;
import com.garrevex.icsterm.chat.sdk.FWMessage;
import com.garrevex.icsterm.chat.sdk.FileMessageBody;
import com.garrevex.icsterm.chat.sdk.LocationMessageBody;
import com.garrevex.icsterm.chat.sdk.TextMessageBody;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * The conversation list: per row the peer's or group's name, the last message, its time and the
 * number of unread messages.
 */
public class NewMsgAdpter extends BaseAdapter {
    private final Context context;
    private final List<FWConversation> conversations;
    /** Conversation id -> the name the row shows. */
    private final Hashtable<String, String> chatRecord = new Hashtable<>();

    public NewMsgAdpter(Context context, List<FWConversation> conversations) {
        this.context = context;
        this.conversations = conversations;
        for (FWConversation c : conversations) chatRecord.put(c.getUserName(), nameOf(c));
    }

    public Hashtable<String, String> getChatRecord() {
        return chatRecord;
    }

    /** A group's name, a terminal's name, else the id. */
    public static String nameOf(FWConversation c) {
        if (c.isGroup()) {
            FWGroup g = FWGroupManager.getInstance().getGroup(c.getUserName());
            return g != null && g.getGroupName() != null && !g.getGroupName().isEmpty() ? g.getGroupName() : c.getUserName();
        }
        User u = GloableParams.Users.get(c.getUserName());
        return u != null ? u.getUserName() : c.getUserName();
    }

    /** What a message says in one line: the text, or its kind and file name. */
    public static String summary(FWMessage m) {
        switch (m.getType()) {
            case TXT:
                return ((TextMessageBody) m.getBody()).getMessage();
            case LOCATION:
                return "[位置] " + ((LocationMessageBody) m.getBody()).address;
            case IMAGE:
                return "[图片] " + ((FileMessageBody) m.getBody()).fileName;
            case VOICE:
                return "[语音]";
            case VIDEO:
                return "[视频] " + ((FileMessageBody) m.getBody()).fileName;
            case FILE:
                return "[文件] " + ((FileMessageBody) m.getBody()).fileName;
            default:
                return "";
        }
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public Object getItem(int position) {
        return conversations.get(position);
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
        FWConversation c = conversations.get(position);
        FWMessage last = c.getLastMessage();
        ((ImageView) convertView.findViewById(R.id.iv_head)).setImageResource(c.isGroup() ? R.drawable.group_head : R.drawable.head);
        ((TextView) convertView.findViewById(R.id.txt_name)).setText(nameOf(c));
        String text = "";
        if (last != null) {
            text = summary(last);
            if (c.isGroup() && last.direct == FWMessage.Direct.RECEIVE && last.sender != null) {
                User u = GloableParams.Users.get(last.sender);
                text = (u != null ? u.getUserName() : last.sender) + ": " + text;
            }
            ((TextView) convertView.findViewById(R.id.txt_time)).setText(DateUtils.getTimestampString(new Date(last.getMsgTime())));
        }
        ((TextView) convertView.findViewById(R.id.txt_content)).setText(text);
        TextView unread = convertView.findViewById(R.id.txt_unread);
        int n = c.getUnreadMsgCount();
        unread.setText(n > 99 ? "99+" : String.valueOf(n));
        unread.setVisibility(n > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
