/*
 * Lets the user create or edit a conference or a voice group (type AUDIO_GROUP) by picking
 * terminals from a searchable list sorted by pinyin, and submits the result through the
 * swSystemConfigure singleton. onCreate reads the intent extras, initViews builds the list and its
 * search header, and initData fills the list, preselects existing members in edit mode, and wires
 * checkbox callbacks. The selection lives in adapter.mapSel, keyed by terminal ID, and is mirrored
 * as removable chips in the wrap layout. The button labels show the selected count. The shared
 * click listener checks the input and posts the create or edit call to a Handler, and closes the
 * screen on success.
 */
package com.garrevex.icsterm;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.garrevex.icsterm.def.InterfaceDef;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.adapters.SortAdapter2;
import com.garrevex.icsterm.tools.models.SortModel;
import com.garrevex.icsterm.tools.pinyin.CharacterParser;
import com.garrevex.icsterm.tools.pinyin.PinyinComparator;
import com.garrevex.icsterm.tools.utils.LogFile;
import com.garrevex.icsterm.tools.view.WordWrapView;

import ics.termsdk.TermSDKDef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Mode and target come from the intent: bEditConf chooses create or edit, nConfType chooses group
 * (8) or conference (1, 2 or 4), and nConfID names the instance being edited.
 */
public class ConfCreateActivity extends SwMyCallbackActivity
{
    /**
     * Conference type value that marks a voice group rather than a conference; it selects the
     * group APIs everywhere in this class.
     */
    private static final int AUDIO_GROUP = 8;

    private swSystemConfigure sc = swSystemConfigure.getInstance();
    EditText et_conf_title;
    RadioButton rb_audio_conf, rb_video_conf, rb_audio_broad;
    Button btn_create_conf, btn_edit_conf;
    private ListView sortListView;
    private EditText edt_search;
    private List<SortModel> SourceDateList;
    private SortAdapter2 adapter;
    private TextView tv_conf_members;
    private WordWrapView m_LinerLayout;
    private View layout_head;
    private String m_searchText;
    /**
     * Current device-type filter, compared as text with the popup menu item titles in updateList;
     * "全部" applies no type filter.
     */
    private String m_search_type = "全部";

