/*
 * Renders one row per conference member, choosing an online or offline icon, the self, chairman
 * and in-conference tags, and which of the video, audio and arrow controls appear. Visibility is
 * decided in layers, and later steps override earlier ones: conference presence and attention mode
 * first, then the arrow, then the conference type, and last the member Type. Attention mode and
 * the conference type are both fixed in the constructor, and attention mode is the opposite of
 * isCreator. Taps on the three controls all go to one listener with the row position, and the
 * listener distinguishes them by the clicked view.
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
import com.garrevex.icsterm.middleware.swSystemConfigure;

import java.util.List;

public class ConfMemAdapter extends ArrayAdapter<PubConfDef.IMemberInfo> {
    private int resourceId;
    //监听
    public InterfaceDef.OnInnerItemClickListener listener = null;
    public long audioType = 0;
    public boolean hasCamera = true;
    //非创建者时为关注模式
    private boolean isAttentionMode = false;
    private boolean bVideoConfMode = false;
    /**
     * Compared against 1, 2 and 4 in getView; the default -1 matches none of them.
     */
    private int     nConfType =   -1;

    public ConfMemAdapter(Context context, int textViewResourceId, List<PubConfDef.IMemberInfo> objects,boolean isCreator, boolean bVideoConfMode_,int nConfType_) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        isAttentionMode = !isCreator;
        bVideoConfMode = bVideoConfMode_;
        nConfType  = nConfType_;
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {

        PubConfDef.IMemberInfo imermber = getItem(position);
        View view;
        ViewHolder viewHolder;
        // With no recycled row the layout is inflated and its views are looked up once; otherwise
        // the holder is read back from the view's tag.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mem_cksel                    = (CheckBox)view.findViewById(R.id.mem_cksel);
            viewHolder.mem_icon_name                = (ImageView)view.findViewById(R.id.mem_icon_name);
            viewHolder.mem_name                     = (TextView)view.findViewById(R.id.mem_name);
            viewHolder.mem_name_desp                = (TextView)view.findViewById(R.id.mem_name_desp);
            viewHolder.mem_name_desp_mark           = (TextView)view.findViewById(R.id.mem_name_desp_mark);
            viewHolder.mem_name_desp_conf_state     = (TextView)view.findViewById(R.id.mem_name_desp_conf_state);
            viewHolder.mem_icon_video               = (ImageView)view.findViewById(R.id.imgVideo);
            viewHolder.mem_icon_audio               = (ImageView)view.findViewById(R.id.imgAudio);
            viewHolder.mem_icon_arrow               = (ImageView)view.findViewById(R.id.imgArrow);
            view.setTag(viewHolder);
        }
        else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }


        // Audio starts hidden on every bind so a recycled row cannot keep the previous member's
        // audio icon; later branches turn it back on only where allowed.
        viewHolder.mem_icon_audio.setVisibility(View.GONE);
        // Type 3 members get the monitor drawable and all other Types get the talk drawable, each
        // with an off variant when not online.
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
        // Marks the local terminal's own row by comparing against the configured self id; ID must
        // be non-null because equals is called on it.
        if( imermber.ID.equals(swSystemConfigure.getInstance().getTermIdSelf())) {
            viewHolder.mem_name_desp.setText("(我)");
        }
        else
            viewHolder.mem_name_desp.setText("");

        if(imermber.bChairman)
            viewHolder.mem_name_desp_mark.setText("(主席)");
        else
            viewHolder.mem_name_desp_mark.setText("");

        if(imermber.bInConf)
            viewHolder.mem_name_desp_conf_state.setText("(在会)");
        else
            viewHolder.mem_name_desp_conf_state.setText("");

        if(imermber.videoOn)
            viewHolder.mem_icon_video.setImageResource(R.drawable.zm_video_on);
        else
            viewHolder.mem_icon_video.setImageResource(R.drawable.zm_video_off);

        if(imermber.audioOn)
            viewHolder.mem_icon_audio.setImageResource(R.drawable.zm_audio_on);
        else
            viewHolder.mem_icon_audio.setImageResource(R.drawable.zm_audio_off);

        // All three listeners are set again on every bind so the captured position matches the
        // member a recycled row now shows.
        viewHolder.mem_icon_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.OnClicked(position,v,convertView);
                }
            }
        });

        viewHolder.mem_icon_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.OnClicked(position,v,convertView);
                }
            }
        });
        viewHolder.mem_icon_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.OnClicked(position,v,convertView);
                }
            }
        });
        // Members not in the conference never show video or audio. In attention mode only the
        // local terminal's own row can show them.
        if(imermber.bInConf){
            if(isAttentionMode && !imermber.ID.equals(swSystemConfigure.getInstance().getTermIdSelf())){
                viewHolder.mem_icon_video.setVisibility(View.GONE);
                viewHolder.mem_icon_audio.setVisibility(View.GONE);
            }else{
                viewHolder.mem_icon_video.setVisibility(View.VISIBLE);
                // In type 2, audio is shown here alongside video, but the type check further down
                // hides video again, leaving only audio.
                if (nConfType==2) {
                    viewHolder.mem_icon_audio.setVisibility(View.VISIBLE);
                }else if (nConfType==1)
                {
                    // Example: in creator mode, type 1, a Type 32768 member in the conference gets
                    // video hidden and audio shown here. The final Type check then hides the arrow
                    // and video but keeps audio, because nConfType is 1 and Type is 32768.
                    if (imermber.Type==32768) {
                        viewHolder.mem_icon_video.setVisibility(View.GONE);
                        viewHolder.mem_icon_audio.setVisibility(View.VISIBLE);
                    }
                }
            }
        }else{
            viewHolder.mem_icon_video.setVisibility(View.GONE);
            viewHolder.mem_icon_audio.setVisibility(View.GONE);
        }

        // Attention mode always hides the arrow. In creator mode it is hidden only for the
        // chairman while in the conference. INVISIBLE keeps its space, so the row layout does not
        // shift.
        if( isAttentionMode){
            viewHolder.mem_icon_arrow.setVisibility(View.INVISIBLE);
        }
        else{
            if(imermber.bInConf && imermber.bChairman){
                viewHolder.mem_icon_arrow.setVisibility(View.INVISIBLE);
            }
            else
                viewHolder.mem_icon_arrow.setVisibility(View.VISIBLE);
        }

        // The conference type overrides earlier choices: type 2 hides video, and type 4 hides both
        // media icons whatever the membership or mode.
        if (nConfType==2) {
            viewHolder.mem_icon_video.setVisibility(View.GONE);

        }else if (nConfType==4) {
            viewHolder.mem_icon_video.setVisibility(View.GONE);
            viewHolder.mem_icon_audio.setVisibility(View.GONE);
        }

        // Only member Types 2 and 3 keep the arrow and media icons. All others lose them, even in
        // creator mode, except that a Type 32768 member in type 1 keeps the audio icon.
        if (imermber.Type!=3 && imermber.Type!=2) {
            viewHolder.mem_icon_arrow.setVisibility(View.INVISIBLE);
            viewHolder.mem_icon_video.setVisibility(View.GONE);
            if (nConfType!=1 || imermber.Type!=32768)
                viewHolder.mem_icon_audio.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Holds the row's child views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder{

        CheckBox                            mem_cksel;
        ImageView                           mem_icon_name;
        TextView                            mem_name;
        TextView                            mem_name_desp;
        TextView                            mem_name_desp_mark;
        TextView                            mem_name_desp_conf_state;
        ImageView                           mem_icon_video;
        ImageView                           mem_icon_audio;
        ImageView                           mem_icon_arrow;
    }
}
