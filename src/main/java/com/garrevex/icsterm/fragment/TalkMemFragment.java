/*
 * Shows the member list screen of a talk. onCreateView reads the talk type from the fragment
 * arguments and inflates the layout. onActivityCreated then calls initViews, which finds the
 * progress bar, connects the back button, the more button and the list to this fragment, and calls
 * updateList. The more button opens a popup menu whose add-member entry starts TalkAddMemActivity
 * and passes it the same talk type.
 */
package com.garrevex.icsterm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.garrevex.icsterm.R;
import com.garrevex.icsterm.TalkAddMemActivity;
import com.garrevex.icsterm.def.PubConfDef;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.adapters.ConfMemAdapter;

import ics.termsdk.TermSDKDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TalkMemFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Set in onCreateView; initViews finds every view through it, so initViews must not run before
     * inflation.
     */
    View rootView;
    swSystemConfigure sc = swSystemConfigure.getInstance();
    /**
     * 视频会议标识
     */
    boolean bVideoConfMode = false;
    /**
     * 与会人员列表
     */
    ArrayList<PubConfDef.IMemberInfo> list = new ArrayList<PubConfDef.IMemberInfo>();
    /**
     * 成员编号与视频通道号的映射，key：int类型  成员编号，value：int类型 视频通道号
     */
    public Map<Integer, Integer> nMapVideoChannel = new HashMap<Integer, Integer>();
    public int nChannel = 4;
    /**
     * 音频通道与成员信息映射，key：Integer 类型 通道编号，value：ITermInfo 类型 成员信息
     */
    public Map<Integer, TermSDKDef.IUAController.ITermInfo> nMapAudioChannel = new HashMap<Integer, TermSDKDef.IUAController.ITermInfo>();
    /**
     * MSG_HIDDING_PROGRESS int类型  103，隐藏正在进行框
     */
    private final int MSG_HIDDING_PROGRESS = 103;
    /**
     * 邀请远端后处理 int类型  104
     */
    private final int MSG_INVITE_MEMBER = 104;
    /**
     * 挂断远端后处理 int类型  105
     */
    private final int MSG_DROP_MEMBER = 105;
    /**
     * int类型  106，从终端删除会议成员
     */
    private final int MSG_REMOVE_MEMBER = 106;
    /**
     * 显示ProgressBar
     */
    private ProgressBar pb_loading;
    /**
     * 当前会议ID
     */
    private String nConfID;
    /**
     * 得到通讯的类型
     */
    private int nTalkType;
    /**
     * 得到会议的类型
     */
    private int nConfType;
    /**
     * 是否创建者
     */
    private boolean isCreator;
    private ConfMemAdapter adapter;
    private Handler handler;

    public TalkMemFragment() {
        // The Handler is built in the constructor, so the thread that creates the fragment must
        // have a Looper. The callback returns false, which leaves each message to the Handler's
        // own handleMessage.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments nTalkType keeps its field default of 0; with arguments but no
        // "nTalkType" key it becomes -1.
        if (getArguments() != null) {
            nTalkType = getArguments().getInt("nTalkType", -1);
        }
        // Stores the inflated view in rootView and returns it as the fragment's view in one step.
        return rootView = inflater.inflate(R.layout.fragment_conf_mem, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so rootView is already set when initViews looks up views
        // in it.
        initViews();
    }

    private void initViews() {
        pb_loading = rootView.findViewById(R.id.pb_loading);
        View btn_back = rootView.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        View btn_more = rootView.findViewById(R.id.btn_more);
        btn_more.setOnClickListener(this);
        // The list is looked up only to attach the item listener and is not kept in a field, so
        // other methods cannot reach it.
        ListView lv_talk_mem_list = rootView.findViewById(R.id.lv_conf_mem_list);
        updateList();
        lv_talk_mem_list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                // Hands the click to the host activity, so the button behaves like the system back
                // key.
                getActivity().onBackPressed();
                break;
            case R.id.btn_more:
                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                popupMenu.getMenuInflater().inflate(R.menu.menu_talk_mem_set, popupMenu.getMenu());
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.menu_add_temp_mem:
                                Intent intent_addGroup = new Intent();
                                Bundle mBundle_addGroup = new Bundle();
                                // Forwarded under the same key, so the add-member screen gets
                                // exactly the value read here, including 0 or -1 when none was
                                // supplied.
                                mBundle_addGroup.putInt("nTalkType", nTalkType);
                                intent_addGroup.putExtras(mBundle_addGroup);
                                intent_addGroup.setClass(getActivity(), TalkAddMemActivity.class);
                                startActivity(intent_addGroup);
                                break;
                        }
                        // Returns false for every item, so the click is reported to the menu as
                        // not handled even after the activity has been started.
                        return false;
                    }
                });
                break;
        }
    }

    public void updateList() {
    }

    public TermSDKDef.IMemberInfo findMemberInfoInConf(String nMemID) {
        return null;
    }
}
