/*
 * Shows the PoC voice groups that include the local terminal, lets the user pick one, push-to-talk
 * in it, lock PTT to it, toggle mute and hands-free, and create, edit or delete groups. SDK
 * callbacks arrive through onMyLogicEvent and are queued on the single handler, which also
 * receives PTT key, touch, timer, exit and delete messages. Most changes end in a 60 ms delayed
 * MSG_UPDATE_STATE that runs updateMemList, which redraws members and speakers and picks the PTT
 * mode. nConfID (selected group), nSelectIndex, m_list and m_mode/isAlreadJoinInGroup are shared
 * by all paths. Callers leave the current PTT group before selecting another.
 */
package com.garrevex.icsterm;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.garrevex.icsterm.adapter.GroupNameListAdapter;
import com.garrevex.icsterm.chat.dialog.WarnTipDialog;
import com.garrevex.icsterm.def.EventBusMessage;
import com.garrevex.icsterm.def.EventMsg;
import com.garrevex.icsterm.def.PubConfDef;
import com.garrevex.icsterm.def.PubUsingDef;
import com.garrevex.icsterm.tools.adapters.GroupMemAdapter;
import com.garrevex.icsterm.tools.utils.LogFile;
import com.garrevex.icsterm.tools.utils.TimeUtils;

import ics.termsdk.TermSDKDef;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One handler instance serializes every event path, so UI fields and selection state are only
 * touched from its looper or from UI callbacks.
 */
