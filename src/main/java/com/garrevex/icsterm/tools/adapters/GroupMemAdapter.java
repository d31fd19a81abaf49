/*
 * Renders a member list with no tap handling. Each row shows an online or offline icon, the name,
 * and tags for the local terminal, for a member with audio on, and for a member who has joined.
 * Rows are recycled through a ViewHolder kept in the view tag, and every tag is rewritten on each
 * bind so a recycled row never keeps stale text.
 */
package com.garrevex.icsterm.tools.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevex.icsterm.R;
import com.garrevex.icsterm.def.PubConfDef;
import com.garrevex.icsterm.middleware.swSystemConfigure;

import java.util.List;

public class GroupMemAdapter extends ArrayAdapter<PubConfDef.IMemberInfo> {
    private int resourceId;


    public GroupMemAdapter(Context context, int textViewResourceId, List<PubConfDef.IMemberInfo> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;

    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {

        PubConfDef.IMemberInfo imermber = getItem(position);
        View view;
        ViewHolder viewHolder;
        // A new row is inflated and its views are looked up once; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mem_icon_name                = (ImageView)view.findViewById(R.id.mem_icon_name);
            viewHolder.mem_name                     = (TextView)view.findViewById(R.id.mem_name);
            viewHolder.mem_name_desp                = (TextView)view.findViewById(R.id.mem_name_desp);
            viewHolder.mem_name_desp_mark           = (TextView)view.findViewById(R.id.mem_name_desp_mark);
            viewHolder.mem_name_desp_conf_state     = (TextView)view.findViewById(R.id.mem_name_desp_conf_state);
            view.setTag(viewHolder);
        }
        else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // Type 3 gets the monitor drawable and every other Type the talk drawable, with off
        // variants when the member is not online.
        if(imermber.Type == 3){
            if(imermber.bOnline)
                viewHolder.mem_icon_name.setImageResource(R.drawable.i_monitor);
            else
                viewHolder.mem_icon_name.setImageResource(R.drawable.i_monitor_off);
        }
        else{
            if(imermber.bOnline)
                viewHolder.mem_icon_name.setImageResource(R.drawable.i_talk);
            else
                viewHolder.mem_icon_name.setImageResource(R.drawable.i_talk_off);
        }
        viewHolder.mem_name.setText(imermber.Name);
        viewHolder.mem_name_desp.setText("");
        // The local terminal's row is found by comparing ID with the configured self id; ID must
        // be non-null because equals is called on it.
        if( imermber.ID.equals(swSystemConfigure.getInstance().getTermIdSelf())) {
            viewHolder.mem_name_desp.setText("(我)");
        }
        else
            viewHolder.mem_name_desp.setText("");

        // Here audioOn is shown as the speaking text tag rather than as an icon.
        if(imermber.audioOn)
            viewHolder.mem_name_desp_mark.setText("(正在发言)");
        else
            viewHolder.mem_name_desp_mark.setText("");

        // bInConf adds the joined tag; otherwise the text is cleared for reuse.
        if(imermber.bInConf)
            viewHolder.mem_name_desp_conf_state.setText("(已加入)");
        else
            viewHolder.mem_name_desp_conf_state.setText("");

        return view;
    }

    class ViewHolder{
        ImageView                           mem_icon_name;
        TextView                            mem_name;
        TextView                            mem_name_desp;
        TextView                            mem_name_desp_mark;
        TextView                            mem_name_desp_conf_state;
    }
}
