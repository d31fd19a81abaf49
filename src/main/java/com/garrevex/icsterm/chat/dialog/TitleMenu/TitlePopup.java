package com.garrevex.icsterm.chat.dialog.TitleMenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrevex.icsterm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The drop-down menu under a title bar: a list of ActionItems; picking one closes the menu and
 * tells the listener the item and its position (the order of addAction).
 */
public class TitlePopup extends PopupWindow {

    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }

    private final Context mContext;
    private final List<ActionItem> mActionItems = new ArrayList<>();
    private OnItemOnClickListener mItemOnClickListener;

    public TitlePopup(Context context, int width, int height) {
        super(context);
        mContext = context;
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xFF424242));
        ListView list = (ListView) LayoutInflater.from(context).inflate(R.layout.title_popup, null);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mActionItems.size();
            }

            @Override
            public Object getItem(int position) {
                return mActionItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = convertView != null ? (TextView) convertView
                        : (TextView) LayoutInflater.from(mContext).inflate(R.layout.title_popup_item, parent, false);
                ActionItem item = mActionItems.get(position);
                tv.setText(item.mTitle);
                tv.setCompoundDrawablesWithIntrinsicBounds(item.mDrawable, null, null, null);
                return tv;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            if (mItemOnClickListener != null) mItemOnClickListener.onItemClick(mActionItems.get(position), position);
        });
        setContentView(list);
    }

    public void addAction(ActionItem action) {
        if (action != null) mActionItems.add(action);
    }

    public void setItemOnClickListener(OnItemOnClickListener listener) {
        mItemOnClickListener = listener;
    }

    /** Shows the menu below the anchor, at its right edge. */
    public void show(View anchor) {
        showAsDropDown(anchor, 0, 0, Gravity.END);
    }
}
