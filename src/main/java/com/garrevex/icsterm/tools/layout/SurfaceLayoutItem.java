/*
 * A grid cell for one talk channel that shows either a terminal id with a photo or a SurfaceView,
 * chosen by nTalkType, plus a title line describing the call state. startTalkState records the
 * remote terminal's name and id and switches the visible views for the current talk type. It then
 * calls updateChannelState to turn the ChannelState into title text. The visibility switch only
 * runs in init and startTalkState, so a talk type set after construction takes effect on the next
 * startTalkState.
 */
package com.garrevex.icsterm.tools.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrevex.icsterm.R;

public class SurfaceLayoutItem extends RelativeLayout {

    public TextView tv_title;
    public TextView tv_term_id;
    public ImageView iv_photo;

    public SurfaceView surface_view;
    public ChannelState state = ChannelState.Idle;
    public int nTalkType = 1;
    public String term_title = "";
    public String term_name = "";
    /**
     * An empty id marks this cell as unused to the container's channel lookups; it stays empty
     * until startTalkState sets it.
     */
    public String term_id = "";

    public SurfaceLayoutItem(Context context) {
        super(context);
        init(context, null);
    }

    public SurfaceLayoutItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SurfaceLayoutItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // All three constructors end here, so the child fields are set before any other method
        // runs; nTalkType is still its initial 1 at this point.
        inflate(context, R.layout.layout_surface_item, this);
        surface_view = findViewById(R.id.surface_view);
        tv_title = findViewById(R.id.tv_title);
        tv_term_id = findViewById(R.id.tv_term_id);
        iv_photo = findViewById(R.id.iv_photo);

        if (nTalkType == 1) {
            tv_term_id.setVisibility(View.VISIBLE);
            iv_photo.setVisibility(View.VISIBLE);
            surface_view.setVisibility(View.GONE);
        } else {
            tv_term_id.setVisibility(View.GONE);
            iv_photo.setVisibility(View.GONE);
            surface_view.setVisibility(View.VISIBLE);
        }
        tv_term_id.setText("");
        tv_title.setText("");

        // Runs after the branch above, so the photo starts hidden whichever talk type applied.
        iv_photo.setVisibility(GONE);
    }

    public void startTalkState(String name, String id, ChannelState newState) {
        state = newState;
        term_id = id;
        term_name = name;
        if (nTalkType == 1) {
            tv_term_id.setVisibility(View.VISIBLE);
            iv_photo.setVisibility(View.VISIBLE);
            surface_view.setVisibility(View.GONE);
            tv_term_id.setText(term_id);
        } else {
            tv_term_id.setVisibility(View.GONE);
            iv_photo.setVisibility(View.GONE);
            surface_view.setVisibility(View.VISIBLE);
        }

        updateChannelState(state);
    }

    /**
     * Package-private; the container reaches it through its own updateChannelState. Idle gives an
     * empty title and SetUP shows only the name; the other listed states append a status phrase to
     * the name, so Calling with name A gives "A 正在呼叫".
     */
    void updateChannelState(ChannelState newState) {
        state = newState;
        String title = "";
        if (state == ChannelState.Idle) {
            title = "";
        } else if (state == ChannelState.Calling) {
            title = term_name+" 正在呼叫";
        } else if (state == ChannelState.SetUP) {
            title = ""+term_name;
        } else if (state == ChannelState.TimeOut) {
            title = term_name+" 呼叫超时";
        } else if (state == ChannelState.Reject) {
            title = term_name+" 对方已拒绝";
        } else if (state == ChannelState.Close) {
            title = term_name+" 连接已结束";
        }
        tv_title.setText(title);
    }

    public enum ChannelState {
        Idle, Calling, SetUP, TimeOut, Close, Reject
    }
}
