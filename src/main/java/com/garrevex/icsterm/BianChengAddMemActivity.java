/*
 * The activity lets the user pick terminals from a pinyin-sorted contact list and then create or
 * edit a group of one of two kinds. onCreate reads the intent extras (edit flag, group type and,
 * for edits, the existing BGoupItem). initViews then wires the list adapter and buttons, and
 * initData fills the list, preselects existing members and shows the chosen members as chips in a
 * wrap layout. The adapter's mapSel map, keyed by list position, holds the selection, and checkbox
 * clicks, chip clicks and both confirm buttons read or change it. Type 1 groups are saved through
 * BianChengController, while every other type goes through swSystemConfigure with the local
 * terminal id as its first member.
 */
package com.garrevex.icsterm;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrevex.icsterm.controller.BianChengController;
import com.garrevex.icsterm.def.BGoupItem;
import com.garrevex.icsterm.def.BGoupMemItem;
import com.garrevex.icsterm.def.InterfaceDef;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.adapters.SortAdapter;
import com.garrevex.icsterm.tools.models.SortModel;
import com.garrevex.icsterm.tools.pinyin.CharacterParser;
import com.garrevex.icsterm.tools.pinyin.PinyinComparator;
import com.garrevex.icsterm.tools.utils.LogFile;
import com.garrevex.icsterm.tools.view.WordWrapView;

