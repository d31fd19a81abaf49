/*
 * Shows the member list of one conference and turns taps on each row's video, audio and arrow
 * icons into conference control calls on the configuration singleton. onCreateView reads the
 * conference ID, creator flag, video mode and type from the arguments and inflates a view only
 * when the ID is non-empty. onActivityCreated then runs initViews, which builds the adapter, wires
 * the row callbacks and fills the list with updateList. A creator sets or removes video and audio
 * speakers and can invite, drop or remove members through a popup menu whose actions go through
 * the Handler, while other users send raise or lower hand requests instead. Calls that return a
 * negative result show a toast while the activity is still running.
 */
package com.garrevex.icsterm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.garrevex.icsterm.def.InterfaceDef;
import com.garrevex.icsterm.def.PubConfDef;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.adapters.ConfMemAdapter;

import ics.termsdk.TermSDKDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConfMemFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    swSystemConfigure sc = swSystemConfigure.getInstance();
    View rootView;
    //视频模式
    boolean bVideoConfMode = false;

    //会议ID
    private String nConfID;
    //是否创建者
    private boolean isCreator;
    //会议类型
    private int nConfType;
    //会议发言人数规模
    private int nTalkType;
    //列表数据
    ArrayList<PubConfDef.IMemberInfo> list = new ArrayList<>();
    //会议成员列表适配器
    private ConfMemAdapter adapter;
    //视频会议通道映射
    public Map<Integer, Integer> nMapVideoChannel = new HashMap<>();
    //视频通道总数
    public int nChannel = 4;

    //音频会议成员通道映射
    public Map<Integer, PubConfDef.IMemberInfo> nMapAudioChannel = new HashMap<>() ;


    private ProgressBar pb_loading;
    /**
     * Message codes that the handler below dispatches on; each value must be distinct.
     */
    private final int MSG_HIDDING_PROGRESS = 103;
    private final int MSG_INVITE_MEMBER = 104;
    private final int MSG_DROP_MEMBER = 105;
    private final int MSG_REMOVE_MEMBER = 106;

    /**
     * The handler runs on the looper of the thread that creates the fragment. Menu actions arrive
     * here as messages whose obj is the member ID, and MSG_HIDDING_PROGRESS hides the progress bar
     * one second after a video speaker is set.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == MSG_HIDDING_PROGRESS){
                pb_loading.setVisibility(View.GONE);
            }
            else if(msg.what==MSG_INVITE_MEMBER){
                TermSDKDef.IMemberInfo[] members = new TermSDKDef.IMemberInfo[1];
                // Invite and drop need the SDK member object, so the ID carried in the message is
                // looked up again in the current conference; if the member is no longer there,
                // nothing is sent.
                TermSDKDef.IMemberInfo iMemberInfo = findMemberInfoInConf((String)msg.obj);
                if(iMemberInfo!=null) {
                    members[0] = iMemberInfo;
                    sc.inviteMembers(nConfID, members);
                }
            }
            else if(msg.what==MSG_DROP_MEMBER){
                TermSDKDef.IMemberInfo[] members = new TermSDKDef.IMemberInfo[1];
                TermSDKDef.IMemberInfo iMemberInfo = findMemberInfoInConf((String)msg.obj);
                if(iMemberInfo!=null) {
                    members[0] = iMemberInfo;
                    sc.dropMembers(nConfID, members);
                }
            }
            else if (msg.what == MSG_REMOVE_MEMBER) {
                // Removal needs only the ID, wrapped in a one-element array.
                String[] members = new String[1];
                members[0]=(String) msg.obj;
                sc.removeConfMember(nConfID, members);
            }

            // Returning false lets Handler.handleMessage also run, which does nothing for this
            // plain Handler.
            return false;
        }
    });

    public ConfMemFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(getArguments() != null) {
            // Missing values fall back to an empty ID, non-creator, video mode off and type -1.
            nConfID = getArguments().getString("nConfID", "");
            isCreator = getArguments().getBoolean("isCreator", false);
            bVideoConfMode = getArguments().getBoolean("bVideoConfMode", false);
            nConfType = getArguments().getInt("nConfType", -1);
        }

        // Without a conference ID no view is created, so rootView stays null.
        if(TextUtils.isEmpty(nConfID))
            return null;

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_conf_mem, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // No view is created without a conference ID
        if (rootView == null)
            return;
        initViews();
    }

    private void initViews() {
        pb_loading = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        rootView.findViewById(R.id.btn_back).setOnClickListener(this);
        rootView.findViewById(R.id.btn_more).setOnClickListener(this);
        ListView listView = (ListView) rootView.findViewById(R.id.lv_conf_mem_list);
        // A fresh list replaces the field's initial one, and the adapter is bound to this new
        // object, which updateList later clears and refills.
        list = new ArrayList<>();
        adapter = new ConfMemAdapter(getContext(), R.layout.mem_list_item, list, isCreator, bVideoConfMode,nConfType);
        adapter.listener = new InterfaceDef.OnInnerItemClickListener(){
            @Override
            public void OnClicked(int position, View innerSubItemView, View convertView) {
                // The member is final so the popup menu listener below can capture it.
                final PubConfDef.IMemberInfo memberInfo = list.get(position);
                switch (innerSubItemView.getId()){
                    case R.id.imgVideo:
                        // A visible progress bar means a video speaker was set less than a second
                        // ago, so further video taps are ignored until the handler hides it.
                        if(pb_loading.getVisibility() == View.VISIBLE)
                            return;
                        int res ;
                        if(isCreator) {
                            // A creator toggles the member's video channel. A non-negative channel
                            // means the member is already shown there and is removed; otherwise
                            // the first free channel from findEmptyChannel is used, and a negative
                            // value there means no channel is free.
                            int channel = sc.findMemInChannel(nConfID, memberInfo.ID);
                            if (channel >= 0) {
                                res = sc.removeConfVideoSpeaker(nConfID, channel);
                                // Toasts are shown only while an activity is attached and not
                                // finishing; the same guard repeats for every error toast below.
                                if ((res < 0)&&getActivity()!=null&&!getActivity().isFinishing()) {
                                    Toast.makeText(getActivity(), "取消上屏失败！通道："+channel+" 错误码：" + res,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                channel = sc.findEmptyChannel(nConfID);
                                if (channel >= 0) {
                                    // A negative result is an error code shown in the toast. On
                                    // success the progress bar is shown and a hide message is
                                    // posted 1000 ms later.
                                    res = sc.setConfVideoSpeaker(nConfID, memberInfo.ID, channel);
                                    if ((res < 0)&&getActivity()!=null&&!getActivity().isFinishing()) {
                                        Toast.makeText(getActivity(), "设置上屏失败！通道："+channel+" 错误码：" + res,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    else {
                                        pb_loading.setVisibility(View.VISIBLE);
                                        Message msg = handler.obtainMessage(MSG_HIDDING_PROGRESS);
                                        handler.sendMessageDelayed(msg,1000);
                                    }
                                } else {
                                    if ((getActivity() != null) && (!getActivity().isFinishing())) {
                                        Toast.makeText(getActivity(), "没有空闲的通道！", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                        else {
                            // Non-creators cannot set speakers directly; they send a raise or
                            // lower hand request with code 3 for video, chosen by the row's
                            // current videoOn flag.
                            if (!memberInfo.videoOn) {
                                res = sc.handup(nConfID, 3);
                                if ((res < 0)&&getActivity()!=null&&!getActivity().isFinishing()) {
                                    Toast.makeText(getActivity(), "申请上屏失败！ 错误码：" + res,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                res = sc.handdown(nConfID, 3);
                                if ((res < 0)&&getActivity()!=null&&!getActivity().isFinishing()) {
                                    Toast.makeText(getActivity(), "申请取消上屏失败！ 错误码：" + res,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        break;
                    case R.id.imgAudio:
                        int res1 ;
                        if(isCreator){
                            // The creator toggles the member's audio speaker role according to the
                            // row's audioOn flag.
                            if(memberInfo.audioOn) {
                                res1 = sc.removeConfAudioSpeaker(nConfID, memberInfo.ID);
                                if ((res1 < 0)&&getActivity()!=null&&!getActivity().isFinishing()) {
                                    Toast.makeText(getActivity(), "取消成员发言失败！ 错误码：" + res1,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                            else{
                                res = sc.setConfAudioSpeaker(nConfID, memberInfo.ID);
                                if ((res < 0)&&getActivity()!=null&&!getActivity().isFinishing()) {
                                    Toast.makeText(getActivity(), "设置成员发言失败！ 错误码：" + res,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        else{

                            // Same request flow as for video, with code 2 for audio.
                            if (!memberInfo.audioOn) {
                                res1 = sc.handup(nConfID, 2);
                                if ((res1 < 0) && getActivity() != null && !getActivity().isFinishing()) {
                                    Toast.makeText(getActivity(), "申请发言失败！ 错误码：" + res1,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                res1 = sc.handdown(nConfID, 2);
                                if ((res1 < 0) && getActivity() != null && !getActivity().isFinishing()) {
                                    Toast.makeText(getActivity(), "申请取消发言失败！ 错误码：" + res1,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        break;
                    case R.id.imgArrow:
                        // The per-member menu is offered only to the creator.
                        if(!isCreator)
                            return;
                        final PopupMenu popupMenu = new PopupMenu(getActivity(), innerSubItemView);
                        popupMenu.getMenuInflater().inflate(R.menu.menu_conf_mem_list, popupMenu.getMenu());

                        // Invite is hidden when the member is already in the conference or
                        // offline, so it shows only for online members outside the conference.
                        if(memberInfo.bInConf||!memberInfo.bOnline)
                            popupMenu.getMenu().findItem(R.id.menu_invite_intoconf).setVisible(false);
                        // Together with the check below, this shows kickout only for online,
                        // in-conference, non-chairman members whose Type is not 3.
                        if(memberInfo.bInConf&&memberInfo.Type ==3) {
                            popupMenu.getMenu().findItem(R.id.menu_kickout_conf).setVisible(false);
                        }
                        if(!memberInfo.bInConf||memberInfo.bChairman||!memberInfo.bOnline) {
                           popupMenu.getMenu().findItem(R.id.menu_kickout_conf).setVisible(false);
                        }

                        // Remove is offered only for members who are neither chairman nor in the
                        // conference.
                        if(memberInfo.bChairman||memberInfo.bInConf)
                            popupMenu.getMenu().findItem(R.id.menu_mem_remove_inconf).setVisible(false);

                        popupMenu.show();
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()){
                                    case R.id.menu_mem_remove_inconf:
                                    {
                                        // Each menu action posts the member ID to the handler,
                                        // which makes the SDK call.
                                        Message message = handler.obtainMessage(MSG_REMOVE_MEMBER,memberInfo.ID);
                                        handler.sendMessage(message);
                                    }
                                    break;
                                    case R.id.menu_invite_intoconf:
                                    {
                                        Message message = handler.obtainMessage(MSG_INVITE_MEMBER, memberInfo.ID);
                                        handler.sendMessage(message);
                                    }
                                    break;
                                    case R.id.menu_kickout_conf:
                                    {
                                        Message message = handler.obtainMessage(MSG_DROP_MEMBER,memberInfo.ID);
                                        handler.sendMessage(message);
                                    }
                                    break;
                                }
                                return false;
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        };

        listView.setAdapter(adapter);
        updateList();
        listView.setOnItemClickListener(this);
    }

    /**
     * Row taps do nothing; member actions come only through the inner-view listener set in
     * initViews.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_more:
                // Only the creator gets the settings menu. Its one handled entry opens
                // ConfAddMemActivity with the conference ID and type in a Bundle.
                if(!isCreator)
                    return;
                final PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                popupMenu.getMenuInflater().inflate(R.menu.menu_conf_mem_set, popupMenu.getMenu());
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){
                            case R.id.menu_add_temp_mem:
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("nConfID", nConfID);
                                bundle.putInt("nConfType",nConfType);
                                intent.putExtras(bundle);
                                intent.setClass(getActivity(), ConfAddMemActivity.class);
                                startActivity(intent);
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
                break;
            default:
                break;
        }

    }

    /**
     * Rebuilds the rows from the SDK's current member array, keeping SDK order. If the conference
     * instance is not found, the list is left as it was. The adapter must already exist, so this
     * has to run after initViews.
     */
    public void updateList(){
        TermSDKDef.IConfController.IConfInstance inst = sc.getConfInstance(nConfID);
        if(inst==null)
            return;

        list.clear();
        TermSDKDef.IMemberInfo[] iMembers = inst.getConfInfo().getAllMembers();
        for(TermSDKDef.IMemberInfo srcMemberInfo : iMembers) {
            PubConfDef.IMemberInfo memberInfo = new PubConfDef.IMemberInfo();
            memberInfo.ID = srcMemberInfo.getID();
            memberInfo.Name = srcMemberInfo.getName();
            memberInfo.Type = srcMemberInfo.getType();
            memberInfo.Group= srcMemberInfo.getGroup();
            memberInfo.State= srcMemberInfo.getState();
            // State 2 marks a member as in the conference; any other state counts as outside it.
            if(memberInfo.State==2){
                memberInfo.bInConf = true;
            }
            else {
                memberInfo.bInConf = false;
            }

            memberInfo.audioOn = false;
            memberInfo.videoOn = false;
            // Bit 0x02 of the media state sets audioOn and bit 0x01 sets videoOn; for example, 3
            // turns both on, 2 turns on only audio and 0 turns on neither.
            int mediaState = srcMemberInfo.getMediaState();
            if ((mediaState & 0x02) != 0) {
                memberInfo.audioOn = true;
            }
            if ((mediaState & 0x01) != 0) {
                memberInfo.videoOn = true;
            }

            memberInfo.Flag = srcMemberInfo.getFlag();

            // bOnline is set only when terminal info exists, with a non-zero terminal state
            // meaning online; otherwise the new object's initial value stays.
            TermSDKDef.IUAController.ITermInfo termInfo = sc.getTermInfo(memberInfo.ID);
            if(termInfo != null)
                memberInfo.bOnline = (termInfo.getState() != 0);

            // Every row whose ID equals the chairman's ID gets bChairman, which the popup menu
            // uses to hide kickout and remove.
            TermSDKDef.IMemberInfo iChairman = inst.getConfInfo().getChairman();
            String iChairmanId = iChairman.getID();
            if( memberInfo.ID.equals( iChairmanId)){
                memberInfo.bChairman = true;
            }
            else {
                memberInfo.bChairman = false;
            }
            list.add(memberInfo);
        }
        // The adapter is notified once, after all rows are rebuilt.
        adapter.notifyDataSetChanged();
    }

    /**
     * Linear search of the SDK member array that returns the first member with the given ID. It
     * returns null when the conference instance is not found or when the loop ends without a
     * match.
     */
    public TermSDKDef.IMemberInfo findMemberInfoInConf(String nMemID) {
        TermSDKDef.IConfController.IConfInstance inst = sc.getConfInstance(nConfID);
        if(inst==null)
            return null;
        TermSDKDef.IMemberInfo[] iMembers = inst.getConfInfo().getAllMembers();
        for(TermSDKDef.IMemberInfo srcMemberInfo : iMembers) {
            if(srcMemberInfo.getID().equals(nMemID))
                return srcMemberInfo;
        }
        return null;
    }
}