    /**
     * True when editing an existing instance; stays false when the intent carries no extras.
     */
    private boolean m_bEditConf = false;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    TextView tv_head_title;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_create);

        Bundle budledata = this.getIntent().getExtras();
        if(budledata != null)
        {
            m_bEditConf = budledata.getBoolean("bEditConf", false);
            m_nConfType = budledata.getInt("nConfType", 0);

            // Editing needs an instance ID, so an empty one closes the screen before any view is
            // built.
            if(m_bEditConf)
            {
                m_nConfID = budledata.getString("nConfID", "");
                if(TextUtils.isEmpty(m_nConfID))
                {
                    finish();
                    return ;
                }
            }
        }

        // initViews must run before initData, because initData uses the adapter, list and chip
        // layout that initViews creates.
        initViews();
        initData();
    }

    private void initViews()
    {
        tv_conf_members = findViewById(R.id.tv_conf_members);
        et_conf_title = (EditText) findViewById(R.id.et_conf_title);
        rb_audio_conf = (RadioButton)findViewById(R.id.rb_audio_conf);
        rb_video_conf = (RadioButton)findViewById(R.id.rb_video_conf);
        rb_audio_broad = (RadioButton)findViewById(R.id.rb_audio_broad);
        tv_head_title = findViewById(R.id.tv_head_title);

        ll_conf_type = findViewById(R.id.ll_conf_type);

        m_LinerLayout = findViewById(R.id.linearLayoutWrapView);

        sortListView = (ListView) findViewById(R.id.lv_contacts);

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A tap anywhere on the row is forwarded to its checkbox, so row taps and checkbox
                // taps take the same selection path.
                view.findViewById(R.id.contact_cksel).performClick();
            }
        });

        // This list instance is handed to the adapter and is later cleared and refilled in place
        // by updateList; replacing it would detach it from the adapter.
        SourceDateList = new ArrayList<SortModel>();

        adapter = new SortAdapter2(this, SourceDateList, getResources());
        // Checkboxes are shown and right arrows hidden, so the rows act as a multi-select picker.
        adapter.setMode(0);
        adapter.bShowCheckBox = true;
        adapter.bShowRightArrow = false;
        sortListView.setAdapter(adapter);

        btn_create_conf = (Button) findViewById(R.id.btn_create_conf);
        btn_edit_conf = (Button) findViewById(R.id.btn_edit_conf);
        btn_create_conf.setOnClickListener(listener);
        btn_edit_conf.setOnClickListener(listener);

        // The header holds the search box and the type-filter icon, and it scrolls with the list;
        // the group section is hidden and only the search section is shown.
        layout_head = getLayoutInflater().inflate(R.layout.layout_head_friend, null);
        sortListView.addHeaderView(layout_head);
        edt_search = (EditText) layout_head.findViewById(R.id.edt_search);
        layout_head.findViewById(R.id.iv_search_type).setVisibility(View.VISIBLE);
        layout_head.findViewById(R.id.iv_search_type).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 这里的view代表popupMenu需要依附的view
                PopupMenu popupMenu = new PopupMenu(ConfCreateActivity.this, v);
                // 获取布局文件
                popupMenu.getMenuInflater().inflate(R.menu.menu_search_type, popupMenu.getMenu());
                popupMenu.show();
                // 通过上面这几行代码，就可以把控件显示出来了
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The menu item title becomes the filter value, so the titles in
                        // menu_search_type must match the strings compared in updateList ("全部",
                        // "交互式终端", "前端编码器"); any other title applies no type filter.
                        String itemText = (String) item.getTitle();
                        m_search_type = itemText;

                        updateList();

                        return false;
                    }
                });
            }
        });

        layout_head.findViewById(R.id.layout_group).setVisibility(View.GONE);
        layout_head.findViewById(R.id.layout_search).setVisibility(View.VISIBLE);

        // 根据输入框输入值的改变来过滤搜索
        edt_search.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }
            @Override
            public void afterTextChanged(Editable s)
            {
                // Every edit rebuilds the list; the selection survives because mapSel is keyed by
                // ID and not by list position.
                m_searchText = s.toString();
                updateList();
            }
        });
    }

    /**
     * Fills the list first, so that in edit mode the existing members can be matched against
     * SourceDateList, then sets the title, the chips and the button state for the current mode.
     */
    public void initData()
    {
        update_head_title();

        updateList();

        if(m_bEditConf)
        {
            String strMembers = null;

            // Groups and conferences come from different SDK instance types, but both branches do
            // the same thing: look up the instance by ID, close the screen if it is missing, and
            // preselect members.
            if(m_nConfType == AUDIO_GROUP)
            {
                TermSDKDef.IGroupController.IGroupInfo inst = (TermSDKDef.IGroupController.IGroupInfo) sc.getPocInstance(m_nConfID);
                if(inst == null)
                {
                    finish();
                    return ;
                }

                TermSDKDef.IMemberInfo[] iMembers = inst.getAllMembers();
                // Each member ID is looked up by linear scan of the filtered list. Members the
                // list excludes (self, terminals with empty names, or encoders in voice-only
                // modes) are not preselected, so they drop out when the edit is submitted.
                for(int i = 0; i < iMembers.length; i ++)
                {
                    String memId = iMembers[i].getID();
                    for(int j = 0; j < SourceDateList.size(); j ++)
                    {
                        SortModel sortModel = SourceDateList.get(j);
                        if (memId.equals(sortModel.getID()))
                        {
                            adapter.mapSel.put(memId, sortModel);
                            break;
                        }
                    }
                }

                // The stored name feeds the title box below; the user can change it before
                // submitting.
                m_nConfTitle = inst.getName();
                strMembers = sc.getTermIdSelf();
            }
            else
            {
                TermSDKDef.IConfController.IConfInstance inst = (TermSDKDef.IConfController.IConfInstance) sc.getConfInstance(m_nConfID);
                if(inst == null)
                {
                    finish();
                    return ;
                }

                TermSDKDef.IMemberInfo[] iMembers = inst.getConfInfo().getAllMembers();
                for(int i = 0; i < iMembers.length; i ++)
                {
                    String memId = iMembers[i].getID();
                    for(int j = 0; j < SourceDateList.size(); j ++)
                    {
                        SortModel sortModel = SourceDateList.get(j);
                        if (memId.equals(sortModel.getID()))
                        {
                            adapter.mapSel.put(memId, sortModel);
                            break;
                        }
                    }
                }

                m_nConfTitle = inst.getConfInfo().getName();
                strMembers = sc.getTermIdSelf();
            }

            // The self chip is added first, so it stays at the front of the wrap layout before the
            // chips of the preselected members.
            addSelfMemItem();

            // mapSel order decides the chip order; each preselected member gets a removable chip.
            for (Map.Entry<String, SortModel> entry : adapter.mapSel.entrySet())
            {
                SortModel sortModel = entry.getValue();
                strMembers += " ";
                strMembers += sortModel.getName();
                addMemItem(sortModel);
            }
            et_conf_title.setText(m_nConfTitle);

            // In edit mode only the edit button is visible and the type radios are hidden, because
            // the existing instance's type is kept.
            btn_create_conf.setVisibility(View.GONE);
            btn_edit_conf.setText("确定(" + adapter.mapSel.size() + ")");

            ll_conf_type.setVisibility(View.GONE);
        }
        else
        {
            // New groups hide the type radios; new conferences default to video. The default title
            // joins the user's nickname with a group or meeting suffix.
            if(m_nConfType == AUDIO_GROUP)
            {
                et_conf_title.setText(sc.getTermNickNameSelf() + "的群组");
                ll_conf_type.setVisibility(View.GONE);
            }
            else
            {
                et_conf_title.setText(sc.getTermNickNameSelf() + "的会议");
                rb_video_conf.setChecked(true);
            }
            btn_edit_conf.setVisibility(View.GONE);
            // The count excludes self: with nothing selected the label reads "确定(0)", although
            // self is always sent as a member.
            btn_create_conf.setText("确定(" + adapter.mapSel.size() + ")");

            addSelfMemItem();
        }

        // Called by the adapter after a checkbox inside a row is clicked. The row's SortModel is
        // read from the checkbox tag, and a missing tag is ignored.
        adapter.listener = new InterfaceDef.OnInnerItemClickListener(){
            @Override
            public void OnClicked(int position, View innerSubItemView, View convertView)
            {
                if(innerSubItemView.getId() == R.id.contact_cksel)
                {
                    SortModel mem = (SortModel)innerSubItemView.getTag();
                    if(mem == null)
                    {
                        return ;
                    }

                    String strMembers;
                    strMembers = sc.getTermIdSelf();
                    for (Map.Entry<String, SortModel> entry : adapter.mapSel.entrySet())
                    {
                        SortModel sortModel = entry.getValue();
                        strMembers += " ";
                        strMembers += sortModel.getName();
                    }

                    // This reads mapSel as it stands after the click and does not toggle it here:
                    // an ID now present gets a chip, an absent one loses its chip.
                    if(adapter.mapSel.containsKey(mem.getID()))
                    {
                        addMemItem(mem);
                    }
                    else
                    {
                        deleteMemItem(mem.getID());
                    }
                }
            }
        };
    }

    private String m_nConfID;
    private String m_nConfTitle;
    /**
     * Defaults to 0 when the intent has no extras. 1, 2 and 4 match the video conference, voice
     * conference and voice broadcast titles in update_head_title.
     */
    int m_nConfType = 0;

    View.OnClickListener listener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Both branches apply the same checks (at least one other member, a non-empty title of
            // at most 10 chars) before they build the member array.
            switch (v.getId())
            {
                case R.id.btn_create_conf:
                {
                    String strMembers;

                    final int size = adapter.mapSel.size();
                    if(size <= 0)
                    {
                        Toast.makeText(ConfCreateActivity.this, "请选择其他参会成员！", Toast.LENGTH_LONG).show();
                        return;
                    }

                    final String conf_title = et_conf_title.getText().toString();
                    if (conf_title.isEmpty())
                    {
                        Toast.makeText(ConfCreateActivity.this, "请输入会议名称！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // length() counts UTF-16 units, so a title of 10 Chinese characters passes and
                    // one of 11 fails.
                    if (conf_title.length() > 10)
                    {
                        Toast.makeText(ConfCreateActivity.this, "名称不能超过10个字符！", Toast.LENGTH_LONG).show();
                        return;
                    }

                    strMembers = sc.getTermIdSelf();
                    // Self always takes index 0, then the selected IDs in mapSel order. For
                    // example, 3 selected gives an array of length 4: [self, a, b, c].
                    final String[] members = new String[size + 1];
                    int i = 0;
                    members[i++] = sc.getTermIdSelf();
                    for (Map.Entry<String, SortModel> entry : adapter.mapSel.entrySet())
                    {
                        SortModel sortModel = entry.getValue();
                        members[i ++] = sortModel.getID();
                        strMembers += sortModel.getID();
                    }

                    // A group goes through createGroup. The group button is disabled until the
                    // posted call returns, so repeated taps cannot queue a second create.
                    if(m_nConfType == AUDIO_GROUP)
                    {
                        btn_create_conf.setEnabled(false);

                        // The SDK call runs as a posted task after onClick returns. A null result
                        // means failure, and the screen stays open so the user can retry.
                        new Handler().post(new Runnable() {
                            public void run() {
                                TermSDKDef.IGroupController.IGroupInfo res = sc.createGroup("", conf_title, "", members);
                                btn_create_conf.setEnabled(true);
                                if (res == null)
                                {
                                    Toast.makeText(ConfCreateActivity.this, "创建群组失败！", Toast.LENGTH_LONG).show();
                                }
                                else
                                {
                                    Toast.makeText(ConfCreateActivity.this, "创建群组成功！群组ID：" + res.getID(), Toast.LENGTH_LONG).show();
                                    ConfCreateActivity.this.finish();
                                }
                            }
                        });

                        LogFile.i(TAG, "conf_title:" + conf_title + " members:" + strMembers);
                    }
                    else
                    {
                        // 根据所选的会议类型确定媒体类型和会议类型
                        int mediaType = 2;
                        int confType = 2;
                        // Mapping of radio to (media, conf type): voice conference gives (2, 2),
                        // video gives (3, 1), voice broadcast gives (2, 4). If no radio is
                        // checked, the (2, 2) defaults remain.
                        if (rb_audio_conf.isChecked())
                        {
                            mediaType = 2;
                            confType = 2;
                        }
                        else if (rb_video_conf.isChecked())
                        {
                            mediaType = 3;
                            confType = 1;
                        }
                        else if (rb_audio_broad.isChecked())
                        {
                            mediaType = 2;
                            confType = 4;
                        }
                        // Final copies, because the anonymous Runnable can only capture
                        // effectively final locals.
                        final int confType_ = confType;
                        final int mediaType_ = mediaType;

                        new Handler().post(new Runnable() {
                            public void run() {
                                // The conference title and the member array are passed as they
                                // are; a null instance means the creation failed.
                                TermSDKDef.IConfController.IConfInstance conf = sc.createConf(confType_, conf_title, mediaType_, "", "", members);
                                if (conf == null)
                                {
                                    Toast.makeText(ConfCreateActivity.this, "创建会议失败！", Toast.LENGTH_LONG).show();
                                }
                                else
                                {
                                    Toast.makeText(ConfCreateActivity.this, "创建会议成功！会议ID：" + conf.getConfInfo().getID(), Toast.LENGTH_LONG).show();
                                    ConfCreateActivity.this.finish();
                                }
                            }
                        });

                        LogFile.i(TAG, "conf_title:" + conf_title + " members:" + strMembers);
                    }
                    break;
                }

                case R.id.btn_edit_conf:
                {
                    String strMembers;

                    final int size = adapter.mapSel.size();
                    if(size <= 0)
                    {
                        Toast.makeText(ConfCreateActivity.this, "请选择其他参会成员！", Toast.LENGTH_LONG).show();
                        return;
                    }

                    final String conf_title = et_conf_title.getText().toString();
                    if (conf_title.isEmpty())
                    {
                        Toast.makeText(ConfCreateActivity.this, "请输入会议名称！", Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (conf_title.length() > 10)
                    {
                        Toast.makeText(ConfCreateActivity.this, "名称不能超过10个字符！", Toast.LENGTH_LONG).show();
                        return;
                    }

                    strMembers = sc.getTermIdSelf();
                    final String[] members = new String[size + 1];
                    int i = 0;
                    members[i++] = sc.getTermIdSelf();
                    for (Map.Entry<String, SortModel> entry : adapter.mapSel.entrySet())
                    {
                        SortModel sortModel = entry.getValue();
                        members[i ++] = sortModel.getID();
                        strMembers += sortModel.getID();
                    }

                    LogFile.i(TAG, "conf_title:" + conf_title + " members:" + strMembers);

                    // Every member, self included, is wrapped as IMemberInfo with type and group
                    // set to 0 for the edit calls.
                    TermSDKDef.IMemberInfo[] memberInfos = new TermSDKDef.IMemberInfo[members.length];
                    int j;
                    j = 0;
                    for(String mem:members)
                    {
                        TermSDKDef.IMemberInfo memberInfo = new TermSDKDef.IMemberInfo();
                        memberInfo.id = mem;
                        memberInfo.type = 0;
                        memberInfo.group = 0;
                        memberInfos[j++] = memberInfo;
                    }

                    // The group edit sends ID, name and members in IGroupInfo; the conference edit
                    // sends only name and members in IConfInfo. Both address the instance by
                    // m_nConfID.
                    if(m_nConfType == AUDIO_GROUP)
                    {
                        TermSDKDef.IGroupController.IGroupInfo confInfo = new TermSDKDef.IGroupController.IGroupInfo();
                        confInfo.id = m_nConfID;
                        confInfo.name = conf_title;
                        confInfo.members = memberInfos;

                        new Handler().post(new Runnable() {
                            public void run() {
                                // setGroupInfo and setConfInfo report success as 0; any other
                                // return value shows the failure toast and keeps the screen open.
                                if (sc.setGroupInfo(m_nConfID, confInfo) != 0)
                                {
                                    Toast.makeText(ConfCreateActivity.this, "编辑群组失败！", Toast.LENGTH_LONG).show();
                                }
                                else
                                {
                                    Toast.makeText(ConfCreateActivity.this, "编辑群组成功！群组ID：" + m_nConfID, Toast.LENGTH_LONG).show();
                                    ConfCreateActivity.this.finish();
                                }
                            }
                        });
                    }
                    else
                    {
                        TermSDKDef.IConfController.IConfInfo confInfo = new TermSDKDef.IConfController.IConfInfo();
                        confInfo.name = conf_title;
                        confInfo.memberInfo = memberInfos;

                        new Handler().post(new Runnable() {
                            public void run() {
                                if (sc.setConfInfo(m_nConfID, confInfo) != 0)
                                {
                                    Toast.makeText(ConfCreateActivity.this, "编辑会议失败！", Toast.LENGTH_LONG).show();
                                }
                                else
                                {
                                    Toast.makeText(ConfCreateActivity.this, "编辑会议成功！会议ID：" + m_nConfID, Toast.LENGTH_LONG).show();
                                    ConfCreateActivity.this.finish();
                                }
                            }
                        });
                    }

                    break;
                }
            }
        }
    };

    /**
     * Empty body: this screen ignores the logic events delivered by the base activity.
     */
    @Override
    public void onMyLogicEvent(int nType, int eventCode, Object info)
    {
    }

    private LinearLayout ll_conf_type;

    /**
     * Adds one chip for a selected terminal. Type 0x03, a front-end encoder per the note in
     * updateList, gets monitor icons and all others get talk icons, each with an online or offline
     * variant.
     */
    private void addMemItem(SortModel sortModel)
    {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_item_conf_create_add_mem, null);

        ImageView iv_mem_icon = view.findViewById(R.id.iv_mem_icon);
        TextView tv_mem_name = view.findViewById(R.id.tv_mem_name);
        ImageView iv_mem_icon_delete = view.findViewById(R.id.iv_mem_icon_delete);

        if(sortModel.getType() == 0x03)
        {
            if(sortModel.getOnline())
            {
                iv_mem_icon.setImageResource(R.drawable.i_monitor);
            }
            else
            {
                iv_mem_icon.setImageResource(R.drawable.i_monitor_off);
            }
        }
        else
        {
            if(sortModel.getOnline())
            {
                iv_mem_icon.setImageResource(R.drawable.i_talk);
            }
            else
            {
                iv_mem_icon.setImageResource(R.drawable.i_talk_off);
            }
        }

        tv_mem_name.setText(sortModel.getName());
        // The terminal ID as tag lets deleteMemItem find this chip with findViewWithTag.
        view.setTag(sortModel.getID());

        // Tapping a chip deselects the member: it is removed from mapSel, its chip is removed, and
        // the list is refreshed so the row's checkbox clears.
        view.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        String id = (String)v.getTag();
                                        adapter.mapSel.remove(id);

                                        deleteMemItem(id);

                                        adapter.notifyDataSetChanged();
                                    }
                                }
        );
        m_LinerLayout.addView(view);

        // Both labels are updated whichever is visible, because the mode decides which button is
        // shown.
        btn_create_conf.setText("确定(" + adapter.mapSel.size() + ")");
        btn_edit_conf.setText("确定(" + adapter.mapSel.size() + ")");
    }

    /**
     * The self chip shows the terminal ID rather than a name. It has no tag and no click listener,
     * so it can't be removed and deleteMemItem never matches it.
     */
    private void addSelfMemItem()
    {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_item_conf_create_add_mem, null);

        ImageView iv_mem_icon = view.findViewById(R.id.iv_mem_icon);
        TextView tv_mem_name = view.findViewById(R.id.tv_mem_name);
        ImageView iv_mem_icon_delete = view.findViewById(R.id.iv_mem_icon_delete);

        iv_mem_icon_delete.setVisibility(View.GONE);

        iv_mem_icon.setImageResource(R.drawable.i_talk);

        tv_mem_name.setText(sc.getTermIdSelf());

        m_LinerLayout.addView(view);
    }

    /**
     * Removes the chip whose tag equals the ID, then refreshes the counts from mapSel, which the
     * caller must already have updated.
     */
    private void deleteMemItem(String id)
    {
        View view = m_LinerLayout.findViewWithTag(id);
        m_LinerLayout.removeView(view);

        btn_create_conf.setText("确定(" + adapter.mapSel.size() + ")");
        btn_edit_conf.setText("确定(" + adapter.mapSel.size() + ")");
    }

    /**
     * Groups get create or edit titles. Conferences in edit mode get a title by type (1 video, 2
     * voice, 4 broadcast). Create mode, and any other edit type, keep "创建会议".
     */
    private void update_head_title()
    {
        String head_title = "创建会议";
        if(m_nConfType == AUDIO_GROUP)
        {
            if(m_bEditConf)
            {
                head_title = "编辑群组";
            }
            else
            {
                head_title = "创建群组";
            }
        }
        else
        {
            if(m_bEditConf)
            {
                if(m_nConfType == 1)
                {
                    head_title = "编辑视频会议";
                }
                else if(m_nConfType == 2)
                {
                    head_title = "编辑语音会议";
                }
                else if(m_nConfType == 4)
                {
                    head_title = "编辑语音广播";
                }
            }
            else
            {
                head_title = "创建会议";
            }
        }

        tv_head_title.setText(head_title);
    }

    /**
     * Rebuilds SourceDateList from sc.termList, applying the device-type, conference-mode and
     * search filters, then sorts it by pinyin. Both null checks return early, leaving the current
     * contents, so it is safe to call before the terminal list or the views exist.
     */
    private void updateList()
    {
        if(sc.termList == null)
            return ;
        if(SourceDateList == null)
            return ;

        SortModel sm;

        // The list is refilled in place; selection state lives in adapter.mapSel and is not
        // touched.
        SourceDateList.clear();

        if (pinyinComparator == null)
        {
            /**
             * 根据拼音来排列ListView里面的数据类
             */
            pinyinComparator = new PinyinComparator();
        }

        characterParser = CharacterParser.getInstance();

        int i;
        for(i = 0; i < sc.termList.length; i ++)
        {
            TermSDKDef.IUAController.ITermInfo termInfo = sc.termList[i];
            if (termInfo == null)
                continue;

            // The user's own terminal is skipped, since it is added to every member array anyway.
            if (termInfo.getID().equals(sc.nTermIdSelf))
                continue;

            // type 0x03表示前端编码器, 0x02和0x8000表示交互式终端
            int type = (int) termInfo.getType();
            // Only types 2, 3 and 32768 are listed; all other terminal types are dropped.
            if ((type == 2) || (type == 3) || (type == 32768))
            {
                // Empty branches mean "keep": "交互式终端" keeps types 2 and 32768, "前端编码器" keeps type
                // 3, and "全部" keeps all three.
                if("全部".equals(m_search_type))
                {
                }
                else if("交互式终端".equals(m_search_type))
                {
                    if((type == 2) || (type == 32768))
                    {
                    }
                    else
                    {
                        continue;
                    }
                }
                else if("前端编码器".equals(m_search_type))
                {
                    if (type == 3)
                    {
                    }
                    else
                    {
                        continue;
                    }
                }

                // Groups, voice conferences (2) and broadcasts (4) accept only interactive
                // terminals. For example, a type 3 encoder is dropped when m_nConfType is 2 but
                // kept for video (1) or for a new conference (0).
                if(m_nConfType == AUDIO_GROUP
                || m_nConfType == 2
                || m_nConfType == 4)
                {
                    if((type == 2) || (type == 32768))
                    {
                    }
                    else
                    {
                        continue;
                    }
                }
                sm = new SortModel();

                String name = termInfo.getName();
                // Terminals with an empty name are left out, because the sort key is taken from
                // the name.
                if (TextUtils.isEmpty(name))
                    continue;

                sm.setName(name);
                sm.setID(termInfo.getID());
                // A state of 0 counts as offline; any other value counts as online. addMemItem
                // uses this to pick the icon variant.
                sm.setOnline(termInfo.getState() != 0);
                sm.setType(termInfo.getType());

                Drawable drawablePhoto = getResources().getDrawable(R.drawable.def_photo);
                sm.setTermPhoto(drawablePhoto);

                // The sort letter is the uppercased first pinyin character. A pinyin that starts
                // with "z" sorts under "Z"; one that starts with a digit or another non-letter
                // goes under "#".
                String pinyin = characterParser.getSelling(name);
                String sortString = pinyin.substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]"))
                {
                    sm.setSortLetters(sortString.toUpperCase());
                }
                else
                {
                    sm.setSortLetters("#");
                }

                // A terminal is kept when the search text is empty or occurs as a case-sensitive
                // substring of its ID, name or pinyin.
                if(TextUtils.isEmpty(m_searchText)
                || sm.getID().contains(m_searchText)
                ||sm.getName().contains(m_searchText)
                || pinyin.contains(m_searchText))
                {
                    SourceDateList.add(sm);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(SourceDateList, pinyinComparator);

        // The list has just been sorted by pinyinComparator; notifying the adapter redraws it, and
        // checkboxes are drawn from mapSel.
        adapter.notifyDataSetChanged();
    }

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
}