import ics.termsdk.TermSDKDef.IGroupController.IGroupInfo;
import ics.termsdk.TermSDKDef.IMemberInfo;
import ics.termsdk.TermSDKDef.IUAController.ITermInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BianChengAddMemActivity extends SwMyCallbackActivity {
    /**
     * Only this value sends saves through BianChengController; BIANZU_GROUP and the default 0 from
     * a missing "nGroupType" extra both take the swSystemConfigure branch.
     */
    public static final int BIANCHENG_GROUP = 1;
    public static final int BIANZU_GROUP = 2;
    private swSystemConfigure sc = swSystemConfigure.getInstance();
    BianChengController bc = BianChengController.getInstance();
    /**
     * Set from the "bEditGroup" extra; when true, onCreate guarantees nBGoupItem is non-null
     * before initData reads it.
     */
    private boolean m_bEditGroup = false;
    int m_nGroupType = -1;

    private String m_nGroupTitle;
    /**
     * The group being edited; for type 1 edits it is changed in place and passed back to
     * editGroup.
     */
    private BGoupItem nBGoupItem;

    private ListView sortListView;
    private SortAdapter adapter;
    private TextView tv_conf_members;

    Button btn_create_group;
    Button btn_edit_group;
    EditText et_group_title;
    TextView tv_head_title;
    private WordWrapView m_LinerLayout;

    /**
     * Rows behind the adapter; an index into this list is both a key of adapter.mapSel and the
     * view id of the matching chip.
     */
    private List<SortModel> SourceDateList;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biancheng_add_mem);

        Bundle bundle = getIntent().getExtras();
        // Without extras there is no mode or group type, so the activity closes before initViews
        // and initData run.
        if (bundle == null) {
            finish();
            return;
        }
        m_bEditGroup = bundle.getBoolean("bEditGroup", false);
        m_nGroupType = bundle.getInt("nGroupType", 0);

        // Edit mode needs the existing group for preselection, its title and its id, so a missing
        // item closes the activity instead of failing later in initData.
        if (m_bEditGroup) {
            nBGoupItem = (BGoupItem) bundle.getSerializable("nBGoupItem");
            if (nBGoupItem == null) {
                finish();
                return;
            }
        }
        initViews();
        initData();
    }

    /**
     * Shared by both confirm buttons; each branch checks the same three rules in order: at least
     * one selected member, a non-empty title and a title of at most 10 chars.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onClick(View view) {
            String conf_title;
            int nRet;
            switch (view.getId()) {
                case R.id.btn_create_group: //创建
                    // The count never includes the local terminal, because updateList skips it,
                    // hence the prompt to choose other members.
                    int size = adapter.mapSel.size();
                    if (size <= 0) {
                        Toast.makeText(BianChengAddMemActivity.this, "请选择其他成员！", Toast.LENGTH_LONG).show();
                        break;
                    }

                    conf_title = et_group_title.getText().toString();
                    if (conf_title.isEmpty()) {
                        Toast.makeText(BianChengAddMemActivity.this, "请输入名称！", Toast.LENGTH_LONG).show();
                        break;
                    }
                    // length() counts UTF-16 units, so a 10-character Chinese title passes and an
                    // 11-character one is rejected.
                    if (conf_title.length()>10){
                        Toast.makeText(BianChengAddMemActivity.this, "名称不能超过10个字符！", Toast.LENGTH_LONG).show();
                        break;
                    }


                    if (m_nGroupType == BIANCHENG_GROUP) {
                        // Ids are concatenated without a separator and used only in the log line
                        // below.
                        String members = "";
                        ArrayList<BGoupMemItem> g_members = new ArrayList<>();
                        for (SortModel nSortMode : adapter.mapSel.values()) {
                            BGoupMemItem nBGoupMemItem = new BGoupMemItem();
                            nBGoupMemItem.id = nSortMode.getID();
                            nBGoupMemItem.nick_name = nSortMode.getName();
                            members += nSortMode.getID();
                            g_members.add(nBGoupMemItem);
                        }

                        BGoupItem nBGoupItem1 = new BGoupItem();
                        nBGoupItem1.group_title = conf_title;
                        // The new group id is the current time in milliseconds, turned into a
                        // decimal string.
                        nBGoupItem1.group_id = String.valueOf(System.currentTimeMillis());//生成id
                        nBGoupItem1.members = g_members;
                        LogFile.i(TAG, "conf_title:" + conf_title + " members:" + members);
                        nRet = bc.addGroup(nBGoupItem1);
                        // A positive result counts as failure; zero or negative counts as success
                        // and closes the activity.
                        if (nRet > 0) {
                            Toast.makeText(BianChengAddMemActivity.this, "创建编成失败！", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(BianChengAddMemActivity.this, "创建编成成功！", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } else {
                        String members = sc.getTermIdSelf();
                        int j = 0;
                        // One slot more than the selection: slot 0 holds the local terminal id and
                        // the rest come from mapSel, e.g. 3 selected members give an array of 4.
                        String[] members_list = new String[size + 1];
                        members_list[j++] = sc.getTermIdSelf();
                        for (SortModel nSortMode : adapter.mapSel.values()) {
                            members_list[j++] = nSortMode.getID();
                            members += nSortMode.getID();
                        }

                        LogFile.i(TAG, "conf_title:" + conf_title + " members:" + members);
                        // A null result means creation failed; on success the toast shows the id
                        // of the new group.
                        IGroupInfo iGroupInfo = sc.createBianZuGroup("", conf_title, "", members_list);
                        if (iGroupInfo == null) {
                            Toast.makeText(BianChengAddMemActivity.this, "创建编组失败！", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(BianChengAddMemActivity.this, "创建编组成功！ID：" + iGroupInfo.id, Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                    break;
                case R.id.btn_edit_group: //编辑
                    // Reuses the size variable declared in the create case, which is legal because
                    // all cases share the switch block's scope.
                    size = adapter.mapSel.size();
                    if (size <= 0) {
                        Toast.makeText(BianChengAddMemActivity.this, "请选择其他成员！", Toast.LENGTH_LONG).show();
                        break;
                    }

                    conf_title = et_group_title.getText().toString();
                    if (conf_title.isEmpty()) {
                        Toast.makeText(BianChengAddMemActivity.this, "请输入名称！", Toast.LENGTH_LONG).show();
                        break;
                    }
                    if (conf_title.length()>10){
                        Toast.makeText(BianChengAddMemActivity.this, "名称不能超过10个字符！", Toast.LENGTH_LONG).show();
                        break;
                    }



                    if (m_nGroupType == BIANCHENG_GROUP) {
                        nBGoupItem.group_title = conf_title;
                        // The member list is cleared and rebuilt from the current selection, so
                        // unchecked members drop out of the saved group.
                        nBGoupItem.members.clear();
                        for (SortModel nSortMode : adapter.mapSel.values()) {
                            BGoupMemItem nBGoupMemItem = new BGoupMemItem();
                            nBGoupMemItem.id = nSortMode.getID();
                            nBGoupMemItem.nick_name = nSortMode.getName();
                            nBGoupItem.members.add(nBGoupMemItem);
                        }
                        nRet = bc.editGroup(nBGoupItem);
                    } else {
                        int j = 0;
                        String[] members_list = new String[size + 1];
                        members_list[j++] = sc.getTermIdSelf();
                        for (SortModel nSortMode : adapter.mapSel.values()) {
                            members_list[j++] = nSortMode.getID();
                        }
                        // For non-type-1 groups a fresh IGroupInfo is built that keeps the
                        // existing group_id, and every member, including the local terminal, gets
                        // type 0 and group 0.
                        IGroupInfo iGroupInfo = new IGroupInfo();
                        iGroupInfo.name = conf_title;
                        iGroupInfo.id = nBGoupItem.group_id;
                        IMemberInfo[] members = new IMemberInfo[members_list.length];
                        j = 0;
                        for (String id : members_list) {
                            IMemberInfo iMemberInfo = new IMemberInfo();
                            iMemberInfo.id = id;
                            iMemberInfo.type = 0;
                            iMemberInfo.group = 0;
                            members[j++] = iMemberInfo;
                        }
                        iGroupInfo.members = members;
                        nRet = sc.setBianZuGroupInfo(iGroupInfo);
                    }
                    // Both save paths use 0 as success; only then does the activity close.
                    if (nRet != 0) {
                        Toast.makeText(BianChengAddMemActivity.this, "编辑失败！", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(BianChengAddMemActivity.this, "编辑成功！", Toast.LENGTH_LONG).show();
                        finish();
                    }
                    break;
            }
        }
    };

    private void initViews() {
        tv_conf_members = (TextView) findViewById(R.id.tv_conf_members);
        et_group_title = (EditText) findViewById(R.id.et_group_title);
        tv_head_title = (TextView) findViewById(R.id.tv_head_title);
        m_LinerLayout = (WordWrapView) findViewById(R.id.linearLayoutWrapView);

        sortListView = (ListView) findViewById(R.id.lv_contacts);
        // A row click is forwarded to the row's checkbox, so row and checkbox share one toggle
        // path through adapter.listener.
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.findViewById(R.id.contact_cksel).performClick();
            }
        });
        // The list starts empty and the adapter keeps this same instance, which updateList fills
        // later.
        SourceDateList = new ArrayList<>();
        adapter = new SortAdapter(this, SourceDateList, getResources());
        adapter.setMode(0);
        adapter.bShowCheckBox = true;
        adapter.bShowRightArrow = false;
        sortListView.setAdapter(adapter);

        btn_create_group = (Button) findViewById(R.id.btn_create_group);
        btn_edit_group = (Button) findViewById(R.id.btn_edit_group);

        btn_create_group.setOnClickListener(listener);
        btn_edit_group.setOnClickListener(listener);
    }

    /**
     * Order matters: the list must be filled and sorted by updateList before preselection, because
     * mapSel keys are positions in the sorted list.
     */
    public void initData() {
        update_head_title();
        updateList();
        if (m_bEditGroup) {
            for (BGoupMemItem nBGoupMemItem : nBGoupItem.members) {
                String id = nBGoupMemItem.id;
                // Linear search by id; a stored member missing from the current terminal list is
                // not preselected, so saving the edit leaves it out.
                for (int i = 0; i < SourceDateList.size(); i++) {
                    SortModel nSortModel = SourceDateList.get(i);
                    if (id.equals(nSortModel.getID())) {
                        adapter.mapSel.put(i, SourceDateList.get(i));
                        break;
                    }
                }
            }
            // The self chip is added before member chips so it comes first; type 1 groups never
            // show it.
            if (m_nGroupType != BIANCHENG_GROUP) {
                addSelfMemItem();
            }
            for (int position : adapter.mapSel.keySet()) {
                addMemItem(position);
            }
            et_group_title.setText(nBGoupItem.group_title);

            btn_create_group.setVisibility(View.GONE);
            btn_edit_group.setText("确定("+adapter.mapSel.size()+")");
        } else {
            if (m_nGroupType == BIANCHENG_GROUP) {
                // Default title is the user name, a fixed suffix and the number of existing lists,
                // e.g. with 2 lists already saved the title ends in 2.
                et_group_title.setText(sc.cfg_userset_UserName + "的列表" + bc.list_biancheng.size());
            } else {
                et_group_title.setText(sc.cfg_userset_UserName + "编组");
                addSelfMemItem();
            }
            btn_edit_group.setVisibility(View.GONE);
            // The button text shows the selection count, which is 0 here since nothing is
            // preselected in create mode.
            btn_create_group.setText("确定("+adapter.mapSel.size()+")");
        }


        // Registered after preselection; it branches on whether the clicked position is now in
        // mapSel: present adds a chip, absent removes it.
        adapter.listener = new InterfaceDef.OnInnerItemClickListener() {
            @Override
            public void OnClicked(int position, View innerSubItemView, View cilckParent) {
                if (innerSubItemView.getId() == R.id.contact_cksel) {
                    if (adapter.mapSel.containsKey(position)) {
                        addMemItem(position);
                    } else {
                        deleteMemItem(position);
                    }
                }
            }
        };
    }

    @Override
    public void onMyLogicEvent(int type, int event, Object obj) {
    }

    /**
     * Inflates one chip for the list row at position; the chip's id and tag are that position, so
     * deleteMemItem can find it by id and its click handler can drop the right mapSel entry.
     */
    private void addMemItem(int position) {
        SortModel nSortModel = SourceDateList.get(position);
        View view = LayoutInflater.from(BianChengAddMemActivity.this).inflate(R.layout.layout_item_conf_create_add_mem, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_mem_icon);
        TextView textView = (TextView) view.findViewById(R.id.tv_mem_name);
        ImageView iv_mem_icon_delete = (ImageView) view.findViewById(R.id.iv_mem_icon_delete);
        // Type 3 terminals get the monitor icon and all others the talk icon; the online flag
        // picks the normal or the off variant.
        if (nSortModel.getType() == 3) {
            if (nSortModel.getOnline()) {
                imageView.setImageResource(R.drawable.i_monitor);
            } else {
                imageView.setImageResource(R.drawable.i_monitor_off);
            }
        } else {
            if (nSortModel.getOnline()) {
                imageView.setImageResource(R.drawable.i_talk);
            } else {
                imageView.setImageResource(R.drawable.i_talk_off);
            }
        }
        textView.setText(nSortModel.getName());
        view.setId(position);
        view.setTag(position);
        view.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    default:
                        break;
                }
                // The tag was stored as a boxed Integer and is unboxed back to the position.
                int id = (int) view.getTag();
                adapter.mapSel.remove(id);
                deleteMemItem(id);
                // Refreshes the list so the row's checkbox matches the removed selection.
                adapter.notifyDataSetChanged();
            }
        });
        m_LinerLayout.addView(view);
        // Both buttons are kept in sync even though only one is visible, so the label is right
        // whichever mode is active.
        btn_create_group.setText("确定("+adapter.mapSel.size()+")");
        btn_edit_group.setText("确定("+adapter.mapSel.size()+")");
    }

    /**
     * Shows the local terminal as a chip with its delete icon hidden and no click listener, so it
     * cannot be removed; it has no mapSel entry and is left out of the button count.
     */
    private void addSelfMemItem() {
        View view = LayoutInflater.from(BianChengAddMemActivity.this).inflate(R.layout.layout_item_conf_create_add_mem, null);
        ImageView id_icon = (ImageView) view.findViewById(R.id.iv_mem_icon);
        TextView id_name = (TextView) view.findViewById(R.id.tv_mem_name);
        ImageView iv_mem_icon_delete = (ImageView) view.findViewById(R.id.iv_mem_icon_delete);
        iv_mem_icon_delete.setVisibility(View.GONE);
        id_icon.setImageResource(R.drawable.i_talk);

        id_name.setText(sc.getTermIdSelf());
        m_LinerLayout.addView(view);
    }

    @SuppressLint("SetTextI18n")
    private void deleteMemItem(int position) {
        // Chip ids equal list positions, so the chip is found by the position it was created for.
        View view = m_LinerLayout.findViewById(position);
        m_LinerLayout.removeView(view);
        btn_create_group.setText("确定("+adapter.mapSel.size()+")");
        btn_edit_group.setText("确定("+adapter.mapSel.size()+")");
    }

    private void update_head_title() {
        String title = "";
        if (m_nGroupType == BIANCHENG_GROUP) {
            if (m_bEditGroup) {
                title = "编辑编成";
            } else {
                title = "创建编成";
            }
        } else {
            if (m_bEditGroup) {
                title = "编辑编组";
            } else {
                title = "创建编组";
            }
        }
        tv_head_title.setText(title);
    }

    /**
     * Copies terminals from sc.termList into SourceDateList, skipping null entries, the local
     * terminal, types other than 2, 3 and 32768, and entries with empty names, then sorts the
     * result with PinyinComparator.
     */
    private void updateList() {
        if (sc.termList == null)
            return;
        pinyinComparator = new PinyinComparator();
        characterParser = CharacterParser.getInstance();

        for (int i = 0; i < sc.termList.length; i++) {
            ITermInfo nTermInfo = sc.termList[i];
            if (nTermInfo == null || nTermInfo.getID().equals(sc.nTermIdSelf))
                continue;
            int type = nTermInfo.getType();
            if (type != 2 &&
                    type != 3 &&
                    type != 32768)
                continue;
            SortModel sortModel = new SortModel();
            String name = nTermInfo.getName();
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            sortModel.setName(name);
            sortModel.setID(nTermInfo.getID());
            // Any non-zero state counts as online.
            sortModel.setOnline((nTermInfo.getState() != 0) ? true : false);
            sortModel.setType(nTermInfo.getType());
            Drawable def_icon = getResources().getDrawable(R.drawable.def_photo);
            sortModel.setTermPhoto(def_icon);

            //汉字转换成拼音
            String pinyin = characterParser.getSelling(name);
            // The first letter of the name's pinyin, upper-cased, is the index letter; e.g. a
            // pinyin of "zhang" gives "Z", while a leading digit or symbol fails the [A-Z] test
            // and files under "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            SourceDateList.add(sortModel);
        }

        // Sorting happens before any selection exists, so the positions later stored in mapSel
        // point into the final order.
        Collections.sort(SourceDateList, pinyinComparator);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void finish() {
        super.finish();
    }
}