public class GroupDispatchActivity extends SwMyCallbackActivity implements View.OnClickListener,
        View.OnTouchListener, PopupMenu.OnMenuItemClickListener {
    public static final String TAG = "GroupDispatchActivity";
    public static final int MSG_ACTION_NONE = 0;            //动作：没有
    public static final int MSG_ACTION_DOWN = 1;            //动作：按压麦
    public static final int MSG_ACTION_UP = 2;              //动作：松开麦
    public static final int MSG_UPDATE_STATE = 3;           //更新状态
    /**
     * These are handler `what` codes, except MSG_PTT_KEYCODE_DOWN/UP, which are compared against
     * EventMsg.eventCode inside messages whose `what` is 0.
     */
    public final static int MSG_ACTION_BACK = 30200;
    public static final int MSG_DELETE_GROUP = 30401;
    public static final int MSG_SYSTEM_UPDATE = 500;
    public static final int MSG_UPDATE_CURRENT_UI = 30000;
    public final static int MSG_UPDATE_PTT_STATE = 30100;
    public final static int MSG_UPDATE_PTT_DOWN = 30101;
    public final static int MSG_UPDATE_PTT_UP = 30102;
    public final static int MSG_PTT_KEYCODE_DOWN = 30301;
    public final static int MSG_PTT_KEYCODE_UP = 30302;
    private static final int MSG_EXIT = 101;
    private static final int TIMER_UPDATE_DURATION = 102;
    /**
     * IDEL means not joined in PTT; CHAIRMAN is chosen when this terminal is in the speaker list;
     * MEMBER when it is in the running group or has accepted a PTT request.
     */
    public enum PTT_MODE{
        PTT_MODE_IDEL,
        PTT_MODE_CHAIRMAN,
        PTT_MODE_MEMBER,
    }

    /**
     * leavePTTMode reads this to decide whether pttExit is posted; only CHAIRMAN and MEMBER post
     * it.
     */
    PTT_MODE m_mode = PTT_MODE.PTT_MODE_IDEL;
    private int action_mode = MSG_ACTION_NONE; //当前的动作

    private SwMyCallbackActivity mCallback;

    private ImageButton mbtnReturn;     //返回按钮
    private ImageButton mbtnPTT;        //ptt按钮
    private ImageButton mbtnMute;       //麦克风按钮
    private ImageButton mbtnHandup;     //免提按钮
    private TextView mTitle;            //标题
    private TextView mCurrentSpeak;     //当前发言者
    private TextView mTermName;         // 设备名称
    private TextView mTermID;           //设备号码
    private ImageView mTermInfo;        //查看设备信息按钮
    private TextView tv_current_group_name;
    private TextView tv_group_state;
    private TextView tv_group_sipid;
    private TextView tv_group_duration;
    private ImageButton mbtnLock;
    /**
     * -1 until the first selection; click handlers compare against it so that tapping the already
     * selected group does nothing.
     */
    private int nSelectIndex = -1;
    /**
     * Set from the launching intent; when true the group ID is kept in savedTempConfID and removed
     * with removeGroup when the back key exits through MSG_EXIT.
     */
    private boolean isTempConf = false;
    /**
     * One-shot flag from the intent: updateGroupList uses it to schedule a PTT press for the
     * intent's group, then clears it.
     */
    private boolean isPTTBroadcastPressedDown = false;
    private String savedTempConfID = "";
    /**
     * ID of the selected group; empty means none, and most actions (touch, lock, edit, delete,
     * member refresh) return early on empty.
     */
    private String nConfID = "";//会议ID
    /**
     * These three flags are copied from this terminal's own entry on every updateMemList; if the
     * terminal is not in the member list they keep their previous values.
     */
    public boolean bInConf = false;
    public boolean bOnline = false;
    public boolean bChairman = false;
    private int nModeState = 0;
    /**
     * Set by every enterPTTMode call and cleared by leavePTTMode; group switches check it before
     * leaving.
     */
    private boolean isAlreadJoinInGroup = false;


    /**
     * setContentView replaces the whole view tree, so every cached view field is stale until
     * setConfiguration re-runs setCreate, which finds the views again and reassigns nConfID from
     * the intent extras.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogFile.i(TAG, "onConfigurationChanged " + newConfig.orientation);
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            setContentView(R.layout.activity_group_dispatch_land);
            setConfiguration();
            // Only the landscape layout has the group name list; it shares m_list with the
            // adapter, so later notifyDataSetChanged calls show list rebuilds.
            ListView lv_group_name_list = findViewById(R.id.lv_group_name_list);
            groupNameListAdapter = new GroupNameListAdapter(m_list, this);
            lv_group_name_list.setAdapter(groupNameListAdapter);
            lv_group_name_list.setOnItemClickListener((adapterView, view, index, l) -> {
                LogFile.i(TAG, "setOnItemClickListener " + index);
                if (index == nSelectIndex) {
                    return;
                }
                // With zero or one group there is nothing to switch to; leaving first makes the
                // posted pttExit capture the old nConfID before startSelctListIndex overwrites it.
                if (m_list != null && m_list.size() > 1) {
                    if(isAlreadJoinInGroup){
                        leavePTTMode();
                    }
                    startSelctListIndex(index);
                }
            });
        }else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            setContentView(R.layout.activity_group_dispatch);
            setConfiguration();
        }
    }

    /**
     * Re-registers this activity with onSetCallbackActivity, rebuilds views and data, then
     * schedules a member refresh.
     */
    private void setConfiguration(){
        sc.onSetCallbackActivity(this);
        setCreate();
        // Dropping any pending refresh before posting a new one coalesces bursts: three updates 20
        // ms apart give one updateMemList about 60 ms after the last.
        if (handler.hasMessages(MSG_UPDATE_STATE)) {
            handler.removeMessages(MSG_UPDATE_STATE);
        }
        handler.sendEmptyMessageDelayed(MSG_UPDATE_STATE, 60);
    }

    /**
     * Member list adapter bound to listMember; updateMemList refills that list in place and then
     * notifies it.
     */
    private GroupMemAdapter adapter;

    //消息，事件回调处理Handle
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Once finishing, queued messages are dropped so refreshes and timer ticks do not
            // touch a closing screen.
            if(isFinishing()) {
                return false;
            }
            // `what` 1 carries an EventMsg built by onMyLogicEvent; the case values are SDK event
            // codes.
            if(msg.what == 1) {   //逻辑事件
                EventMsg em = (EventMsg)msg.obj;
                switch (em.eventCode) {
                    case 16384: //群组配置更新
                        // Rebuilding the list also reselects the current group or falls back to
                        // the first.
                        updateGroupList();
                        break;
                    case 16385:    //会议进展
                    case 16386: //会议媒体更新
                    case 16387: //会议成员更新
                    {
                        if (handler.hasMessages(MSG_UPDATE_STATE)) {
                            handler.removeMessages(MSG_UPDATE_STATE);
                        }
                        handler.sendEmptyMessageDelayed(MSG_UPDATE_STATE, 60);
                    }
                        break;
                    // A request for another group is rejected if PTT is locked to a different
                    // group. The code gets past that check only when there is no lock or the lock
                    // matches. It then rejects if this terminal attends a different conference.
                    // Examples: lock "A", request "B" is rejected; no lock, attending "C", request
                    // "B" is rejected; no lock and attending nothing is accepted, and the group is
                    // selected in MEMBER mode.
                    case 16388: //PTT申请
                    {
                        TermSDKDef.IPoCController.PoCEventInfo pocInfo = (TermSDKDef.IPoCController.PoCEventInfo)em.info;

                        String nPTTBindId = sc.getPTTBindId();
                        if (!TextUtils.isEmpty(nPTTBindId)
                                && !nPTTBindId.equals(pocInfo.groupID)) {
                            sc.answerPTTReq(pocInfo.groupID, false);
                            break;
                        }

                        String activeConfId = sc.getTermAtendConf(sc.getTermIdSelf());
                        if(!TextUtils.isEmpty(activeConfId)
                                && !activeConfId.equals(pocInfo.groupID)){
                            if (TextUtils.isEmpty(nPTTBindId)
                                    || nPTTBindId.equals(pocInfo.groupID)) {
                                sc.answerPTTReq(pocInfo.groupID, false);
                                break;
                            }else{
                                if(isAlreadJoinInGroup){
                                    leavePTTMode();
                                }
                            }
                        }
                        // Accepting happens before selection, so the reply goes out even if the
                        // group is not in m_list and startSelctListByConfID does nothing.
                        sc.answerPTTReq(pocInfo.groupID, true);

                        startSelctListByConfID(pocInfo.groupID);
                        enterPTTMode(PTT_MODE.PTT_MODE_MEMBER);
                    }
                    break;
                    case 16389: //PTT开始
                    {
                        LogFile.i(TAG, "PTT_START begin");
                        TermSDKDef.IPoCController.PoCEventInfo pocInfo = (TermSDKDef.IPoCController.PoCEventInfo)em.info;
                        // PTT start and speaker events for groups other than the selected one are
                        // ignored; only the selected group's view is refreshed.
                        if (!nConfID.equals(pocInfo.groupID)) {
                            break;
                        }
                        if (handler.hasMessages(MSG_UPDATE_STATE)) {
                            handler.removeMessages(MSG_UPDATE_STATE);
                        }
                        handler.sendEmptyMessageDelayed(MSG_UPDATE_STATE, 60);
                        LogFile.i(TAG, "PTT_START end");

                    }
                    break;
                    case 16390:    //用户开始发言
                    {
                        TermSDKDef.IPoCController.PoCEventInfo pocInfo = (TermSDKDef.IPoCController.PoCEventInfo)em.info;
                        if (!nConfID.equals(pocInfo.groupID)) {
                            break;
                        }
                        if (handler.hasMessages(MSG_UPDATE_STATE)) {
                            handler.removeMessages(MSG_UPDATE_STATE);
                        }
                        handler.sendEmptyMessageDelayed(MSG_UPDATE_STATE, 60);

                    }
                    break;
                    default:
                        break;
                }
            }else if(msg.what == MSG_UPDATE_PTT_DOWN){
                LogFile.i(TAG, "MSG_UPDATE_PTT_DOWN mode=" + m_mode + " " + nConfID);
                if(!isSpeaker()){
                    pttTouchStart();
                }
            }else if(msg.what == MSG_UPDATE_PTT_UP){
                LogFile.i(TAG, "MSG_UPDATE_PTT_UP mode=" + m_mode);
                if(isSpeaker()) {
                    pttTouchStop();
                }else{
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogFile.i(TAG, "MSG_UPDATE_PTT_UP2 mode=" + m_mode);
                            pttTouchStop();
                        }
                    }, 1000);
                }
            }else if(msg.what == MSG_EXIT) {
                if (!TextUtils.isEmpty(savedTempConfID)) {
                    sc.removeGroup(savedTempConfID);
                }
                finish();
            }else if(msg.what == TIMER_UPDATE_DURATION){
                String time = TimeUtils.secToTime(m_speak_start_time++);
                tv_group_duration.setText("持续时长:" + time);
                handler.sendEmptyMessageDelayed(TIMER_UPDATE_DURATION, 1000);
            } else if(msg.what == 0) {   //PTT按键事件
                EventMsg em = (EventMsg)msg.obj;
                String iConfID = (String)em.info;
                if (em.eventCode == MSG_PTT_KEYCODE_DOWN) {
                    // A key press for a group missing from m_list shows a toast and goes no
                    // further; a press for another group leaves the current one and switches
                    // before the press is queued.
                    int index = findIndexByConfID(iConfID);
                    if (index < 0) {
                        Toast.makeText(GroupDispatchActivity.this, "找不到PTT按键绑定的群组" + iConfID, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    if(!TextUtils.isEmpty(nConfID) && !nConfID.equals(iConfID)){
                        if(isAlreadJoinInGroup){
                            leavePTTMode();
                        }
                        startSelctListByConfID(iConfID);
                    }
                    handler.sendEmptyMessage(MSG_UPDATE_PTT_DOWN);
                } else if (em.eventCode == MSG_PTT_KEYCODE_UP && nConfID.equals(iConfID)) {
                    handler.sendEmptyMessage(MSG_UPDATE_PTT_UP);
                }
            }
            else if(msg.what == MSG_DELETE_GROUP) {
                // The flag is set only while delete_group runs, so a delete request raised during
                // that call is ignored; the removal itself is posted and runs later.
                if (m_bLockProcessing) {
                    return false;
                }
                m_bLockProcessing = true;
                delete_group();
                m_bLockProcessing = false;
            }
            else if(msg.what == MSG_UPDATE_STATE) {
                // The coalesced refresh target scheduled by every MSG_UPDATE_STATE sender.
                updateMemList();
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogFile.i(TAG, "onCreate");
        // The layout is chosen from the current orientation because later rotations are handled by
        // onConfigurationChanged instead of recreating the activity.
        int orientation = getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            setContentView(R.layout.activity_group_dispatch_land);
        }else {
            setContentView(R.layout.activity_group_dispatch);
        }
        setCreate();

        // Portrait has no group name list, so groupNameListAdapter stays null there and
        // updateGroupList checks for it.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            ListView lv_group_name_list = findViewById(R.id.lv_group_name_list);
            groupNameListAdapter = new GroupNameListAdapter(m_list, this);
            lv_group_name_list.setAdapter(groupNameListAdapter);
            lv_group_name_list.setOnItemClickListener((adapterView, view, index, l) -> {
                LogFile.i(TAG, "setOnItemClickListener " + index);
                if (index == nSelectIndex) {
                    return;
                }
                if (m_list != null && m_list.size() > 1) {
                    if(isAlreadJoinInGroup){
                        leavePTTMode();
                    }
                    startSelctListIndex(index);
                }
            });
        }
    }


    /**
     * Needs intent extras; without them the activity finishes. initViews must run before initDatas
     * because clearView writes into the views it finds. Both branches end in updateGroupList,
     * which chooses the initial selection from nConfID.
     */
    private void setCreate(){
        if(getIntent().getExtras() == null){
            finish();
            return;
        }
        initViews();
        initDatas();

        Bundle bundle = getIntent().getExtras();
        nModeState = bundle.getInt("nModeState", 0);
        // With nModeState 11 a group ID is mandatory; an empty one finishes the activity,
        // otherwise MEMBER mode is entered before the list is built.
        if(nModeState == 11){
            nConfID = bundle.getString("nConfID", "");
            if(TextUtils.isEmpty(nConfID)){
                finish();
                return;
            }
            enterPTTMode(PTT_MODE.PTT_MODE_MEMBER);
            updateGroupList();
            return;
        }else{
            nConfID = bundle.getString("nConfID", "");
            isTempConf = bundle.getBoolean("isTempConf", false);
            bundle.putBoolean("isTempConf", false);
            if(isTempConf){
                savedTempConfID = nConfID;
            }
            // The flag is reset on the intent itself, so a later setCreate run after rotation does
            // not press PTT again.
            isPTTBroadcastPressedDown = bundle.getBoolean("isPTTBroadcastPressedDown", false);
            getIntent().putExtra("isPTTBroadcastPressedDown", false);
        }
        updateGroupList();
    }

    /**
     * Wraps the callback in an EventMsg and uses nType as the message `what`, so the handler's
     * dispatch runs on its looper rather than inside the caller.
     */
    @Override
    public void onMyLogicEvent(int nType, int eventCode, Object info) {
        EventMsg em = new EventMsg(eventCode, info);
        Message msg = handler.obtainMessage(nType, em);
        handler.sendMessage(msg);
    }

    //初始化控件
    private void initViews(){
        mbtnReturn = findViewById(R.id.back_button);
        mbtnReturn.setOnClickListener(this);
        mTermInfo =  findViewById(R.id.TermPhoto);
        mTermInfo.setOnClickListener(this);
        mbtnMute =  findViewById(R.id.btn_mute);
        mbtnMute.setOnClickListener(this);
        mbtnPTT = findViewById(R.id.btn_PTT);
        mbtnPTT.setOnClickListener(this);
        mbtnPTT.setOnTouchListener(this);
        mbtnHandup = findViewById(R.id.btn_handup);
        mbtnHandup.setOnClickListener(this);
        mbtnLock = findViewById(R.id.lockBtn);
        mbtnLock.setOnClickListener(this);

        mTermName = findViewById(R.id.TermName);
        mTermID = findViewById(R.id.TermID);
        mTitle = findViewById(R.id.title_split);
        mCurrentSpeak = findViewById(R.id.CurrentSpeak);
        tv_current_group_name = findViewById(R.id.tv_current_group_name);
        tv_group_state = findViewById(R.id.tv_group_state);
        tv_group_sipid =  findViewById(R.id.tv_group_sipid);
        tv_group_duration = findViewById(R.id.tv_group_duration);

        findViewById(R.id.left_select).setOnClickListener(this);
        findViewById(R.id.right_select).setOnClickListener(this);
        findViewById(R.id.list_poc_open).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);
        //组队成员列表
        ListView listView = findViewById(R.id.lv_group_mem_list);
        listView.setVisibility(View.VISIBLE);
        adapter = new GroupMemAdapter(this, R.layout.mem_list_item_group, listMember);
        listView.setAdapter(adapter);

        //免提按钮状态
        if(sc.getAudioHandsFree()){
            findViewById(R.id.btn_handup).setBackgroundResource(R.drawable.sel_sip_handup);
        }else{
            findViewById(R.id.btn_handup).setBackgroundResource(R.drawable.sip_handup);
        }
    }

    private void initDatas(){
        clearView();
    }

    /**
     * Blanks the group fields and schedules a refresh, so every selection change ends with
     * updateMemList repopulating members and speakers.
     */
    private void clearView(){
        mCurrentSpeak.setText("");
        mTermName.setText("");
        mTermID.setText("");
        tv_current_group_name.setText("");
        tv_group_state.setText("");
        tv_group_sipid.setText("");
        tv_group_duration.setText("");

        if (handler.hasMessages(MSG_UPDATE_STATE)) {
            handler.removeMessages(MSG_UPDATE_STATE);
        }
        handler.sendEmptyMessageDelayed(MSG_UPDATE_STATE, 60);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button:
                finish();
                break;
            // Builds a popup with one item per group whose item ID is its index in m_list, so a
            // click maps straight back to startSelctListIndex. The locked group gets the lock
            // icon; the others get leading spaces instead.
            case R.id.list_poc_open:
                if(m_list == null){
                    return;
                }
                String nPTTBindId = sc.getPTTBindId();
                PopupMenu popupMenu = new PopupMenu(this, v);
                Menu menu_more = popupMenu.getMenu();
                int size = m_list.size();
                for (int i = 0; i < size; i++) {
                    TermSDKDef.IPoCController.IPoCGroupInfo iPoCGroupInfo = m_list.get(i);
                    if (iPoCGroupInfo == null) {
                        continue;
                    }
                    String name = iPoCGroupInfo.getName();
                    String groupID = iPoCGroupInfo.getID();
                    if (groupID.equals(nPTTBindId)) {
                        menu_more.add(Menu.NONE, i + 0, i, name + "(" + groupID + ")").setIcon(R.drawable.btn_lock);
                    } else {
                        menu_more.add(Menu.NONE, i + 0, i, "      " + name + "(" + groupID + ")");
                    }
                }
                // PopupMenu hides icons by default; this finds its private mPopup field and calls
                // setForceShowIcon(true) on it. Any failure is only printed and the menu still
                // shows, without icons.
                try {
                    Field[] fields = popupMenu.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(popupMenu);
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                    .getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod(
                                    "setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int index = item.getItemId();
                        if (index == nSelectIndex) {
                            return true;
                        }
                        // A popup choice switches groups only when there are at least two, leaving
                        // the current PTT group first.
                        if (m_list != null && m_list.size() > 1) {
                            if(isAlreadJoinInGroup){
                                leavePTTMode();
                            }
                            startSelctListIndex(index);
                        }
                        return true;
                    }
                });
                break;
            case R.id.btn_more:
                PopupMenu popupMore = new PopupMenu(this, v);
                popupMore.getMenuInflater().inflate(R.menu.menu_group_set, popupMore.getMenu());
                popupMore.show();
                popupMore.setOnMenuItemClickListener(this);
                break;
            case R.id.left_select:
                // startSelctListIndex wraps out-of-range indices, so with 3 groups "left" from
                // index 0 selects 2 and "right" from 2 selects 0.
                if (m_list != null && m_list.size() > 1) {
                    if(isAlreadJoinInGroup){
                        leavePTTMode();
                    }
                    startSelctListIndex(nSelectIndex-1);
                }
                break;
            case R.id.btn_mute://麦克风
                // Mute toggles on the current getter value and the background is set to match the
                // new state.
                if(sc.getAudioMute()){
                    sc.setAudioMute(false);
                    findViewById(R.id.btn_mute).setBackgroundResource(R.drawable.sip_mute);
                }else{
                    sc.setAudioMute(true);
                    findViewById(R.id.btn_mute).setBackgroundResource(R.drawable.sel_sip_mute);
                }
                break;
            case R.id.right_select:
                if (m_list != null && m_list.size() > 1) {
                    if(isAlreadJoinInGroup){
                        leavePTTMode();
                    }
                    startSelctListIndex(nSelectIndex + 1);
                }
                break;

            case R.id.btn_handup://免提
                // After toggling, the state is read back to choose the background, so the icon
                // shows what getAudioHandsFree reports.
                if(sc.getAudioHandsFree()){
                    sc.setAudioHandsFree(false);
                }else{
                    sc.setAudioHandsFree(true);
                }
                if(sc.getAudioHandsFree()){
                    findViewById(R.id.btn_handup).setBackgroundResource(R.drawable.sel_sip_handup);
                }else{
                    findViewById(R.id.btn_handup).setBackgroundResource(R.drawable.sip_handup);
                }
                break;
            case R.id.lockBtn:
                // Toggles the PTT lock: if the selected group is locked the lock is cleared,
                // otherwise it is locked to the selected group. A lock makes onTouch refuse other
                // groups and the PTT request handler reject them.
                if (!TextUtils.isEmpty(nConfID)
                        && nConfID.equals(sc.getPTTBindId())) {
                    sc.setPTTBindId("");
                    Toast.makeText(this, "已取消群组锁定！", Toast.LENGTH_SHORT).show();
                } else {
                    if(TextUtils.isEmpty(nConfID)){
                        Toast.makeText(this, "请先创建群组！", Toast.LENGTH_SHORT).show();
                    }else {
                        sc.setPTTBindId(nConfID);
                        Toast.makeText(this, "已锁定群组" + nConfID, Toast.LENGTH_SHORT).show();
                    }
                }
                updatePTTLockState();
                break;

        }
    }

    /**
     * Does nothing when the ID is not in m_list, leaving the current selection.
     */
    private void startSelctListByConfID(String nConfID_) {
        int index = findIndexByConfID(nConfID_);
        if (index >= 0) {
            startSelctListIndex(index);
        }
    }

    /**
     * Linear search that skips null entries; returns -1 when the list is null or the ID is absent.
     */
    private int findIndexByConfID(String nConfID_) {
        if (m_list == null) {
            return -1;
        }
        for (int i = 0; i < m_list.size(); i++) {
            TermSDKDef.IPoCController.IPoCGroupInfo iGroupInfo = m_list.get(i);
            if (iGroupInfo == null) {
                continue;
            }
            if (iGroupInfo.getID().equals(nConfID_)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Clears the view first, then wraps the index: -1 becomes the last entry and size() becomes 0.
     * A null entry returns with the view cleared and the selection unchanged. The member count is
     * taken from getPocInstance and stays 0 when there is no instance or no members; for example
     * "Team(900)-4". An empty list only shows a toast.
     */
    private void startSelctListIndex(int index) {
        clearView();
        if (m_list != null && m_list.size() > 0) {
            if (index < 0) {
                index = m_list.size() - 1;
            }
            if (index >= m_list.size()) {
                index = 0;
            }
            TermSDKDef.IPoCController.IPoCGroupInfo iPoCGroupInfo = m_list.get(index);
            if (iPoCGroupInfo == null) {
                return;
            }

            nSelectIndex = index;
            String iGroupName = iPoCGroupInfo.getName();
            String iGroupID = iPoCGroupInfo.getID();
            String group_sipid = iPoCGroupInfo.getLoginNodeID();
            int nCount = 0;
            TermSDKDef.IPoCController.IPoCGroupInfo inst = sc.getPocInstance(iGroupID);
            if (inst != null) {
                if (inst.getAllMembers() != null) {
                    nCount = inst.getAllMembers().length;
                }
            }
            nConfID = iGroupID;
            mTermName.setText(iGroupName);
            mTermID.setText(iGroupID);
            tv_current_group_name.setText(iGroupName + "(" + nConfID + ")-" + nCount);
            // State 0x0002 is shown as running and every other value as idle; updateMemList uses
            // the same test.
            if (iPoCGroupInfo.getState() == 0x0002) {
                tv_group_state.setText("正在运行");
            } else {
                tv_group_state.setText("空闲");
            }
            tv_group_sipid.setText(group_sipid);
            updatePTTLockState();

            if (handler.hasMessages(MSG_UPDATE_STATE)) {
                handler.removeMessages(MSG_UPDATE_STATE);
            }
            handler.sendEmptyMessageDelayed(MSG_UPDATE_STATE, 60);

            LogFile.i(TAG, "startSelctListIndex " + index + " nConfID:" + nConfID);
        } else {
            Toast.makeText(this, "没有可用群组，请先创建！", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Posted 250 ms after ACTION_DOWN. If this terminal is already speaking it sends a release, so
     * a second long press ends the talk; otherwise it sends a press.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            String nSpeaker = getSpeak();
            LogFile.i("onTouch", "longPressRunnable MSG_UPDATE_PTT_DOWN " + nSpeaker);
            if (!TextUtils.isEmpty(nSpeaker)
                    && nSpeaker.contains(sc.getTermIdSelf())) {
                handler.sendEmptyMessage(MSG_UPDATE_PTT_UP);
                return;
            } else {
                handler.sendEmptyMessage(MSG_UPDATE_PTT_DOWN);
            }
        }
    };

    /**
     * With no selected group the touch is not consumed. For the PTT button, a release before 250
     * ms only cancels the pending long-press runnable, so a short tap sends nothing; a later
     * release sends MSG_UPDATE_PTT_UP. Returning true consumes the gesture, so the button's click
     * listener does not fire for handled touches.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (TextUtils.isEmpty(nConfID)) {
            return false;
        }
        if(v.getId() == R.id.btn_PTT){
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL
                    || event.getAction() == MotionEvent.ACTION_OUTSIDE) {

                String nPTTBindId = sc.getPTTBindId();
                // A lock on another group blocks both press and release; on press the user is told
                // the action was cancelled.
                if (!TextUtils.isEmpty(nPTTBindId) && !nPTTBindId.equals(nConfID)) {
                    return false;
                }
                if(handler.hasCallbacks(longPressRunnable)) {
                    handler.removeCallbacks(longPressRunnable);
                } else {
                    handler.sendEmptyMessage(MSG_UPDATE_PTT_UP);
                }
                LogFile.i("onTouch", "ACTION_UP");
            }else if(event.getAction() == MotionEvent.ACTION_DOWN) {
                String nPTTBindId = sc.getPTTBindId();
                if (!TextUtils.isEmpty(nPTTBindId) && !nPTTBindId.equals(nConfID)) {
                    Toast.makeText(this, "非当前锁定组，操作已被取消！", Toast.LENGTH_SHORT).show();
                    return false;
                }
                LogFile.i("onTouch", "ACTION_DOWN");
                handler.postDelayed(longPressRunnable, 250);
            }
            return true;
        }
        return false;
    }

    /**
     * Seconds counter for the talk-duration label, advanced by TIMER_UPDATE_DURATION ticks.
     */
    int m_speak_start_time = 0;
    /**
     * Removing pending ticks before posting prevents two tick chains; the first tick comes 100 ms
     * later and shows zero seconds.
     */
    private void startGroupTimeCounting() {
        m_speak_start_time = 0;
        handler.removeMessages(TIMER_UPDATE_DURATION);
        handler.sendEmptyMessageDelayed(TIMER_UPDATE_DURATION, 100);
        tv_group_duration.setVisibility(View.VISIBLE);
    }

    private void stopGroupTimeCounting() {
        m_speak_start_time = 0;
        handler.removeMessages(TIMER_UPDATE_DURATION);
        tv_group_duration.setVisibility(View.GONE);
    }

    /**
     * A non-zero result from pttStart is reported with a failure toast; the mode and view update
     * later through refresh events.
     */
    private void pttTouchStart() {
        LogFile.i("pttTouchStart", "MSG_UPDATE_PTT_DOWN begin " + nConfID);
        int res = sc.pttStart(nConfID);
        if(res != 0){
            Toast.makeText(this, "启动PTT失败！", Toast.LENGTH_SHORT).show();
        }
        LogFile.i("pttTouchStart", "MSG_UPDATE_PTT_DOWN end res=" + res);
    }

    /**
     * Always stops for the selected group; delete_group calls pttStop with true instead of false
     * before removing a group.
     */
    private void pttTouchStop() {
        LogFile.i("pttTouchStop", "MSG_UPDATE_PTT_UP begin " + nConfID);
        sc.pttStop(nConfID, false);
        LogFile.i("pttTouchStop", "MSG_UPDATE_PTT_UP end");
    }

    //创建、删除和编辑群组
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_add_group:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("bEditConf", false);
                bundle.putInt("nConfType", 8); // 语音群组

                intent.putExtras(bundle);
                intent.setClass(this, ConfCreateActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_del_group:
                handler.sendEmptyMessage(MSG_DELETE_GROUP);
                break;
            case R.id.menu_edit_group:
                if (!TextUtils.isEmpty(nConfID)) {
                    TermSDKDef.IConfController.IConfInstance inst = sc.getConfInstance(nConfID);
                    if (inst != null) {
                        if (!sc.getTermIdSelf().equals(inst.getConfInfo().getCreatorID())) {
                            Toast.makeText(this, "非群组创建者，不可编辑群组！", Toast.LENGTH_SHORT).show();
                        } else {
                            Bundle bundle_ = new Bundle();
                            bundle_.putString("nConfID", nConfID);
                            bundle_.putBoolean("bEditConf", true);
                            bundle_.putInt("nConfType", 8); // 语音群组

                            Intent intent_ = new Intent();
                            intent_.putExtras(bundle_);
                            intent_.setClass(this, ConfCreateActivity.class);
                            startActivity(intent_);
                        }
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    private boolean m_bLockProcessing = false;
    //删除群组,先挂电，再删除
    private void delete_group(){
        if (TextUtils.isEmpty(nConfID)) {
            return;
        }
        TermSDKDef.IConfController.IConfInstance inst = sc.getConfInstance(nConfID);
        if (inst == null) {
            return;
        }
        if (!sc.getTermIdSelf().equals(inst.getConfInfo().getCreatorID())) {
            Toast.makeText(this, "非群组创建者，不可删除群组！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (inst.getConfInfo().getState() == 0x0002) {
            WarnTipDialog Tipdialog = new WarnTipDialog(this, "群组正在运行,是否继续删除？");
            Tipdialog.setBtnOkLinstener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sc.pttStop(nConfID, true);
                            int res = sc.removeGroup(nConfID);
                            if (res == 0) {
                                Toast.makeText(GroupDispatchActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
                                nConfID = "";
                                clearView();
                            } else {
                                Toast.makeText(GroupDispatchActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
                            }
                            // The dialog is dismissed from inside the posted runnable, after the
                            // result toast, on both success and failure.
                            Tipdialog.dismiss();
                        }
                    });
                }
            });
            Tipdialog.show();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int res = sc.removeGroup(nConfID);
                    if (res == 0) {
                        Toast.makeText(GroupDispatchActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
                        nConfID = "";
                        clearView();
                    } else {
                        Toast.makeText(GroupDispatchActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Takes the callback registration back and refreshes, so the member list reflects current
     * state whenever the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogFile.i(TAG, "onResume");
        sc.onSetCallbackActivity(this);
        if (handler.hasMessages(MSG_UPDATE_STATE)) {
            handler.removeMessages(MSG_UPDATE_STATE);
        }
        handler.sendEmptyMessageDelayed(MSG_UPDATE_STATE, 60);
    }

    /**
     * Leaving PTT posts pttExit as a runnable; since runnables bypass the isFinishing check they
     * still run unless onDestroy clears the queue first. Mute is always reset on exit.
     */
    @Override
    public void finish() {
        super.finish();
        if(isAlreadJoinInGroup){
            leavePTTMode();
        }
        sc.setAudioMute(false);
    }

    /**
     * IDEL sets the shared terminal status to idle and both other modes set it to PTT;
     * isAlreadJoinInGroup is set for every mode.
     */
    private void enterPTTMode(PTT_MODE mMode){
        isAlreadJoinInGroup = true;
        switch (mMode){
            case PTT_MODE_IDEL:
                LogFile.i(TAG, "enterPTTMode PTT_MODE_IDEL");
                sc.m_mode_term_self_status = PubUsingDef.MODE_TERM_STATUS.MODE_IDLE;
                break;
            case PTT_MODE_CHAIRMAN:
                LogFile.i(TAG, "enterPTTMode PTT_MODE_CHAIRMAN");
                sc.m_mode_term_self_status = PubUsingDef.MODE_TERM_STATUS.MODE_PTT;
                break;
            case PTT_MODE_MEMBER:
                LogFile.i(TAG, "enterPTTMode PTT_MODE_MEMBER");
                sc.m_mode_term_self_status = PubUsingDef.MODE_TERM_STATUS.MODE_PTT;
                break;
        }
        m_mode = mMode;
    }

    /**
     * nConfID is copied into iConfId so the posted pttExit targets the group being left even if a
     * following startSelctListIndex changes nConfID before the runnable runs. The shared status is
     * reset to idle only if it is still PTT, so another status is left alone.
     */
    private void leavePTTMode(){
        LogFile.i(TAG, "leavePTTMode begin " + nConfID);

        isAlreadJoinInGroup = false;
        final String iConfId = nConfID;

        switch (m_mode){
            case PTT_MODE_CHAIRMAN:
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        sc.pttExit(iConfId);
                    }
                });
                break;
            case PTT_MODE_MEMBER:
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        sc.pttExit(iConfId);
                    }
                });
                break;
            default:
                break;
        }
        m_mode = PTT_MODE.PTT_MODE_IDEL;
        if (sc.m_mode_term_self_status == PubUsingDef.MODE_TERM_STATUS.MODE_PTT) {
            sc.m_mode_term_self_status = PubUsingDef.MODE_TERM_STATUS.MODE_IDLE;
        }
        LogFile.i(TAG, "leavePTTMode end");
    }

    /**
     * Delivered on the main thread; events of type 116 leave PTT mode without finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMessage event){
        if(event.getType() == 116){
            leavePTTMode();
        }
    }

    /**
     * Back goes through MSG_EXIT instead of the default handling, so a temporary group is removed
     * before finish.
     */
    @Override
    public void onBackPressed() {
        Message msg = handler.obtainMessage(MSG_EXIT, null);
        handler.sendMessage(msg);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart can run many times per instance; the check keeps registration single and matches
        // the unregister in onDestroy.
        if(!EventBus.getDefault().isRegistered(this)){//加上判断
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        // Unregisters the callback and empties the handler queue, including timer ticks and
        // pending refreshes.
        sc.onSetCallbackActivity(null);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Groups that contain this terminal, sorted with ComparatorById. The same list object is given
     * to GroupNameListAdapter, so it is cleared and refilled in place.
     */
    private ArrayList<TermSDKDef.IPoCController.IPoCGroupInfo> m_list = new ArrayList<>();
    private boolean m_bPttKeyProcessing = false;
    /**
     * Keeps only groups whose member array contains this terminal's ID; groups with a null member
     * array are left out. It then reselects: if nConfID is found that index is selected and, when
     * a PTT key press came with the intent, a press is queued 5 ms later. Otherwise index 0 is
     * selected; for example an empty nConfID gives -1 and selects the first group, or shows the
     * no-group toast when the list is empty.
     */
    public void updateGroupList() {
        if (m_list == null) {
            return;
        }
        m_list.clear();
        if (sc.pocGroupList != null) {
            for (TermSDKDef.IPoCController.IPoCGroupInfo inst : sc.pocGroupList) {
                boolean bFind = false;
                if (inst.getAllMembers() != null) {
                    for (TermSDKDef.IMemberInfo item : inst.getAllMembers()) {
                        if (sc.getTermIdSelf().equals(item.getID())) {
                            bFind = true;
                            break;
                        }
                    }
                }
                if (bFind) {
                    m_list.add(inst);
                }
            }
        }
        Collections.sort(m_list, new ComparatorById());
        int index = findIndexByConfID(nConfID);
        if (index < 0) {
            if (isPTTBroadcastPressedDown) {
                Toast.makeText(this, "找不到PTT按键绑定的群组" + nConfID, Toast.LENGTH_SHORT).show();
            }
            startSelctListIndex(0);
        } else {
            startSelctListIndex(index);

            if (isPTTBroadcastPressedDown) {
                handler.sendEmptyMessageDelayed(MSG_UPDATE_PTT_DOWN, 5);
                m_bPttKeyProcessing = true;
            }
        }
        if(groupNameListAdapter != null) {
            groupNameListAdapter.notifyDataSetChanged();
        }
        // Cleared after every rebuild, so only the first build after launch acts on the key press.
        isPTTBroadcastPressedDown = false;
    }

    /**
     * Tests whether this terminal's ID occurs anywhere in getSpeak's space-joined string, not
     * whether an entry equals it.
     */
    private boolean isSpeaker(){
        String nSpeaker = getSpeak();
        return !TextUtils.isEmpty(nSpeaker) && nSpeaker.contains(sc.getTermIdSelf());
    }

    /**
     * Joins speaker IDs, each followed by a space, for example "1001 1002 ". It returns empty when
     * no group is selected, the group has no instance, or there are no speakers.
     */
    private String getSpeak() {
        LogFile.i(TAG, "getSpeak begin " + nConfID);

        String nSpeaker = "";
        if (TextUtils.isEmpty(nConfID)) {
            return nSpeaker;
        }
        TermSDKDef.IPoCController.IPoCGroupInfo inst = sc.getPocInstance(nConfID);
        if (inst == null) {
            return nSpeaker;
        }
        TermSDKDef.IMemberInfo i, iMembers[] = inst.getSpeakers();
        if (iMembers != null) {
            for (int i1 = 0; i1 < iMembers.length; i1++) {
                i = iMembers[i1];
                nSpeaker += i.getID() + " ";
            }
        }
        LogFile.i(TAG, "getSpeak end");

        return nSpeaker;
    }

    /**
     * Shows the speaker text and highlights the PTT button only when the whole string equals this
     * terminal's ID.
     */
    private void updateSpeakBkState(String nSpeaker) {
        mCurrentSpeak.setText(nSpeaker);

        LogFile.i(TAG,"updateSpeakBkState:"+nSpeaker);

        if (sc.getTermIdSelf().equals(nSpeaker)) {
            mbtnPTT.setBackground(getResources().getDrawable(R.drawable.sel_btn_ptt));    //显示特殊色
        } else {

            mbtnPTT.setBackground(getResources().getDrawable(R.drawable.btn_ptt));    //显示背景色
        }
    }


    /**
     * Non-null only when the landscape layout created it.
     */
    GroupNameListAdapter groupNameListAdapter = null;
    ArrayList<PubConfDef.IMemberInfo> listMember = new ArrayList<>();
    /**
     * Rebuilds listMember from the group's members. A member is in the conference only when its
     * state is 0x0002 and the group is running, and audio is on only when media bit 0x0002 is set
     * and the group is running. Members without term info keep default name and online values.
     * Then the PTT mode is chosen and the speaker label, timer and button background are updated.
     */
    private void updateMemList() {
        LogFile.i(TAG, "updateMemList begin:"+ nConfID);
        if (listMember == null || adapter == null) {
            LogFile.i(TAG, "updateMemList listMember == null || adapter == null");
            return;
        }
        listMember.clear();
        if (TextUtils.isEmpty(nConfID)) {
            adapter.notifyDataSetChanged();
            LogFile.i(TAG, "updateMemList nConfID is empty");
            return;
        }
        TermSDKDef.IPoCController.IPoCGroupInfo inst = sc.getPocInstance(nConfID);
        if (inst == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        boolean bConfIsRunning = false;
        if (inst.getState() == 0x0002) {
            bConfIsRunning = true;
        }
        if (bConfIsRunning) {
            tv_group_state.setText("正在运行");
        } else {
            tv_group_state.setText("空闲");
        }
        tv_group_sipid.setText(inst.getLoginNodeID());
        TermSDKDef.IMemberInfo iMember, iMembers[] = inst.getAllMembers();
        if (iMembers == null) {
            iMembers = new TermSDKDef.IMemberInfo[0];
        }
        PubConfDef.IMemberInfo iMember_;
        for (int i = 0; i < iMembers.length; i++) {
            iMember = iMembers[i];
            iMember_ = new PubConfDef.IMemberInfo();
            iMember_.ID = iMember.getID();
            TermSDKDef.IUAController.ITermInfo termInfo = sc.getTermInfo(iMember_.ID);
            if (termInfo != null) {
                iMember_.Name = termInfo.getName();
                iMember_.bOnline = ((termInfo.getState() == 0x0000) ? false : true);
            }
            iMember_.State = iMember.getState();
            if (iMember_.State == 0x0002 && bConfIsRunning) {
                iMember_.bInConf = true;
            } else {
                iMember_.bInConf = false;
            }
            int mediaState = iMember.getMediaState();
            // 音频媒体位
            if ((mediaState & 0x0002) != 0x0000
                    && bConfIsRunning) {
                iMember_.audioOn = true;
            } else {
                iMember_.audioOn = false;
            }
            listMember.add(iMember_);
            if (iMember_.ID.equals(sc.getTermIdSelf())) {
                bInConf = iMember_.bInConf;
                bOnline = iMember_.bOnline;
                bChairman = iMember_.bChairman;
            }
        }
        adapter.notifyDataSetChanged();

        // Own speaking gives CHAIRMAN, otherwise being in the running group gives MEMBER,
        // otherwise IDEL.
        String nSpeaker = getSpeak();
        if (!TextUtils.isEmpty(nSpeaker)
                && nSpeaker.contains(sc.getTermIdSelf())) {
            enterPTTMode(PTT_MODE.PTT_MODE_CHAIRMAN);
        }else if (bInConf) {
            enterPTTMode(PTT_MODE.PTT_MODE_MEMBER);
        } else {
            enterPTTMode(PTT_MODE.PTT_MODE_IDEL);
        }

        // The old label must be read before setText below overwrites it. Empty label and this
        // terminal now speaking starts the timer; label "1002 " and this terminal not speaking
        // stops it; this terminal still speaking keeps the running count.
        String tmpTVSpeak = mCurrentSpeak.getText().toString();
        if (TextUtils.isEmpty(tmpTVSpeak)) {
            //当前是空，如果刷新后是本机发言，则开始计时
            if (!TextUtils.isEmpty(nSpeaker)
                    && nSpeaker.contains(sc.getTermIdSelf())) {
                startGroupTimeCounting();
            }
        } else {
            //当前不是空，如果刷新后不是本机发言，则停止计时。如果是本机，则保持之前的计时
            if (TextUtils.isEmpty(nSpeaker)
                    || !nSpeaker.contains(sc.getTermIdSelf())) {
                stopGroupTimeCounting();
            }
        }
        mCurrentSpeak.setText(nSpeaker);
        if (!TextUtils.isEmpty(nSpeaker)
                && nSpeaker.contains(sc.getTermIdSelf())) {
            mbtnPTT.setBackground(getResources().getDrawable(R.drawable.sel_btn_ptt));            //显示特殊色
        } else {
            mbtnPTT.setBackground(getResources().getDrawable(R.drawable.btn_ptt));    //显示背景色
        }
        LogFile.i(TAG, "updateMemList mCurrentSpeak end:"+nSpeaker);
    }

    /**
     * The lock icon shows only when a group is selected and it is the one PTT is locked to.
     */
    private void updatePTTLockState() {

        if(!TextUtils.isEmpty(nConfID) && nConfID.equals(sc.getPTTBindId())){
            mbtnLock.setBackgroundResource(R.drawable.btn_lock);
        }else{

            mbtnLock.setBackgroundResource(R.drawable.btn_un_lock);
        }
    }

}
