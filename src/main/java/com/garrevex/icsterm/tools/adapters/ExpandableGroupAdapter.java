/*
 * Feeds a two-level expandable list. Each entry of classNameList is a group header, and its
 * children are the SortModel list stored in childItemData under that group's group_id. Header and
 * child views are recycled through holder objects kept in the view tag, and each bind rewrites
 * icons, text, check state and click listeners. Child check boxes mirror mapSel by member ID; the
 * adapter only reads that map. Header edit and delete taps go to listener with the group position,
 * and child check-box and arrow taps go to listener_group_click with both positions.
 */
package com.garrevex.icsterm.tools.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevex.icsterm.R;
import com.garrevex.icsterm.def.BGoupItem;
import com.garrevex.icsterm.def.InterfaceDef;
import com.garrevex.icsterm.tools.models.SortModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ExpandableGroupAdapter extends BaseExpandableListAdapter {
    //已选中的成员
    public Map<String, SortModel> mapSel = new HashMap<>();
    //是否是编组
    public boolean                m_bBianzuMode = false;
    /**
     * Receives edit and delete taps from group headers, with the group position.
     */
    public  InterfaceDef.OnInnerItemClickListener listener = null;
    /**
     * Receives check-box and arrow taps from child rows, with the group and child positions.
     */
    public  InterfaceDef.OnInnerItemGroupClickListener listener_group_click = null;
    private Context   context;
    private ArrayList<BGoupItem> classNameList;
    /**
     * Maps a group_id to that group's members; child lookups call get on it directly, so each
     * group_id in classNameList needs an entry.
     */
    private Map<String, ArrayList<SortModel>> childItemData;

    public ExpandableGroupAdapter(Context context,
                                  ArrayList<BGoupItem> classNameList,
                                  Map<String, ArrayList<SortModel>> childItemData) {
        this.context = context;
        this.childItemData = childItemData;
        this.classNameList = classNameList;
    }

    @Override
    public int getGroupCount() {
        return classNameList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null entry in classNameList counts as a group with no children.
        BGoupItem iBGoupItem = classNameList.get(groupPosition);
        if (iBGoupItem == null) {
            return 0;
        }
        String key = iBGoupItem.group_id;
        int count = childItemData.get(key).size();
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return classNameList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        BGoupItem iBGoupItem = classNameList.get(groupPosition);
        String key = iBGoupItem.group_id;
        return childItemData.get(key).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the positions themselves, so inserting or reordering groups changes them.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        HolderGroup holder;
        if (convertView == null) {
            holder = new HolderGroup();
            convertView = LayoutInflater.from(context).inflate(R.layout.expandable_group_item, null);
            holder.iv_group_icon    = (ImageView) convertView.findViewById(R.id.iv_group_icon);
            holder.tv_className     = (TextView) convertView.findViewById(R.id.tv_class_name);
            holder.tv_class_id      = (TextView) convertView.findViewById(R.id.tv_class_id);
            holder.iv_edit          = (ImageView) convertView.findViewById(R.id.iv_edit);
            holder.iv_delete        = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(holder);
        } else {
            holder = (HolderGroup) convertView.getTag();
        }

        // Final copy so the click listeners below can pass this row view along.
        final View view = convertView;

        holder.iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.OnClicked(groupPosition,v,view);
                }
            }
        });
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.OnClicked(groupPosition,v,view);
                }
            }
        });

        // The header drawable follows the expanded state the list passes in on each bind.
        if (isExpanded) {
            holder.iv_group_icon.setImageResource(R.drawable.tree_expand_exp);
        } else {
            holder.iv_group_icon.setImageResource(R.drawable.tree_expand_nor);
        }
        BGoupItem iBGoupItem = classNameList.get(groupPosition);
        holder.tv_className.setText(""+iBGoupItem.group_title);


        // In m_bBianzuMode the group_id is shown in parentheses beside the title; otherwise the id
        // text is cleared, which a recycled header needs.
        if (m_bBianzuMode) {
            holder.tv_class_id.setText("("+iBGoupItem.group_id+")");
        }else {
            holder.tv_class_id.setText("");
        }

        //是否是组的创建者
        if(!iBGoupItem.isCreator){
            // Edit and delete are GONE for groups the user did not create, so listener receives
            // those taps only for the creator's groups.
            holder.iv_edit.setVisibility(View.GONE);
            holder.iv_delete.setVisibility(View.GONE);
        }else{
            holder.iv_edit.setVisibility(View.VISIBLE);
            holder.iv_delete.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        BGoupItem iBGoupItem = classNameList.get(groupPosition);
        String key = iBGoupItem.group_id;
        final SortModel sortModel = childItemData.get(key).get(childPosition);
        HolderChild holder;
        if (convertView == null) {
            holder = new HolderChild();
            convertView = View.inflate(context, R.layout.expandable_group_child_item, null);
            holder.iv_name = (ImageView) convertView.findViewById(R.id.iv_name);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.imgArrow = (ImageView) convertView.findViewById(R.id.imgArrow);
            holder.ckSel = (CheckBox) convertView.findViewById(R.id.contact_cksel);
            convertView.setTag(holder);
        } else {
            holder = (HolderChild) convertView.getTag();
        }

        final   View view = convertView;
        // Check state is set from mapSel on every bind because a recycled child row would
        // otherwise keep the previous member's state.
        if (mapSel.containsKey(sortModel.getID())) {
            holder.ckSel.setChecked(true);
        } else {
            holder.ckSel.setChecked(false);
        }
        updateImage(holder.iv_name,sortModel);

        // A tap toggles the check box at once, but the next bind resets it from mapSel, so a tap
        // has a lasting effect only if the listener also updates mapSel.
        holder.ckSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener_group_click!=null){
                    listener_group_click.OnGroupClicked(groupPosition, childPosition,v,view);
                }
            }
        });

        holder.imgArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener_group_click!=null){
                    listener_group_click.OnGroupClicked(groupPosition,childPosition,v,view);
                }
            }
        });

        holder.tvName.setText(""+sortModel.getName());
        return convertView;
    }

    /**
     * Icon rule: Type 3 uses the monitor drawable and any other Type uses the talk drawable, each
     * with an off variant when getOnline is false.
     */
    public void updateImage(ImageView iv_name, SortModel sm){

        if (sm.getType()==3) {
            if (sm.getOnline()) {
                iv_name.setImageResource(R.drawable.i_monitor);
            } else {
                iv_name.setImageResource(R.drawable.i_monitor_off);
            }
        }else {
            if (sm.getOnline() ) {
                iv_name.setImageResource(R.drawable.i_talk);
            } else {
                iv_name.setImageResource(R.drawable.i_talk_off);
            }
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports selectable, so the list can also deliver its own child-click events.
        return true;
    }




    class HolderGroup {
        ImageView iv_group_icon;
        ImageView iv_edit;
        ImageView iv_delete;
        TextView tv_className;
        TextView tv_class_id;
    }

    class HolderChild {
        ImageView iv_name;
        ImageView imgArrow;
        TextView tvName;
        CheckBox ckSel;
    }


}
