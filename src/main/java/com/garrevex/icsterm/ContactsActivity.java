/*
 * Shows a contact picker whose tabs (only the contacts tab in p2p mode, three tabs otherwise)
 * report taps through OnCallBackClicked. The activity keeps the current choice in mapSel, shows it
 * as removable chips, and pushes it back to every fragment so their marks agree. The create and
 * start buttons check the choice and the title, then build a member array with the local terminal
 * first. They then either open a talk screen, create a group or create a conference through the
 * shared swSystemConfigure instance, navigate, and finish. SDK events arrive through
 * onMyLogicEvent and are replayed on the Handler to refresh the fragment lists; the activity
 * registers itself as the callback target in onResume and clears it in finish.
 */
package com.garrevex.icsterm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garrevex.icsterm.def.EventMsg;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.models.SortModel;
import com.garrevex.icsterm.tools.view.WordWrapView;

import ics.termsdk.TermSDKDef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ContactsActivity extends SwMyCallbackActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener, ContactsFragment.CallBackFragmentListener {

    /**
     * Shared configuration singleton that supplies the p2p flag, the user name and the local
     * terminal ID, and performs the group and conference create and start calls.
     */
    private swSystemConfigure sc = swSystemConfigure.getInstance();

    private TextView text_title;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * The three fragment fields can be null: the last two stay null in p2p mode, and
     * instantiateItem can replace any of them with a fragment the pager restored.
     */
    private ContactsFragment pContactsFragment; //联系人
    private ContactsSelfFragment pContactsSelfFragment; //编成
    private ContactsGroupFragment pContactsGroupFragment; //编组

    /**
     * Index of the last selected page, written by onPageSelected.
     */
    private int m_nPageIndex = 0;

    //新会议
    private LinearLayout ll_create_template; //模板面板
    private EditText et_conf_title; //会议名称
    /**
     * Holds the local terminal's chip first, which has no tag, followed by one chip per selected
     * member tagged with its ID so deleteMemItem can find it.
     */
    private WordWrapView m_LinerLayout; //已添加成员面板
    RadioButton rb_audio_conf, rb_video_conf, rb_audio_broad, rb_audio_group; //会议类型
    RadioButton rb_video_talk, rb_audio_talk; //多方对讲
    private Button btn_create_conf, btn_start_conf;

    //存储着当前选择的用户
    public Map<String, String> mapSel = new HashMap<String, String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        // Views must exist before initDatas, which sets text and check state on them.
        initViews();
        initDatas();
    }

    private void initViews() {

        // In p2p mode the menu button is hidden, so no path leads to the two extra tabs, which are
        // never created.
        if (sc.bP2pMode) { // p2p模式
            findViewById(R.id.btn_more).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_more).setOnClickListener(this);
        }

        text_title = (TextView) findViewById(R.id.text_title);
        viewPager = (ViewPager) findViewById(R.id.contacts_view_pager);
        tabLayout = (TabLayout) findViewById(R.id.contacts_tab_layout);
        viewPager.addOnPageChangeListener(this);

        //新会议
        ll_create_template = (LinearLayout) findViewById(R.id.ll_create_template);
        ll_create_template.setVisibility(View.GONE);

        et_conf_title = (EditText) findViewById(R.id.et_conf_title);
        m_LinerLayout = (WordWrapView) findViewById(R.id.linearLayoutWrapView);

        rb_audio_conf = (RadioButton) findViewById(R.id.rb_audio_conf);
        rb_video_conf = (RadioButton) findViewById(R.id.rb_video_conf);
        rb_audio_broad = (RadioButton) findViewById(R.id.rb_audio_broad);
        rb_audio_group = (RadioButton) findViewById(R.id.rb_audio_group);
        rb_video_talk = (RadioButton) findViewById(R.id.rb_video_talk);
        rb_audio_talk = (RadioButton) findViewById(R.id.rb_audio_talk);

        btn_create_conf = (Button) findViewById(R.id.btn_create_conf);
        btn_create_conf.setOnClickListener(this);
        btn_start_conf = (Button) findViewById(R.id.btn_start_conf);
        btn_start_conf.setOnClickListener(this);

    }

    private void initDatas() {
        // With setupWithViewPager the tabs follow the pager's adapter, so they fill in once
        // setAdapter runs below.
        tabLayout.setupWithViewPager(viewPager);

        //初始化
        final ArrayList<Fragment> data = new ArrayList<>();

        // List order must match the adapter's title_list: contacts, then the two group tabs.
        data.add(pContactsFragment = new ContactsFragment());

        if (!sc.bP2pMode) {
            data.add(pContactsSelfFragment = new ContactsSelfFragment());
            data.add(pContactsGroupFragment = new ContactsGroupFragment());
        }
        final MyViewPageAdapter adapter = new MyViewPageAdapter(getSupportFragmentManager(), data);
        viewPager.setAdapter(adapter);

        // Fresh fragments get the listener here; fragments restored by the pager get it in
        // instantiateItem.
        pContactsFragment.setOnCallBackFragmentListener(this);
        if (pContactsSelfFragment != null) {
            pContactsSelfFragment.setOnCallBackFragmentListener(this);
        }
        if (pContactsGroupFragment != null) {
            pContactsGroupFragment.setOnCallBackFragmentListener(this);
        }

        //默认为会议名
        et_conf_title.setText(sc.cfg_userset_UserName + "的会议");
        // Video conference is the default type. The default title adds three characters to the
        // user name, so a name longer than seven characters already fails the 10-character check
        // in onCreateConf.
        rb_video_conf.setChecked(true);

        //增加自己的会议item
        addSelfMemItem();

    }

    @Override
    public void OnCallBackClicked(SortModel sortModel) {

        // A second tap on the same member removes it, and the member's chip is removed with it.
        if (mapSel.containsKey(sortModel.getID())) {
            mapSel.remove(sortModel.getID());
            deleteMemItem(sortModel.getID());
        } else {
            mapSel.put(sortModel.getID(), sortModel.getID());
            addMemItem(sortModel);
        }
        // Every fragment gets the same map, so a member picked on one tab shows as picked on the
        // others.
        updateSelState();

        // The panel follows the selection: it opens with the first pick and closes when the last
        // one is removed.
        if (mapSel.size() > 0) {
            ll_create_template.setVisibility(View.VISIBLE);
        } else {
            ll_create_template.setVisibility(View.GONE);
        }
    }

    private void updateSelState() {

        if (pContactsFragment != null) {
            pContactsFragment.updateSelState(mapSel);
        }

        if (pContactsSelfFragment != null) {
            pContactsSelfFragment.updateSelState(mapSel);
        }

        if (pContactsGroupFragment != null) {
            pContactsGroupFragment.updateSelState(mapSel);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_more:
                showPopUpMenu(v);
                break;
            case R.id.btn_create_conf: //创建模板
                // onCreateConf runs to completion on the UI thread, possibly calling finish,
                // before the button is enabled again.
                btn_create_conf.setEnabled(false);
                onCreateConf(false);
                btn_create_conf.setEnabled(true);
                break;
            case R.id.btn_start_conf: //立即召开
                btn_start_conf.setEnabled(false);
                onCreateConf(true);
                btn_start_conf.setEnabled(true);
                break;
            default:

                break;
        }
    }

    /**
     * Builds the menu for new templates and new groups. Each entry also moves the pager to the tab
     * where the new item will appear.
     */
    private void showPopUpMenu(View v) {

        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.getMenuInflater()
                .inflate(R.menu.menu_contacts_set, popupMenu.getMenu());

        popupMenu.show();

        // The listener is attached after show(); it still catches item clicks, because those come
        // later as user input.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent;
                switch (item.getItemId()) {
                    // Toggles the new-template panel and jumps to the contacts tab, where members
                    // are picked.
                    case R.id.menu_add_template: //新通话模板
                        if (ll_create_template.getVisibility() == View.VISIBLE) {
                            ll_create_template.setVisibility(View.GONE);
                        } else {
                            ll_create_template.setVisibility(View.VISIBLE);
                        }
                        viewPager.setCurrentItem(0, false);
                        break;
                    // nGroupType 1 opens the member editor for the tab at index 1; the menu entry
                    // below uses 2 for index 2. bEditConf false marks a new entry.
                    case R.id.menu_add_biancheng: //新编成
                        intent = new Intent();
                        Bundle params = new Bundle();
                        params.putBoolean("bEditConf", false);
                        params.putInt("nGroupType", 1);
                        intent.putExtras(params);
                        intent.setClass(ContactsActivity.this, BianChengAddMemActivity.class);
                        ContactsActivity.this.startActivity(intent);
                        viewPager.setCurrentItem(1, false);
                        break;
                    case R.id.menu_add_bianzu:  //新编组
                        intent = new Intent();
                        params = new Bundle();
                        params.putBoolean("bEditConf", false);
                        params.putInt("nGroupType", 2);
                        intent.putExtras(params);
                        intent.setClass(ContactsActivity.this, BianChengAddMemActivity.class);
                        ContactsActivity.this.startActivity(intent);
                        viewPager.setCurrentItem(2, false);
                        break;
                    default:
                        break;
                }
                return false;

            }
        });
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Titles match the adapter's title_list for the same index.
        m_nPageIndex = position;
        switch (position) {
            case 0:
                text_title.setText("联系人");
                break;
            case 1:
                text_title.setText("编成");
                break;
            case 2:
                text_title.setText("编组");
                break;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onMyLogicEvent(int nType, int eventCode, Object info) {
        // Wraps the code and payload in an EventMsg and posts it with nType as msg.what, so it is
        // handled on the Handler's thread; only what == 1 is acted on there.
        EventMsg em = new EventMsg(eventCode, info);
        Message msg = handler.obtainMessage(nType, em);
        handler.sendMessage(msg);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity re-registers as the SDK callback target on each resume, because finish
        // clears it.
        sc.onSetCallbackActivity(this);
        // Only visible fragments are refreshed here; hidden ones catch up on the next list event.
        if (pContactsFragment != null && pContactsFragment.isVisible())
            pContactsFragment.updateList();
        if (pContactsSelfFragment != null && pContactsSelfFragment.isVisible())
            pContactsSelfFragment.updateList();
        if (pContactsGroupFragment != null && pContactsGroupFragment.isVisible())
            pContactsGroupFragment.updateList();
    }

    private void onStartConf() {


    }

    /**
     * Checks run in order: at least one member, a non-empty title, then at most 10 characters.
     * Example: three picked members give a 4-slot memList with the local ID at index 0. The talk
     * option only opens a screen, while the group and conference options create the item through
     * sc first.
     */
    private void onCreateConf(Boolean bStartAfter) {

        int nMemNum = mapSel.size();
        if (nMemNum <= 0) {
            Toast.makeText(this, "请选择其他模板成员！", Toast.LENGTH_LONG).show();
            return;
        }
        String strConfTitle = et_conf_title.getText().toString();
        if (strConfTitle.isEmpty()) {
            Toast.makeText(this, "请输入模板名称！", Toast.LENGTH_LONG).show();
            return;
        }
        int nNameLen = strConfTitle.length();
        if (nNameLen > 10) {
            Toast.makeText(this, "名称不能超过10个字符！", Toast.LENGTH_LONG).show();
            return;
        }

        if (nNameLen > 10) {
            Toast.makeText(this, "名称不能超过10个字符！", Toast.LENGTH_LONG).show();
            return;
        }

        // One extra slot so the local terminal is always the first member.
        String[] memList = new String[nMemNum + 1];
        memList[0] = sc.getTermIdSelf();
        int idx = 1;
        for (String term : mapSel.values()) {
            memList[idx] = term;
            idx++;
        }

        // Both buttons take this branch alike. Nothing is created through sc; the members go to
        // TalkGroupActivity with 0 for video or 1 for audio.
        if (rb_video_talk.isChecked() || rb_audio_talk.isChecked()) { //多方对讲：0 视频，1 语音
            Intent intent = new Intent(this, TalkGroupActivity.class);
            intent.putStringArrayListExtra("members", new ArrayList<>(Arrays.asList(memList)));
            intent.putExtra("nTalkType", rb_video_talk.isChecked() ? 0 : 1);
            startActivity(intent);
            finish();
            return;
        }

        if (rb_audio_group.isChecked()) { //语音群组
            // The group is created with the title and members; a null result means failure, and
            // the screen stays open for another try.
            TermSDKDef.IGroupController.IGroupInfo groupInfo = sc.createGroup("", strConfTitle, "", memList);
            if (groupInfo == null) {
                Toast.makeText(this, "创建群组失败！", Toast.LENGTH_LONG).show();
                return;
            } else {
                Toast.makeText(this, "创建群组成功！", Toast.LENGTH_LONG).show();
                String nGroupID = groupInfo.getID();
                // 8: 群组
                jumpActivity(groupInfo.getID(), 8, bStartAfter);
            }

        } else { //会议
            // Type mapping: audio conference gives 2/2, video gives 1/3, audio broadcast gives
            // 4/2. With none of them checked, 2/2 is kept.
            int nConfType = 2;
            int nClassType = 2;
            if (rb_audio_conf.isChecked()) {
                nConfType = 2;
                nClassType = 2;
            } else if (rb_video_conf.isChecked()) {
                nConfType = 1;
                nClassType = 3;
            } else if (rb_audio_broad.isChecked()) {
                nConfType = 4;
                nClassType = 2;
            }


            // A null instance means the create call failed; the screen stays open.
            TermSDKDef.IConfController.IConfInstance confInstance = sc.createConf(nConfType, strConfTitle, nClassType, "", "", memList);
            if (confInstance == null) {
                Toast.makeText(this, "创建会议失败！", Toast.LENGTH_LONG).show();
                return;
            } else {
                String nConfID = confInstance.getConfInfo().getID();//返回会议ID
                Toast.makeText(this, "创建会议成功！会议ID：" + nConfID, Toast.LENGTH_LONG).show();
                if (bStartAfter) {
                    // For "start now" the conference is started before jumpActivity opens its
                    // screen.
                    sc.startConf(nConfID);
                }
                jumpActivity(confInstance.getConfInfo().getID(), nConfType, bStartAfter);
            }
        }
    }

    /**
     * Types 1, 2 and 4 open ConferenceActivity when starting, with talk type 0 for type 1 and 1
     * for types 2 and 4; otherwise they open VideoConfActivity with no extras. Type 8 opens
     * GroupDispatchActivity with isTempConf equal to bStartAfter. Example: an audio broadcast
     * started now gives type 4, talk type 1, and ConferenceActivity. Every path, including an
     * unknown type, ends in finish.
     */
    private void jumpActivity(String nConfID, int nConfType, Boolean bStartAfter) {
        Intent intent;
        if (nConfType == 1
                || nConfType == 2
                || nConfType == 4) {
            if (bStartAfter) {
                int nTalkType = 0;
                if (nConfType == 1) {
                    nTalkType = 0;
                } else if (nConfType == 2) {
                    nTalkType = 1;
                } else if (nConfType == 4) {
                    nTalkType = 1;
                }

                Bundle params = new Bundle();
                params.putString("nConfID", nConfID);
                // The mode-state values 8 here and 10 below are passed through as-is to the target
                // screens.
                params.putInt("nModeState", 8);
                params.putBoolean("isCreator", true);
                params.putBoolean("isTempConf", true);
                params.putInt("nTalkType", nTalkType);
                params.putInt("nConfType", nConfType);
                intent = new Intent();
                intent.putExtras(params);
                intent.setClass(this, ConferenceActivity.class);
                this.startActivity(intent);
            } else {
                intent = new Intent(this, VideoConfActivity.class);
                this.startActivity(intent);
            }

        } else if (nConfType == 8) { //群组
            if (bStartAfter) {
                Bundle params = new Bundle();
                params.putInt("nModeState", 10);
                params.putBoolean("isTempConf", true);
                params.putString("nConfID", nConfID);
                intent = new Intent();
                intent.putExtras(params);
                intent.setClass(this, GroupDispatchActivity.class);
                this.startActivity(intent);
            } else {
                Bundle params = new Bundle();
                params.putInt("nModeState", 10);
                params.putBoolean("isTempConf", false);
                params.putString("nConfID", nConfID);
                intent = new Intent();
                intent.putExtras(params);
                intent.setClass(this, GroupDispatchActivity.class);
                this.startActivity(intent);
            }
        }
        finish();
    }

    /**
     * Adds a chip for a newly selected member: the monitor icon for type 3, the talk icon
     * otherwise, each in an online or offline variant.
     */
    private void addMemItem(SortModel sortModel) {

        View v = LayoutInflater.from(this).inflate(
                R.layout.layout_item_conf_create_add_mem, null);

        //通过View 获取其组件
        ImageView iv_mem_icon = (ImageView) v
                .findViewById(R.id.iv_mem_icon);
        TextView tv_mem_name = (TextView) v
                .findViewById(R.id.tv_mem_name);
        ImageView iv_mem_delete = (ImageView) v
                .findViewById(R.id.iv_mem_icon_delete);

        if (sortModel.getType() == 3) {
            if (sortModel.getOnline()) {
                iv_mem_icon.setImageResource(R.drawable.i_monitor);
            } else {
                iv_mem_icon.setImageResource(R.drawable.i_monitor_off);
            }
        } else {
            if (sortModel.getOnline()) {
                iv_mem_icon.setImageResource(R.drawable.i_talk);
            } else {
                iv_mem_icon.setImageResource(R.drawable.i_talk_off);
            }
        }
        tv_mem_name.setText(sortModel.getName());
        // The tag is what deleteMemItem and the chip's own click handler use to find this member.
        v.setTag(sortModel.getID());
        // Tapping the chip undoes the pick the same way a second tap in a list does: it clears the
        // map, the chip, the fragment marks and, when empty, the panel.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strTermID = (String) view.getTag();
                mapSel.remove(strTermID);
                deleteMemItem(strTermID);
                updateSelState();
                int nSelID = mapSel.size();
                if (nSelID > 0) {
                    ll_create_template.setVisibility(View.VISIBLE);
                } else {
                    ll_create_template.setVisibility(View.GONE);
                }
            }
        });

        m_LinerLayout.addView(v);
        //添加完成
        btn_create_conf.setText("创建模板(" + mapSel.size() + ")");
        btn_start_conf.setText("立即召开(" + mapSel.size() + ")");
    }

    /**
     * The local terminal's chip has no tag, no click handler and a hidden delete icon, so it can
     * never be removed; it shows the terminal ID rather than a name.
     */
    private void addSelfMemItem() {

        View v = LayoutInflater.from(this).inflate(
                R.layout.layout_item_conf_create_add_mem, null);

        //通过View 获取其组件
        ImageView iv_mem_icon = (ImageView) v
                .findViewById(R.id.iv_mem_icon);
        TextView tv_mem_name = (TextView) v
                .findViewById(R.id.tv_mem_name);
        ImageView iv_mem_delete = (ImageView) v
                .findViewById(R.id.iv_mem_icon_delete);
        iv_mem_delete.setVisibility(View.GONE);

        iv_mem_icon.setImageResource(R.drawable.i_talk);

        tv_mem_name.setText(sc.getTermIdSelf());

        m_LinerLayout.addView(v);
        //添加完成
    }

    private void deleteMemItem(String strTermID) {
        // findViewWithTag compares tags with equals, so the untagged self chip is never matched.
        // Callers remove the ID from mapSel before this, so the labels show the new count.
        View tView = m_LinerLayout.findViewWithTag(strTermID);
        m_LinerLayout.removeView(tView);
        //删除完成
        btn_create_conf.setText("创建模板(" + mapSel.size() + ")");
        btn_start_conf.setText("立即召开(" + mapSel.size() + ")");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class MyViewPageAdapter extends FragmentPagerAdapter {

        ArrayList<Fragment> data;
        /**
         * Indexed by position. getCount comes from data, so in p2p mode only the first title is
         * used.
         */
        public final String[] title_list = new String[]{"联系人", "编成", "编组"};

        @Override
        public CharSequence getPageTitle(int position) {
            return title_list[position];
        }

        public MyViewPageAdapter(FragmentManager fm, ArrayList<Fragment> data) {
            super(fm);
            this.data = data;
        }

        @Override
        public Fragment getItem(int position) {
            return data.get(position);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        /**
         * Rebinds the activity's fragment fields and listener to the fragment actually shown, so
         * updateSelState and updateList reach live fragments. It also writes that fragment back
         * into data so getItem stays consistent with it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager may hand back a restored fragment instead of the one in data.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            if (f instanceof ContactsFragment) {
                pContactsFragment = (ContactsFragment) f;
                pContactsFragment.setOnCallBackFragmentListener(ContactsActivity.this);
            } else if (f instanceof ContactsSelfFragment) {
                pContactsSelfFragment = (ContactsSelfFragment) f;
                pContactsSelfFragment.setOnCallBackFragmentListener(ContactsActivity.this);
            } else if (f instanceof ContactsGroupFragment) {
                pContactsGroupFragment = (ContactsGroupFragment) f;
                pContactsGroupFragment.setOnCallBackFragmentListener(ContactsActivity.this);
            }
            data.set(position, f);
            return f;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Clears the SDK callback and drops queued messages, so no event reaches this activity
        // after it starts finishing.
        sc.onSetCallbackActivity(null);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open template panel; only a second press leaves the activity.
        if (ll_create_template.getVisibility() == View.VISIBLE) {
            ll_create_template.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    //region handler处理
    private Handler handler = new Handler(new Handler.Callback() {

        // Runs on the thread that built the activity, the main thread for an activity, so fragment
        // updates here happen on the UI thread.
        @Override
        public boolean handleMessage(Message msg) {

            // Messages posted just before finish are ignored, which backs up the queue purge in
            // finish.
            if (ContactsActivity.this.isFinishing()) {
                return true;
            }
            switch (msg.what) {
                case 1:
                    EventMsg em = (EventMsg) msg.obj;
                    switch (em.eventCode) {
                        // Refreshes every fragment that exists, visible or not, so each tab is
                        // current when it is shown.
                        case 12293: { // 联系人列表更新
                            if (pContactsFragment != null) {
                                pContactsFragment.updateList();
                            }
                            if (pContactsSelfFragment != null) {
                                pContactsSelfFragment.updateList();
                            }
                            if (pContactsGroupFragment != null) {
                                pContactsGroupFragment.updateList();
                            }
                        }
                        break;
                        // These four codes refresh only the group tab.
                        case 24576:
                        case 24577:
                        case 24578:
                        case 24579:
                            if (pContactsGroupFragment != null) {
                                pContactsGroupFragment.updateList();
                            }
                            break;
                    }
                    break;
            }
            return false;
        }
    });

}
