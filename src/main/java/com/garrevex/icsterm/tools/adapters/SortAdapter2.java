/*
 * Binds SortModel items to contact_item rows for contacts, call records or multimedia groups,
 * chosen by setMode as 0, 1 or 2. The mode decides which text fields show and which icon precedes
 * the title. Rows are grouped by first sort letter, and getView shows a letter header only on the
 * row that getPositionForSection finds first for its letter. Ticked rows are kept in mapSel keyed
 * by the model's ID, so a selection stays with its item when updateListView reorders or replaces
 * the list. Before calling the listener, both click handlers put the row's model in the clicked
 * view's tag.
 */
package com.garrevex.icsterm.tools.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garrevex.icsterm.R;
import com.garrevex.icsterm.def.InterfaceDef;
import com.garrevex.icsterm.tools.models.SortModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录等列表适配器
 */
public class SortAdapter2 extends BaseAdapter implements SectionIndexer {

    /**
     * Rows in display order. It must not be null, because getCount and getView use it directly.
     */
    private List<SortModel> list = null;

    private Context mContext;

    private Resources resources;

    /**
     * When true, each row's check box is shown and ticked according to mapSel; when false it is
     * GONE.
     */
    public boolean bShowCheckBox;

    /**
     * When false, getView hides each row's arrow.
     */
    public boolean bShowRightArrow;

    /**
     * Receives check box and arrow clicks. When it is null, clicks only change mapSel and the
     * model is not placed in the view's tag.
     */
    public InterfaceDef.OnInnerItemClickListener listener;

    /**
     * Maps model ID to model for each ticked row. Keying by ID keeps a selection attached to its
     * item across list updates, and two models with the same ID share one entry.
     */
    public Map<String, SortModel> mapSel = new HashMap<>();

    private int nMode;//数据模式，0联系人，1通话记录，2多媒体组

