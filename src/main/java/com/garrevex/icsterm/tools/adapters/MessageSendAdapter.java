/*
 * Binds a list of string-keyed maps to rows of a caller-supplied layout. Each row shows an icon
 * with a count badge, a title and a content line. The constructor fixes which map keys and view
 * IDs are used: keys 0 to 3 supply icon type, title, content and count, and IDs 0 to 2 locate the
 * icon, title and content views. getView inflates or recycles a row, caches its views in a
 * ViewHolder, then reads the map at that position to set the icon, texts, count and content
 * visibility. setType and setData change state that is read on the next bind; neither redraws the
 * list by itself.
 */
package com.garrevex.icsterm.tools.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrevex.icsterm.R;
import com.garrevex.icsterm.tools.view.NumImageView;

import java.util.List;
import java.util.Map;

/**
 * 会话列表适配器，标题、内容、头像
 */
public class MessageSendAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater; // 界面加载
    /**
     * Backing rows; may be null, which getCount treats as an empty list.
     */
    private List<Map<String, Object>> mData; // list值
    /**
     * A value of 1 hides the content line in every row; any other value shows it.
     */
    private int nType;
    private int nResource; // 当前布局资源
    /**
     * Must hold at least four keys, read by index in getView: icon type, title, content and count.
     */
    private String[] listKey; // list所有key值
    /**
     * Must hold at least three view IDs in this order: the NumImageView, the title TextView and
     * the content TextView.
     */
    private int[] nResourceItemId; //list所以控件ID

    /**
     * @param context  上下文
     * @param data     List<Map<String, Object>>列表数据
     * @param resource 布局资源ID
     * @param from     list每行key值
     * @param to       list每行每控件ID
     */
    public MessageSendAdapter(Context context, List<Map<String, Object>> data, int resource,
                              String[] from, int[] to) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.nResource = resource;
        this.listKey = from;
        this.nResourceItemId = to;
        this.mContext = context;
        this.nType = 0;
    }

    /**
     * Read on the next getView only; call notifyDataSetChanged to redraw rows already on screen.
     */
    public void setType(int nType) {
        this.nType = nType;
    }

    /**
     * Accepts null, which makes getCount return 0. It does not notify the list, so the caller must
     * call notifyDataSetChanged for the change to appear.
     */
    public void setData(List<Map<String, Object>> data) {
        this.mData = data;
    }

    /**
     * Caches the child views of one row and is stored as the row's tag, so findViewById runs only
     * when a row is first inflated.
     */
    public class ViewHolder {
        // 人的时候的图标
        NumImageView imgTitle;
        // 标题
        TextView textTitle;
        // 内容
        TextView textContent;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // 获取listview中填充的控件
            convertView = mInflater.inflate(nResource, null);
            holder = new ViewHolder();
            holder.imgTitle = (NumImageView) convertView.findViewById(nResourceItemId[0]);
            // The icon's tag records the row position. It is reset on reuse so the touch listener
            // reads the current row, not the row the view was inflated for.
            holder.imgTitle.setTag(position);
            holder.textTitle = (TextView) convertView.findViewById(nResourceItemId[1]);
            holder.textContent = (TextView) convertView.findViewById(nResourceItemId[2]);
            convertView.setTag(holder);
        } else {
            // 重复利用,恢复TAG
            holder = (ViewHolder) convertView.getTag();
            holder.imgTitle.setTag(position);
        }
        // Throws if position is outside mData; getCount sets the range of positions the list asks
        // for.
        Map<String, Object> valuemap = mData.get(position);
        Object value = valuemap.get(listKey[0]);
        // Picks the icon from the type value's string form. "-1" hides the icon but keeps its
        // space; "0", "2" and "3" show head_48, and "5151" shows group_head, each only when the
        // content value is non-null. Any other type leaves the icon as the recycled row had it.
        if (value != null) {
            if ("-1".equals(value.toString())) {
                holder.imgTitle.setVisibility(View.INVISIBLE);
            } else if ("0".equals(value.toString()) || "2".equals(value.toString())) {
                value = valuemap.get(listKey[2]);
                if (value != null) {
                    // The content value is parsed as a boolean, so any text other than "true" (in
                    // any case) reads as false; both outcomes show the same drawable.
                    if (Boolean.parseBoolean(value.toString())) {
                        holder.imgTitle.setBackgroundResource(R.drawable.head_48);
                        holder.imgTitle.setVisibility(View.VISIBLE);
                    } else {
                        holder.imgTitle.setBackgroundResource(R.drawable.head_48);
                        holder.imgTitle.setVisibility(View.VISIBLE);
                    }
                }
            } else if ("3".equals(value.toString())) {
                value = valuemap.get(listKey[2]);
                if (value != null) {
                    if (Boolean.parseBoolean(value.toString())) {
                        holder.imgTitle.setBackgroundResource(R.drawable.head_48);
                        holder.imgTitle.setVisibility(View.VISIBLE);
                    } else {
                        holder.imgTitle.setBackgroundResource(R.drawable.head_48);
                        holder.imgTitle.setVisibility(View.VISIBLE);
                    }
                }
            } else if ("5151".equals(value.toString())) {
                value = valuemap.get(listKey[2]);
                if (value != null) {
                    if (Boolean.parseBoolean(value.toString())) {
                        holder.imgTitle.setBackgroundResource(R.drawable.group_head);
                        holder.imgTitle.setVisibility(View.VISIBLE);
                    } else {
                        holder.imgTitle.setBackgroundResource(R.drawable.group_head);
                        holder.imgTitle.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // A null title leaves the recycled row's text in place; otherwise the value's string form
        // is shown, even when it is empty.
        value = valuemap.get(listKey[1]);
        if (value != null) {
            if ("".equals(value)) {
                holder.textTitle.setText(value.toString());
            } else {
                holder.textTitle.setText(value.toString());
            }
        }
        value = valuemap.get(listKey[2]);
        if (value != null) {
            if ("".equals(value)) {
                holder.textContent.setText(value.toString());
            } else {
                holder.textContent.setText(value.toString());
            }
        }
        // The count must be a decimal integer string: "12" gives 12, and other text throws
        // NumberFormatException. A missing count resets the badge to 0, so a recycled row does not
        // keep an old number.
        value = valuemap.get(listKey[3]);
        if (value != null) {
            holder.imgTitle.setNum(Integer.parseInt(value.toString()));
        } else {
            holder.imgTitle.setNum(0);
        }
        if (nType == 1) {
            holder.textContent.setVisibility(View.GONE);
        } else {
            holder.textContent.setVisibility(View.VISIBLE);
        }
        final ViewHolder holder1= holder;
        // Each bind replaces the previous listener. On ACTION_DOWN it unboxes the position tag set
        // above. Returning false leaves the event unconsumed, so the list still handles clicks and
        // scrolling.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int nPos = (int) holder1.imgTitle.getTag();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                }
                return false;
            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        // A null list, for example after setData(null), counts as empty, so no rows are drawn.
        if (mData != null) {
            return mData.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Every position gives null here and id 0 below; row data can only be read through the
        // list passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
