/*
 * Shows the group chats that include the local terminal, built from the group array kept by the
 * shared swSystemConfigure singleton. updateList rebuilds the list on creation and on every
 * resume. It also runs when a callback event arrives: onMyLogicEvent wraps the event into a
 * Message and passes it to the Handler, which refreshes only for a few event codes. The activity
 * registers itself as the callback target in onResume and clears that in finish, so events reach
 * it only while it is registered.
 */
package com.garrevex.icsterm.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevex.icsterm.R;
import com.garrevex.icsterm.SwMyCallbackActivity;
import com.garrevex.icsterm.chat.adapter.ImGroupAdpter;
import com.garrevex.icsterm.chat.common.Utils;
import com.garrevex.icsterm.chat.sdk.FWGroup;
import com.garrevex.icsterm.def.EventMsg;
import com.garrevex.icsterm.middleware.swSystemConfigure;

import ics.termsdk.TermSDKDef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 群聊简单列表页面
 *
 */
public class GroupListActivity extends SwMyCallbackActivity implements View.OnClickListener {
    /**
     * Shared singleton supplying the raw group array, the local terminal id and the callback
     * registration.
     */
    swSystemConfigure sc = swSystemConfigure.getInstance();
    /**
     * Stays null until a non-empty group array is first seen, then is created together with the
     * adapter and refilled in place, so the adapter always holds this same list instance.
     */
    List<FWGroup> m_grouplist = null;
    ImGroupAdpter adapter;
    private ListView mlistview;
    private LinearLayout img_back;
    private ImageView img_right;
    private TextView txt_title;
    TextView txt_nodata;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        initViews();
        initData();
    }

    protected void initViews() {
        txt_title = findViewById(R.id.txt_title);
        txt_title.setText("群聊");
        img_back = findViewById(R.id.img_back);
        img_back.setVisibility(View.VISIBLE);
        img_right = findViewById(R.id.img_right);
        img_right.setImageResource(R.drawable.icon_add);
        img_right.setVisibility(View.VISIBLE);
        mlistview = findViewById(R.id.listview);
        txt_nodata = findViewById(R.id.txt_nochat);
        img_back.setOnClickListener(this);
        img_right.setOnClickListener(this);
    }

    protected void initData() {
        updateList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                Utils.finish(GroupListActivity.this);
                break;
            case R.id.img_right:
                Utils.start_Activity(GroupListActivity.this, AddGroupChatActivity.class, null);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering on every resume makes this activity the callback target again after another
        // screen has replaced it.
        sc.onSetCallbackActivity(this);
        updateList();
    }

    @Override
    public void finish() {
        super.finish();
        // Unregisters after finishing so later events are no longer delivered to this closed
        // activity.
        sc.onSetCallbackActivity(null);
    }

    /****
     * 处理回调消息
     **********/
    @Override
    public void onMyLogicEvent(int nType, int eventCode, Object info) {
        // Events are sent through the handler, so updateList runs on the thread whose looper the
        // handler was created with, not inside the callback.
        EventMsg em = new EventMsg(eventCode, info);
        Message msg = handler.obtainMessage(nType, em);
        handler.sendMessage(msg);
    }

    /**
     * 处理回调消息
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Only messages of type 1 whose event code is 21248, 21249 or 21250 trigger a refresh;
            // all others are ignored. Returning false leaves the message unconsumed.
            if (msg.what == 1) {
                EventMsg em = (EventMsg) msg.obj;
                switch (em.eventCode) {
                    case 21248:
                    case 21249:
                    case 21250: {
                        updateList();//更新列表
                    }
                    break;
                }
            }
            return false;
        }
    });

    /**
     * Copies every group that includes the local terminal id into m_grouplist as an FWGroup, sorts
     * the result and notifies the adapter; an empty or null array shows the "no group chats" text
     * instead.
     */
    public void updateList() {
        int nleng = 0;
        // A null array is counted as length 0 and so follows the empty branch.
        if (sc.mImGroupList != null) {
            nleng = sc.mImGroupList.length;
        }
        if (nleng > 0) {
            // The adapter is created lazily on the first non-empty array and reused afterwards.
            if (adapter == null) {
                m_grouplist = new ArrayList<FWGroup>();
                adapter = new ImGroupAdpter(this, m_grouplist);
                mlistview.setAdapter(adapter);
            }
            m_grouplist.clear();//清理list
            txt_nodata.setVisibility(View.GONE);
            // A group is kept only if some member id equals the local terminal id; for example, a
            // group with members A and B is skipped when the local id is C.
            for (TermSDKDef.IGroupController.IGroupInfo inst : sc.mImGroupList) {
                //************ 自己所在的群组 *********************//
                boolean bFind = false;
                for (TermSDKDef.IMemberInfo item : inst.getAllMembers()) {
                    if (sc.getTermIdSelf().equals(item.id)) {
                        bFind = true;
                        break;
                    }
                }
                if (bFind) {
                    FWGroup fwGroup = new FWGroup(inst.id);
                    fwGroup.setNick(inst.name);
                    List<String> memberList = new ArrayList<>();
                    for (TermSDKDef.IMemberInfo item : inst.getAllMembers()) {
                        memberList.add(item.id);
                    }
                    // The FWGroup takes the group id, name, creator id and the full member id
                    // list.
                    fwGroup.setOwner(inst.creatorID);
                    fwGroup.setMembers(memberList);
                    m_grouplist.add(fwGroup);
                }
            }
            Collections.sort(m_grouplist, new ComparatorByGroupChatID());
            adapter.notifyDataSetChanged();
        } else {
            txt_nodata.setText("暂时没有群聊");
            txt_nodata.setVisibility(View.VISIBLE);
            // The adapter can still be null here if no group was ever shown, so the clear is
            // guarded.
            if (adapter != null) {
                m_grouplist.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }
}
