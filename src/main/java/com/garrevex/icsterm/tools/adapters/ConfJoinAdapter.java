/*
 * Binds conference summaries to list rows. getView inflates the row layout only when no recycled
 * view is offered, caches the child views in a ViewHolder stored as the view's tag, and rewrites
 * every field for the item at the given position. The public flags bShowCheckBox and bShowEdit are
 * read on each bind, so after changing them the caller must have the list redraw, for example
 * through notifyDataSetChanged, before rows change. Edit and delete taps both go to the one
 * listener with the row position, and the listener tells them apart by the clicked view.
 */
package com.garrevex.icsterm.tools.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevex.icsterm.R;
import com.garrevex.icsterm.def.InterfaceDef;
import com.garrevex.icsterm.def.PubConfDef;

import java.util.List;

public class ConfJoinAdapter  extends ArrayAdapter<PubConfDef.IConfInfo>
{
    /**
     * Layout inflated for each new row; the same id is passed to the superclass.
     */
    private int resourceId;

    public boolean bShowCheckBox     = false;
    public boolean bShowEdit         = false;
    /**
     * Receives edit and delete taps; while it is null, those taps do nothing.
     */
    public InterfaceDef.OnInnerItemClickListener listener = null;

    public ConfJoinAdapter(Context context, int resource, List<PubConfDef.IConfInfo> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent)
    {
        PubConfDef.IConfInfo iConf = getItem(position);
        View view;
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views looked up once; a recycled row reuses the holder kept in its tag.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.conf_title   = (TextView) view.findViewById(R.id.conf_title);
            viewHolder.conf_id      = (TextView) view.findViewById(R.id.conf_id);
            viewHolder.conf_chairman= (TextView) view.findViewById(R.id.conf_chairman);
            viewHolder.conf_type    = (TextView) view.findViewById(R.id.conf_type);
            viewHolder.conf_state   = (TextView) view.findViewById(R.id.conf_state);
            viewHolder.ck_sel       = (CheckBox) view.findViewById(R.id.conf_cksel);
            viewHolder.tv_edit_conf = (ImageView) view.findViewById(R.id.tv_edit_conf);
            viewHolder.tv_del_conf  = (ImageView) view.findViewById(R.id.tv_del_conf);

            view.setTag(viewHolder);
        }
        else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        if(bShowCheckBox){
            viewHolder.ck_sel.setVisibility(View.VISIBLE);
        }else{
            viewHolder.ck_sel.setVisibility(View.GONE);
        }
        if(bShowEdit){
            viewHolder.tv_edit_conf.setVisibility(View.VISIBLE);
            viewHolder.tv_del_conf.setVisibility(View.VISIBLE);
            // Listeners are replaced on every bind so the captured position matches the item a
            // recycled row now shows.
            viewHolder.tv_edit_conf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.OnClicked(position,v,convertView);
                    }
                }
            });
            viewHolder.tv_del_conf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.OnClicked(position,v,convertView);
                    }
                }
            });
        }else{
            viewHolder.tv_edit_conf.setVisibility(View.GONE);
            viewHolder.tv_del_conf.setVisibility(View.GONE);
        }

        viewHolder.conf_title.setText("会议名:"+ iConf.Name);
        viewHolder.conf_id.setText("会议ID:"+iConf.ID);
        viewHolder.conf_chairman.setText("创建人:"+ iConf.CreatorID);
        // ConfType values other than 1, 2 and 4 leave the type text empty; for example, 2 shows
        // the voice-conference label and 3 shows nothing.
        String strConfType = "";
        switch (iConf.ConfType){
            case 1:
                strConfType = "视频会议";
                break;
            case 2:
                strConfType = "语音会议";
                break;
            case 4:
                strConfType = "语音广播";
                break;
        }
        viewHolder.conf_type.setText(""+strConfType);
        viewHolder.conf_state.setText("状态:"+iConf.State+" "+iConf.ElapseTime);
        // Only State 2 shows the running label; every other state, including 0, shows idle.
        if(iConf.State==2){
            viewHolder.conf_state.setText("状态:正在运行");
        }else{
            viewHolder.conf_state.setText("状态:空闲");
        }
        return view;
    }

    class ViewHolder
    {
        TextView            conf_title;
        TextView            conf_id;
        TextView            conf_chairman;
        TextView            conf_type;
        TextView            conf_state;
        CheckBox            ck_sel;
        ImageView           tv_edit_conf;
        ImageView           tv_del_conf;
    }
}
