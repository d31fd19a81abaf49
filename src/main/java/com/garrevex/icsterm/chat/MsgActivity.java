/*
 * Shows every chat conversation that has at least one message, newest first, and opens a chat
 * screen when a row is tapped. onCreate and the orientation handler each pick a layout, look up
 * the views, rebuild the list and rebuild the title popup. onResume and EventBus events of type 3
 * or 6 rebuild only the list. conversationList is shared with the adapter and is cleared before
 * each rebuild, because initViews only appends to it. The activity registers with EventBus in
 * onStart and unregisters in onDestroy.
 */
package com.garrevex.icsterm.chat;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrevex.icsterm.ContactsActivity;
import com.garrevex.icsterm.R;
import com.garrevex.icsterm.SwMyCallbackActivity;
import com.garrevex.icsterm.chat.adapter.NewMsgAdpter;
import com.garrevex.icsterm.chat.bean.User;
import com.garrevex.icsterm.chat.common.NetUtil;
import com.garrevex.icsterm.chat.common.Utils;
import com.garrevex.icsterm.chat.dialog.TitleMenu.ActionItem;
import com.garrevex.icsterm.chat.dialog.TitleMenu.TitlePopup;
import com.garrevex.icsterm.chat.sdk.FWChatManager;
import com.garrevex.icsterm.chat.sdk.FWConversation;
import com.garrevex.icsterm.chat.sdk.FWGroup;
import com.garrevex.icsterm.chat.sdk.FWGroupManager;
import com.garrevex.icsterm.chat.sdk.FWMessage;
import com.garrevex.icsterm.def.EventBusMessage;
import com.garrevex.icsterm.middleware.swSystemConfigure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MsgActivity extends SwMyCallbackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LinearLayout img_back;
    private TextView txt_title;
    private ImageView img_right;
    private ListView lvContact;
    private TitlePopup titlePopup;
    private NewMsgAdpter adpter;
    public RelativeLayout errorItem;
    public TextView errorText;
    swSystemConfigure sc = swSystemConfigure.getInstance();
    /**
     * Backing list handed to NewMsgAdpter; initViews appends to it, so every caller clears it
     * first or rows would appear twice.
     */
    private List<FWConversation> conversationList = new ArrayList<FWConversation>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_msg_land);
        } else {
            setContentView(R.layout.activity_msg);
        }
        // findViewById must run first: initViews and setOnListener dereference the fields it fills
        // and would throw on null otherwise.
        findViewById();
        initViews();
        setOnListener();
        initPopWindow();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_msg_land);
            setConfiguration();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_msg);
            setConfiguration();
        }
    }

    /**
     * Clears first because initViews appends to the same list the old adapter used.
     */
    private void setConfiguration() {
        this.conversationList.clear();
        findViewById();
        initViews();
        setOnListener();
        initPopWindow();
    }



    @Override
    protected void onStart() {
        super.onStart();
        //此方法就是注册
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);  //EventBus的使用
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, which already filled the list; without this
        // clear the first screen would show each conversation twice.
        conversationList.clear();
        initViews();
    }

    public void refresh(){
        conversationList.clear();
        initViews();
    }

    /**
     * Builds a new adapter on every call instead of notifying the old one, and shows txt_nochat
     * only when no conversation has messages.
     */
    private void initViews() {
        txt_title.setText("消息");
        img_back.setVisibility(View.VISIBLE);
        img_right.setVisibility(View.VISIBLE);
        img_right.setImageResource(R.drawable.icon_add);
        conversationList.addAll(loadConversationsWithRecentChat());
        if(conversationList!=null&&conversationList.size()>0){
            findViewById(R.id.txt_nochat).setVisibility(View.GONE);
        }else {
            findViewById(R.id.txt_nochat).setVisibility(View.VISIBLE);
        }
        adpter = new NewMsgAdpter(MsgActivity.this, conversationList);
        lvContact.setAdapter(adpter);
    }

    /**
     * errorText is looked up inside errorItem, so both layouts must contain rl_error_item with
     * tv_connect_errormsg, or this throws.
     */
    private void findViewById() {
        img_back = (LinearLayout) findViewById(R.id.img_back);
        txt_title = (TextView) findViewById(R.id.txt_title);
        img_right = (ImageView) findViewById(R.id.img_right);
        lvContact = (ListView) findViewById(R.id.listview);
        errorItem = (RelativeLayout) findViewById(R.id.rl_error_item);
        errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
    }

    private void setOnListener() {
        img_right.setOnClickListener(this);
        img_back.setOnClickListener(this);
        lvContact.setOnItemClickListener(this);
        errorItem.setOnClickListener(this);
        findViewById(R.id.tv_system_msg).setOnClickListener(this);
    }

    /**
     * Popup positions follow the order of addAction calls; the single action added here is index
     * 0, which opens ContactsActivity.
     */
    private void initPopWindow() {
        titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titlePopup.setItemOnClickListener(onitemClick);
        titlePopup.addAction(new ActionItem(this, "选择联系人", R.drawable.icon_menu_addfriend));
    }

    private TitlePopup.OnItemOnClickListener onitemClick = new TitlePopup.OnItemOnClickListener() {

        @Override
        public void onItemClick(ActionItem item, int position) {
            switch (position) {
                case 0:
                    Utils.start_AppCompatActivity(MsgActivity.this, ContactsActivity.class, null);
                    break;
                case 1:
                    Utils.start_AppCompatActivity(MsgActivity.this, AddGroupChatActivity.class, null);
                    break;
            }
        }
    };
    @Override
    public void onMyLogicEvent(int nType, int eventCode, Object info) {

    }

    /**
     * Takes every conversation from the chat manager and keeps only those with messages; the
     * comparator below calls getLastMessage on each, so empty conversations must not reach it.
     */
    private List<FWConversation> loadConversationsWithRecentChat() {

        Hashtable<String, FWConversation> conversations = FWChatManager.getInstance().getAllConversations();
        List<FWConversation> returnConservations = new ArrayList<FWConversation>();
        Collection<FWConversation> allCons = conversations.values();
        for (FWConversation con : allCons) {
            if (con.getAllMessages().size() != 0) {
                returnConservations.add(con);
            }
        }
        sortConversationByLastChatTime(returnConservations);
        return returnConservations;
    }


    /**
     * Sorts by last message time, newest first: with con1 at 100 and con2 at 200 the comparator
     * returns 1, so con1 goes after con2. Equal times return 0, and Collections.sort keeps their
     * order from the Hashtable, which has no defined order.
     */
    private void sortConversationByLastChatTime(List<FWConversation> conversationList) {
        Collections.sort(conversationList, new Comparator<FWConversation>() {
            @Override
            public int compare(final FWConversation con1, final FWConversation con2) {

                FWMessage con2LastMessage = con2.getLastMessage();
                FWMessage con1LastMessage = con1.getLastMessage();
                if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
                    return 0;
                } else if (con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            finish();
        } else if (id == R.id.img_right) {
            // The popup is anchored under the title bar view, not under the tapped icon.
            titlePopup.show(findViewById(R.id.layout_bar));
        } else if (id == R.id.rl_error_item) {
            NetUtil.openSetNetWork(this);
        } else if (id == R.id.tv_system_msg) {
            Utils.start_Activity(this, SystemMsgActivity.class, null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        updateUnreadLabel();
        // The row position indexes conversationList directly, which holds because the adapter was
        // built from this same list.
        FWConversation conversation = conversationList.get(position);
        Intent intent = new Intent(this, ChatActivity.class);
        Hashtable<String, String> ChatRecord = adpter.getChatRecord();
        // When the adapter has no chat record, tapping a row does nothing.
        if (ChatRecord != null) {
            // Group chats are looked up by the conversation's user name; on success ChatActivity
            // gets TYPE 2, GROUP_ID and the group nick as NAME. If the lookup fails, a toast says
            // the group may have been dissolved or the user removed from it.
            if (conversation.isGroup()) {
                FWGroup group = FWGroupManager.getInstance().getGroup(conversation.getUserName());
                if(group != null){
                    intent.putExtra("TYPE", 2);
                    intent.putExtra("GROUP_ID", group.getGroupId());
                    intent.putExtra("NAME", group.getNick());
                    startActivity(intent);
                } else {
                    Toast.makeText(this,"无法查询到此群聊ID，可能已经解散或者被踢出此群聊！",Toast.LENGTH_SHORT).show();
                }

            } else {
                // One-to-one chats send TYPE 1 with the conversation user name as User_ID. The
                // display name comes from GloableParams.Users when the user is known; otherwise it
                // falls back to "好友", and an empty user name shows a toast instead of opening the
                // chat.
                User user = GloableParams.Users.get(conversation.getUserName());
                if (user != null) {
                    intent.putExtra("NAME", user.getUserName());
                    intent.putExtra("TYPE", 1);
                    intent.putExtra("User_ID", conversation.getUserName());
                    startActivity(intent);
                } else {
                    intent.putExtra("NAME", "好友");
                    intent.putExtra("TYPE", 1);
                    if(conversation.getUserName().isEmpty()){
                        Toast.makeText(this,"无法找到此用户的具体信息！",Toast.LENGTH_SHORT).show();
                    } else {
                        intent.putExtra("User_ID", conversation.getUserName());
                        startActivity(intent);
                    }
                }

            }
        }
    }
    public void updateUnreadLabel() {
    }
    //这个注解不可以丢，否则会报订阅者没注册的错
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMessage event) {
        // Event types 3 and 6 both rebuild the list, and MAIN thread mode makes the handler run on
        // the UI thread. The isFinishing check skips the rebuild while the activity is closing.
        if (event.getType() == 3) {
            if (this.isFinishing()) {
                return;
            }
            refresh();
        } else if (event.getType() == 6) {
            if (this.isFinishing()) {
                return;
            }
            refresh();
        }
    }
    @Override
    protected void onDestroy() {
        // Unregisters only if still registered, which mirrors the guarded register in onStart.
        super.onDestroy();
        //注销
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