    public SortAdapter2(Context mContext, List<SortModel> list,
                        Resources resources) {
        this.bShowCheckBox = false;
        this.bShowRightArrow = true;
        this.listener = null;
        this.mContext = mContext;
        this.list = list;
        this.resources = resources;
        this.nMode = 0;
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     *
     * @param list
     */
    public void updateListView(List<SortModel> list) {
        // Swaps in the new list and redraws; mapSel keeps its entries, which still match by ID.
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * 更新模式，显示不同的界面
     *
     * @param nMode 0联系人列表，1通话列表，2多媒体通话组列表
     */
    public void setMode(int nMode) {
        // Read on the next bind; call updateListView or notifyDataSetChanged to redraw.
        this.nMode = nMode;
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return this.list.get(position);
    }

    public long getItemId(int position) {
        // Ids are positions, so they shift when the list changes.
        return position;
    }

    public View getView(final int position, final View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view;
        // Kept final so the listeners below capture this row's model and position.
        final SortModel mContent = list.get(position);
        // A new row view is inflated and its child views are looked up once; a recycled view
        // brings its holder in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.contact_item, null);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.imgArrow = (ImageView) view.findViewById(R.id.imgArrow);
            viewHolder.ckSel = (CheckBox) view.findViewById(R.id.contact_cksel);
            viewHolder.tv_id = (TextView) view.findViewById(R.id.tv_id);

            viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.tv_duration = (TextView) view.findViewById(R.id.tv_duration);
            viewHolder.tv_talk_type = (TextView) view.findViewById(R.id.tv_talk_type);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        final CheckBox ckSel = viewHolder.ckSel;
        if (bShowCheckBox) {
            ckSel.setVisibility(View.VISIBLE);
            // Ticked state is looked up by this item's ID on every bind, so a recycled box shows
            // this item's state and not the previous occupant's.
            if (this.mapSel.containsKey(mContent.getID())) {
                ckSel.setChecked(true);
            } else {
                ckSel.setChecked(false);
            }
        } else {
            ckSel.setVisibility(View.GONE);
        }
        // Re-attached on every bind so the reused box acts for the current model. The box toggles
        // before onClick, so isChecked already reflects the user's new choice.
        ckSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ckSel.isChecked()) {
                    mapSel.put(mContent.getID(), mContent);
                } else {
                    mapSel.remove(mContent.getID());
                }
                if (listener != null) {
                    // The clicked view carries the model in its tag, so the listener can read it
                    // without indexing the list. The third argument is the passed-in convertView,
                    // which is null for a freshly inflated row.
                    v.setTag(mContent);
                    listener.OnClicked(position, v, convertView);
                }
            }
        });
        if (bShowRightArrow == false) {
            viewHolder.imgArrow.setVisibility(View.GONE);
        }
        // The arrow reports the click with the model tagged on it but does not change mapSel.
        viewHolder.imgArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    v.setTag(mContent);
                    listener.OnClicked(position, v, convertView);
                }
            }
        });

        // Shows the header only on the group's first row. Example: sort letters C, C, D give
        // sections 67, 67, 68; the scan returns 0 for 67 and 2 for 68, so rows 0 and 2 show C and
        // D.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getSortLetters());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        /**通讯记录字段的显示**/
        viewHolder.tv_duration.setVisibility(View.GONE);
        // Duration, name, start-time and talk-type fields are reset to GONE, so modes 0 and 2
        // never show values left by a recycled call-record row.
        viewHolder.tv_name.setVisibility(View.GONE);
        viewHolder.tv_id.setVisibility(View.GONE);
        viewHolder.tv_talk_type.setVisibility(View.GONE);

        SortModel sm = this.list.get(position);
        // Left null when no case matches, so the title's previous icon is cleared below.
        Drawable pic = null;
        if (sm != null) {
            String txt = sm.getName();
            if (this.nMode == 0) {
                viewHolder.tvTitle.setText(txt);
                // Mode 0 takes the first matching case: type 251, type 252, type 3 by online
                // state, chairman value 1 or 2, and otherwise talk by online state. A type-3 row
                // gets the monitor icon whatever its chairman value.
                if (sm.getType() == 251) {// 广播
                    pic = resources.getDrawable(R.drawable.icon_poc_broadcast);
                    // Bounds are set because setCompoundDrawables uses them as given; a drawable
                    // with empty bounds would not be drawn.
                    pic.setBounds(0, 0, pic.getMinimumWidth(),
                            pic.getMinimumHeight());
                } else if (sm.getType() == 252) {// 临时
                    pic = resources.getDrawable(R.drawable.icon_poc_conf);
                    pic.setBounds(0, 0, pic.getMinimumWidth(),
                            pic.getMinimumHeight());
                } else if (sm.getType() == 3) {// 监听
                    if (sm.getOnline()) {
                        pic = resources.getDrawable(R.drawable.i_monitor);
                    } else {
                        pic = resources.getDrawable(R.drawable.i_monitor_off);
                    }
                    pic.setBounds(0, 0, pic.getMinimumWidth(),
                            pic.getMinimumHeight());
                } else if (sm.getIsChairman() == 1 || sm.getIsChairman() == 2) {// 会议
                    pic = resources.getDrawable(R.drawable.i_conf);
                    pic.setBounds(0, 0, pic.getMinimumWidth(),
                            pic.getMinimumHeight());
                } else {
                    if (sm.getOnline()) {
                        pic = resources.getDrawable(R.drawable.i_talk);
                    } else {
                        pic = resources.getDrawable(R.drawable.i_talk_off);
                    }
                    pic.setBounds(0, 0, pic.getMinimumWidth(),
                            pic.getMinimumHeight());
                }
            } else if (this.nMode == 1) {
                // Mode 1 shows the duration, name and start-time fields again; the talk-type field
                // stays hidden from the reset above.
                viewHolder.tv_duration.setVisibility(View.VISIBLE);
                viewHolder.tv_name.setVisibility(View.VISIBLE);
                viewHolder.tv_id.setVisibility(View.VISIBLE);

                // The title text is emptied, leaving only the direction icon in the title view.
                viewHolder.tvTitle.setText("");
                viewHolder.tv_name.setText(sm.getName());
                viewHolder.tv_id.setText(sm.getStartTime());
                viewHolder.tv_duration.setText(sm.getDuration());

                // Types 1 to 4 select a call direction and result icon; other types keep pic null,
                // so the title has no icon.
                if (sm.getType() == 1) {// 呼入失败
                    pic = resources.getDrawable(R.drawable.btn_call_in_failed);
                    pic.setBounds(0, 0, pic.getMinimumWidth(), pic
                            .getMinimumHeight());
                } else if (sm.getType() == 2) {// 呼出成功
                    pic = resources.getDrawable(R.drawable.btn_call_out_success);
                    pic.setBounds(0, 0, pic.getMinimumWidth(), pic
                            .getMinimumHeight());
                } else if (sm.getType() == 3) {// 呼出失败
                    pic = resources.getDrawable(R.drawable.btn_call_out_failed);
                    pic.setBounds(0, 0, pic.getMinimumWidth(), pic
                            .getMinimumHeight());
                } else if (sm.getType() == 4) {// 呼入成功
                    pic = resources.getDrawable(R.drawable.btn_call_in_success);
                    pic.setBounds(0, 0, pic.getMinimumWidth(), pic
                            .getMinimumHeight());
                }
            } else if (this.nMode == 2) {
                viewHolder.tvTitle.setText(txt);
                // Type 1 gives the lock icon and type 2 the mute icon; any other type falls back
                // to the normal group icon.
                if (sm.getType() == 1) {// 锁定
                    pic = resources.getDrawable(R.drawable.sip_group_lock);
                    pic.setBounds(0, 0, pic.getMinimumWidth(), pic
                            .getMinimumHeight());
                } else if (sm.getType() == 2) {// 静音
                    pic = resources.getDrawable(R.drawable.sip_group_mute);
                    pic.setBounds(0, 0, pic.getMinimumWidth(), pic
                            .getMinimumHeight());
                } else {// 正常
                    pic = resources.getDrawable(R.drawable.sip_group_icon);
                    pic.setBounds(0, 0, pic.getMinimumWidth(), pic
                            .getMinimumHeight());
                }
            }
        }
        //使用setCompoundDrawables
        viewHolder.tvTitle.setCompoundDrawablePadding(6);
        // Applied for every mode and every match, so the icon always reflects this row, including
        // null to clear it.
        viewHolder.tvTitle.setCompoundDrawables(pic, null, null,
                null);
        return view;
    }

    /**
     * Holds the child views of one contact_item row and is stored as that row's tag.
     */
    final static class ViewHolder {
        CheckBox ckSel;
        TextView tvLetter;
        TextView tvTitle;
        ImageView imgArrow;
        TextView tv_id;
        TextView tv_name;

        TextView tv_duration;
        TextView tv_talk_type;
    }

    public int getSectionForPosition(int position) {
        // Returns the first sort letter's char code unchanged, e.g. 'D' gives 68. It throws when
        // the sort letters are empty.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * Linear search for the first row whose upper-cased first sort letter equals section,
     * returning -1 if there is none. getView calls it on every bind, so each call costs up to
     * getCount row reads.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    private String getAlpha(String str) {
        // Takes the upper-cased first non-blank character, or "#" for anything outside A to Z. For
        // example, "  amy" gives "A" and "1a" gives "#". A blank or empty input throws, because
        // substring(0, 1) needs one character.
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    public static final int vc3_poc_type_base = 250;

    public static class SipConfType {
        public static final int PTT = 0;
        public static final int BROADCAST = 1; //广播
        public static final int COMMON = 2; //普通临时
        public static final int ANY = 3; //任意

    }
}
