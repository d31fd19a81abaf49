/*
 * Binds SortModel items to contact_item rows in one of three modes set by setMode: 0 for contacts,
 * 1 for call records and 2 for multimedia groups. The mode decides which text fields show and
 * which icon sits left of the title. Rows that share a first sort letter form a group, and getView
 * asks getSectionForPosition and getPositionForSection whether a row is the first of its group
 * before showing the letter header. Check box state lives in mapSel, keyed by row position; the
 * check box click handler writes it and every bind reads it back. The public flags and listener
 * are read at bind time, so changes appear once the list redraws.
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
public class SortAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Rows in display order. It must not be null, because getCount and getView use it without a
     * check.
     */
    private List<SortModel> list = null;

    private Context mContext;

    private Resources resources;

    /**
     * When true, each row's check box is shown and ticked according to mapSel; when false the box
     * is GONE.
     */
    public boolean bShowCheckBox;

    /**
     * When false, getView hides each row's arrow.
     */
    public boolean bShowRightArrow;

    /**
     * Called for check box and arrow clicks with the position, the clicked view and the row's
     * convertView. When null, a check box click only updates mapSel.
     */
    public InterfaceDef.OnInnerItemClickListener listener;

    /**
     * Maps row position to model for each ticked row. The keys are list indices, so an entry
     * follows the index, not the item, when the list changes.
     */
    public Map<Integer, SortModel> mapSel = new HashMap<Integer, SortModel>();

    private int nMode;//数据模式，0联系人，1通话记录，2多媒体组

    public SortAdapter(Context mContext, List<SortModel> list,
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
        // Replaces the backing list and redraws; mapSel is left unchanged.
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * 更新模式，显示不同的界面
     *
     * @param nMode 0联系人列表，1通话列表，2多媒体通话组列表
     */
    public void setMode(int nMode) {
        // Read on the next bind; unlike updateListView, this does not redraw by itself.
        this.nMode = nMode;
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return this.list.get(position);
    }

    public long getItemId(int position) {
        // Ids are positions, so they change when the list is reordered or replaced.
        return position;
    }

    public View getView(final int position, final View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view;
        // Kept final so the click listeners created below refer to this row's model.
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

        // Ticked state is rebuilt from mapSel on every bind, because a recycled box still shows
        // the previous row's state.
        final CheckBox ckSel = viewHolder.ckSel;
        if (bShowCheckBox) {
            ckSel.setVisibility(View.VISIBLE);
            if (this.mapSel.containsKey(position)) {
                ckSel.setChecked(true);
            } else {
                ckSel.setChecked(false);
            }
        } else {
            ckSel.setVisibility(View.GONE);
        }
        // A fresh listener on each bind ties the current position and model to the reused box. The
        // box toggles itself before onClick runs, so isChecked already gives the new state. The
        // listener receives the box as v and the passed-in convertView, which is null when the row
        // was just inflated.
        ckSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ckSel.isChecked()) {
                    mapSel.put(position, mContent);
                } else {
                    mapSel.remove(position);
                }
                if (listener != null) {
                    listener.OnClicked(position, v, convertView);
                }
            }
        });
        if (bShowRightArrow == false) {
            viewHolder.imgArrow.setVisibility(View.GONE);
        }
        // The arrow only reports the click to the listener; it leaves mapSel untouched.
        viewHolder.imgArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnClicked(position, v, convertView);
                }
            }
        });
        // Shows the header only for the first row of each group. Example: sort letters A, A, B
        // give section 65 for rows 0 and 1 and 66 for row 2. getPositionForSection(65) is 0 and
        // getPositionForSection(66) is 2, so rows 0 and 2 show headers.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getSortLetters());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        /**通讯记录字段的显示**/
        viewHolder.tv_duration.setVisibility(View.GONE);
        // All call-record fields are hidden first, so contact and group rows never keep leftovers
        // from a recycled call-record row; mode 1 shows them again.
        viewHolder.tv_name.setVisibility(View.GONE);
        viewHolder.tv_id.setVisibility(View.GONE);
        viewHolder.tv_talk_type.setVisibility(View.GONE);

        SortModel sm = this.list.get(position);
        // Stays null when no case below matches; passing null then clears any icon the recycled
        // title still held.
        Drawable pic = null;
        if (sm != null) {
            String txt = sm.getName();
            if (this.nMode == 0) {
                viewHolder.tvTitle.setText(txt);
                // Mode 0 takes the first matching case: type 251, type 252, type 3 by online
                // state, chairman value 1 or 2, and otherwise the talk icon by online state. A
                // type-3 row therefore gets the monitor icon even if its chairman value is 1 or 2.
                if (sm.getType() == 251) {// 广播
                    pic = resources.getDrawable(R.drawable.icon_poc_broadcast);
                    // setCompoundDrawables draws by the drawable's bounds, so each icon is given
                    // its minimum size here; with zero bounds it would not be drawn.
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
                viewHolder.tv_duration.setVisibility(View.VISIBLE);
                viewHolder.tv_name.setVisibility(View.VISIBLE);
                viewHolder.tv_id.setVisibility(View.VISIBLE);
                viewHolder.tv_talk_type.setVisibility(View.VISIBLE);

                // The title is emptied so only the call-record fields carry text, while the title
                // view still shows the direction icon.
                viewHolder.tvTitle.setText("");
                viewHolder.tv_name.setText(sm.getName());
                viewHolder.tv_id.setText(sm.getStartTime());
                viewHolder.tv_duration.setText(sm.getDuration());
                // Only "audio" and "video" set a label; any other talk type keeps the text of the
                // recycled row.
                if("audio".equals(sm.getTalkType())){
                    viewHolder.tv_talk_type.setText("语音");
                }else  if("video".equals(sm.getTalkType())){
                    viewHolder.tv_talk_type.setText("视频");
                }



                // Types 1 to 4 pick an icon for call direction and result; any other type leaves
                // pic null, so no icon is shown.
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
                // Types 1 and 2 pick the lock and mute icons; every other type gets the normal
                // group icon.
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
        // Runs in every mode, so the drawable left of the title always matches this row, including
        // clearing it when pic is null.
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
        // Returns the char code of the first sort letter as it stands: 'B' gives 66. An empty
        // sort-letter string throws.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * Scans rows in order for the first whose upper-cased first sort letter equals section, and
     * returns -1 if none does. getView calls it for each bound row, so each call costs up to
     * getCount lookups.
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
        // Takes the upper-cased first non-blank character, or "#" when it is not A to Z. For
        // example, " bob" gives "B" and "9x" gives "#". A blank or empty string throws, because
        // substring needs at least one character.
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
