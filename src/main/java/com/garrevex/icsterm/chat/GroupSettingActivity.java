/*
 * Shows the settings page for one group chat: its name, id and creator, plus a grid of member
 * cells. The page can clear the chat history or delete the group and, for the group owner, open
 * group editing. initData resolves the group from the GROUP_ID intent extra and closes the page if
 * it is not found. It then maps member ids to User objects for the GridAdapter and sets is_admin
 * when the local terminal owns the group. is_admin controls which buttons are visible and whether
 * the grid shows two extra trailing cells.
 */
package com.garrevex.icsterm.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrevex.icsterm.R;
import com.garrevex.icsterm.chat.bean.User;
import com.garrevex.icsterm.chat.common.Utils;
import com.garrevex.icsterm.chat.dialog.WarnTipDialog;
import com.garrevex.icsterm.chat.sdk.FWChatManager;
import com.garrevex.icsterm.chat.sdk.FWGroup;
import com.garrevex.icsterm.chat.sdk.FWGroupManager;
import com.garrevex.icsterm.chat.sdk.util.NetUtils;
import com.garrevex.icsterm.chat.widget.ExpandGridView;
import com.garrevex.icsterm.def.EventBusMessage;
import com.garrevex.icsterm.middleware.swSystemConfigure;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GroupSettingActivity extends BaseActivity implements View.OnClickListener {
    swSystemConfigure sc = swSystemConfigure.getInstance();
    /**
     * Number of member ids; it appears in the title as "聊天信息(n)".
     */
    int m_total = 0;
    /**
     * True only when the local terminal id equals the group owner id; GridAdapter reads it on
     * every getCount and getView call.
     */
    boolean is_admin = false;
    private TextView tv_groupname, txt_groupid, txt_group_creator;
    private RelativeLayout re_change_groupname;
    private RelativeLayout rl_switch_chattotop;
    private RelativeLayout rl_switch_block_groupmsg;
    private RelativeLayout re_clear;
    private RelativeLayout re_edit_group;
    private Button exitBtn;
    private ExpandGridView gridview;
    private LinearLayout img_back;
    private TextView txt_title;
    private GridAdapter adapter;
    private String group_name;
    private String groupId;
    private FWGroup group;
    private CheckBox check_top;
    private CheckBox check_closetip;
    // 群成员list
    List<User> members = new ArrayList<>();
    String longClickUsername = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar is hidden and the layout is set before super.onCreate, so the views
        // already exist when the BaseActivity hooks below look them up.
        hideStatusBar();
        setContentView(R.layout.activity_groupsetting);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void initControl() {
        txt_title = findViewById(R.id.txt_title);
        txt_title.setText("聊天信息");
        img_back = findViewById(R.id.img_back);
        img_back.setVisibility(View.VISIBLE);
        // 群名称
        tv_groupname = (TextView) findViewById(R.id.txt_groupname);
        txt_groupid = (TextView) findViewById(R.id.txt_groupid);
        txt_group_creator = (TextView) findViewById(R.id.txt_group_creator);
        /** 显示群成员 **/
        gridview = (ExpandGridView) findViewById(R.id.gridview);

        /** 修改群名称 **/
        re_change_groupname = findViewById(R.id.re_change_groupname);

        /** 聊天置顶 **/
        rl_switch_chattotop = findViewById(R.id.rl_switch_chattotop);
        /** 屏蔽群聊 **/
        rl_switch_block_groupmsg = findViewById(R.id.rl_switch_block_groupmsg);

        /** 删除群聊聊天记录 **/
        re_clear = findViewById(R.id.re_clear);

        /** 编辑群聊 **/
        re_edit_group = findViewById(R.id.re_edit_group);

        /** 退出群聊 **/
        exitBtn = (Button) findViewById(R.id.btn_exit_grp);

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The group id arrives as the "GROUP_ID" string extra; the clear and delete actions below
        // also use it.
        groupId = intent.getStringExtra("GROUP_ID");
        group = FWGroupManager.getInstance().getGroup(groupId);
        // An unknown id closes the page at once; the return keeps the rest of initData from using
        // a null group.
        if (group == null) {
            finish();
            return;
        }

        String group_name = group.getGroupName();
        tv_groupname.setText(group_name);
        txt_groupid.setText(group.getGroupId());
        txt_group_creator.setText(group.getOwner());
        FWGroup groupinfo = FWGroupManager.getInstance().getGroup(groupId);
        if (groupinfo != null) {
            List<String> manbers = groupinfo.getMembers();
            // With a null or empty member list the title shows no count, no adapter is attached
            // and is_admin stays false, so the exit and edit controls are hidden.
            if (manbers != null && manbers.size() > 0) {
                m_total = manbers.size();

                txt_title.setText("聊天信息(" + String.valueOf(m_total) + ")");
                for (int i = 0; i < m_total; i++) {

                    // Members missing from GloableParams.Users get a placeholder User whose
                    // telephone holds the member id; for example, id "1001" with no entry becomes
                    // a User with telephone "1001".
                    User user = GloableParams.Users.get(manbers.get(i));
                    if (user == null) {
                        user = new User();
                        user.setTelephone(manbers.get(i));
                    }
                    // 添加一个用户
                    members.add(user);
                }
                // 显示自己和群成员
                showMembers(members);
                // Ownership is checked right after the adapter is attached, within the same
                // initData call.
                if (groupinfo.getOwner() != null) {
                    if (sc.getTermIdSelf().equals(groupinfo.getOwner())) {
                        is_admin = true;
                    }
                }
            }
        }
        // Only the owner sees the exit button and the edit-group row.
        if (is_admin) {
            exitBtn.setVisibility(View.VISIBLE);
            re_edit_group.setVisibility(View.VISIBLE);
        } else {
            exitBtn.setVisibility(View.GONE);
            re_edit_group.setVisibility(View.GONE);
        }


    }

    private void showMembers(List<User> members) {

        adapter = new GridAdapter(GroupSettingActivity.this, members);
        gridview.setAdapter(adapter);

        // While delete mode is on, the first touch-down anywhere on the grid only turns delete
        // mode off and redraws. Returning true consumes that touch, so it does not also reach a
        // cell.
        gridview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN && adapter.isInDeleteMode) {
                    adapter.isInDeleteMode = false;
                    adapter.notifyDataSetChanged();
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    protected void setListener() {
        re_change_groupname.setOnClickListener(this);
        rl_switch_chattotop.setOnClickListener(this);
        rl_switch_block_groupmsg.setOnClickListener(this);
        re_clear.setOnClickListener(this);
        exitBtn.setOnClickListener(this);
        img_back.setOnClickListener(this);
        re_edit_group.setOnClickListener(this);

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                Utils.finish(GroupSettingActivity.this);
                break;
            case R.id.btn_exit_grp:
                delGroup(v);
                break;
            case R.id.re_clear:
                emptyHistory();
                break;
            case R.id.re_edit_group: {
                // Group editing reuses AddGroupChatActivity, signalled by the "bEditGroup" flag
                // and the "nGroupID" id; this page then closes.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("bEditGroup", true);
                bundle.putString("nGroupID", groupId);
                intent.putExtras(bundle);
                intent.setClass(this, AddGroupChatActivity.class);
                startActivity(intent);
                finish();

            }
            break;
        }
    }


    /**
     * Asks for confirmation. On OK it clears this group's conversation, posts an EventBusMessage
     * of type 6 so other subscribers can react, dismisses the dialog and closes the page.
     */
    public void emptyHistory() {
        String st5 = getResources().getString(R.string.Whether_to_empty_all_chats);
        final WarnTipDialog Tipdialog = new WarnTipDialog(GroupSettingActivity.this, st5);
        Tipdialog.setBtnOkLinstener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FWChatManager.getInstance().clearConversation(groupId);
                EventBusMessage busMessage = new EventBusMessage(6, null);
                EventBus.getDefault().post(busMessage);
                Tipdialog.dismiss();
                finish();
            }
        });

        Tipdialog.show();


    }



    /**
     * 退出群组
     *
     * @param view
     */
    public void delGroup(View view) {
        final WarnTipDialog Tipdialog = new WarnTipDialog(GroupSettingActivity.this, "是否清空并删除此群聊？");
        Tipdialog.setBtnOkLinstener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FWChatManager.getInstance().clearConversation(groupId);
                EventBusMessage busMessage = new EventBusMessage(6, null);
                EventBus.getDefault().post(busMessage);
                // Same steps as emptyHistory, plus removing the group from the shared
                // configuration before the page closes.
                sc.removeImGroup(groupId);
                Tipdialog.dismiss();
                finish();

            }
        });

        Tipdialog.show();
    }


    /**
     * 适配器
     *
     */

    private class GridAdapter extends BaseAdapter {
        /**
         * Turned on by the remove-member cell's click handler and turned off by the grid's touch
         * listener; each change is followed by notifyDataSetChanged so every cell redraws.
         */
        public boolean isInDeleteMode;
        Context context;
        private List<User> userList;

        public GridAdapter(Context context, List<User> objects) {
            userList = objects;
            this.context = context;
            isInDeleteMode = false;
        }


        /**
         * Maps positions to cells. For an owner with n members, getCount is n+2: positions 0 to
         * n-1 are members, n is the add-member cell and n+1 is the remove-member cell. For
         * example, with n=3 positions 3 and 4 are the two control cells. For non-owners every
         * position is a member.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled views keep their old state, so each branch below sets the badge visibility
            // and click listener again on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_chatsetting_gridview, null);
            }
            ImageView iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            TextView tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            ImageView badge_delete = (ImageView) convertView.findViewById(R.id.badge_delete);
            if ((position == getCount() - 1) && is_admin) {
                // 最后一个item，减人按钮
                tv_username.setText("");
                badge_delete.setVisibility(View.GONE);
                iv_avatar.setImageResource(R.drawable.icon_btn_deleteperson);
                if (isInDeleteMode) {
                    // 正处于删除模式下，隐藏删除按钮
                    convertView.setVisibility(View.GONE);
                } else {
                    // 正常模式
                    convertView.setVisibility(View.VISIBLE);
                }
                iv_avatar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        isInDeleteMode = true;
                        notifyDataSetChanged();
                    }
                });
                iv_avatar.setVisibility(View.GONE);

            } else if ((is_admin) && position == getCount() - 2) {
                // 添加群组成员按钮
                tv_username.setText("");
                badge_delete.setVisibility(View.GONE);
                iv_avatar.setImageResource(R.drawable.jy_drltsz_btn_addperson);
                if (isInDeleteMode) {
                    // 正处于删除模式下,隐藏添加按钮
                    convertView.setVisibility(View.GONE);
                } else {
                    // 正常模式
                    convertView.setVisibility(View.VISIBLE);
                }
                iv_avatar.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                    }
                });
                iv_avatar.setVisibility(View.GONE);
            } else { // 普通item，显示群成员
                // Only member positions reach this branch, so position is within userList.
                final User user = userList.get(position);
                tv_username.setText(user.getUserName());
                iv_avatar.setImageResource(R.drawable.head);
                iv_avatar.setTag(user.getHeadUrl());

                // In delete mode each member shows a remove badge; otherwise the badge is
                // INVISIBLE, which still keeps its layout space.
                if (isInDeleteMode) {
                    // 如果是删除模式下，显示减人图标

                    badge_delete.setVisibility(View.VISIBLE);
                } else {

                    badge_delete.setVisibility(View.INVISIBLE);
                }
                iv_avatar.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // In delete mode, tapping your own cell only shows a toast, and without a
                        // network connection a short toast is shown instead.
                        if (isInDeleteMode) {
                            // 如果是删除自己，return
                            if (sc.getTermIdSelf().equals(user.getId())) {
                                Utils.showLongToast(GroupSettingActivity.this, "不能删除自己");
                                return;
                            }

                            if (!NetUtils.hasNetwork(getApplicationContext())) {
                                Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                                return;
                            }


                        } else {
                            // 进入聊天页面
                            Intent intent = new Intent(GroupSettingActivity.this, ChatActivity.class);
                            intent.putExtra("NAME", user.getUserName());
                            intent.putExtra("TYPE", 1);
                            intent.putExtra("User_ID", user.getTelephone());
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }
                });
            }

            return convertView;

        }

        @Override
        public int getCount() {
            // The owner's count adds the add and remove control cells after the members.
            if (is_admin) {
                return userList.size() + 2;
            } else {
                return userList.size();
            }

        }

        @Override
        public Object getItem(int position) {
            // Reads userList directly, so it only covers member positions; the owner's two extra
            // positions have no backing item.
            return userList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
