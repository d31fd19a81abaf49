/*
 * Lets the user pick more terminals to add to an ongoing talk, and queues their IDs on the shared
 * swSystemConfigure instance. onCreate builds the views and fills a pinyin-sorted list from
 * sc.termList. It then drops each terminal already in sc.m_talk_peer_list, or closes at once if
 * that list is empty. Checkbox taps go through the adapter's inner-item callback and rewrite the
 * member summary from adapter.mapSel. The add button checks the selection count, then appends the
 * chosen IDs to sc.m_talk_calling_list and finishes.
 */
package com.garrevex.icsterm;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrevex.icsterm.def.InterfaceDef;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.adapters.SortAdapter;
import com.garrevex.icsterm.tools.models.SortModel;
import com.garrevex.icsterm.tools.pinyin.CharacterParser;
import com.garrevex.icsterm.tools.pinyin.PinyinComparator;
import com.garrevex.icsterm.tools.utils.LogFile;

import ics.termsdk.TermSDKDef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TalkAddMemActivity extends SwMyCallbackActivity {

    private TextView tv_conf_members;
    private ListView sortListView;

    private CharacterParser characterParser;
    private List<SortModel> SourceDateList;

    private PinyinComparator pinyinComparator;

    private SortAdapter adapter;
    private swSystemConfigure sc;
    private int nTalkType;
    public TalkAddMemActivity() {
        super();

        sc = swSystemConfigure.getInstance();
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_add_mem);

        initViews();
        initData();
        // An empty peer list means there is no talk to extend, so the activity closes before any
        // filtering.
        if (sc.m_talk_peer_list.size() == 0) {
            this.finish();
            return;
        }
        // For each current peer, the first entry with the same ID is removed and the inner loop
        // stops at once, so the removal never disturbs the indices still being walked. A peer that
        // is not in the list changes nothing.
        for (int i = 0; i < sc.m_talk_peer_list.size(); i++) {
            String memId = sc.m_talk_peer_list.get(i);
            for (int j = 0; j < SourceDateList.size(); j++) {
                SortModel sortModel = SourceDateList.get(j);
                if (memId.equals(sortModel.getID())) {
                    SourceDateList.remove(j);
                    break;
                }
            }
        }
    }

    private void initViews() {
        tv_conf_members = (TextView) findViewById(R.id.tv_conf_members);
        sortListView = (ListView) findViewById(R.id.lv_contacts);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                swSystemConfigure sc = swSystemConfigure.getInstance();
                SortModel model = (SortModel) adapter.getItem(position);

            }
        });
        SourceDateList = new ArrayList<SortModel>();
        adapter = new SortAdapter(this, SourceDateList, getResources());
        // Rows show a checkbox and no right arrow, so they work as multi-select entries whose
        // choices are read back from adapter.mapSel.
        adapter.setMode(0);
        adapter.bShowCheckBox = true;
        adapter.bShowRightArrow = false;
        sortListView.setAdapter(adapter);
    }
    public void initData() {
        // With no terminal list, the method returns before installing the add-button listener and
        // the checkbox callback, so neither control reacts.
        if ( sc.termList == null ) {
            return;
        }
        pinyinComparator = new PinyinComparator();
        characterParser = CharacterParser.getInstance();
        for ( int i = 0 ; i < sc.termList.length ; i ++ ) {
            TermSDKDef.IUAController.ITermInfo term = sc.termList[i];
            // Only non-null terminals of type 2 whose ID is not sc.nTermIdSelf are listed, and a
            // terminal with an empty name is skipped a line later.
            if (term != null && !term.getID().equals(sc.nTermIdSelf) && term.getType()==2 ) {
                SortModel sm = new SortModel();
                String name = term.getName();
                if ( !TextUtils.isEmpty(name)) {
                    sm.setName(name);
                    sm.setID(term.getID());
                    sm.setOnline( term.getState() != 0 );
                    sm.setType(term.getType());
                    final Drawable drawablePhoto = getResources().getDrawable(R.drawable.def_photo);
                    sm.setTermPhoto(drawablePhoto);
                    String pinyin = characterParser.getSelling(name);
                    // The section letter is the first character of the name's pinyin spelling,
                    // uppercased. A spelling starting with "w" gives "W", while a leading digit or
                    // symbol fails the [A-Z] test and goes to the "#" section.
                    String sortString = pinyin.substring(0, 1).toUpperCase();
                    if (sortString.matches("[A-Z]")) {
                        sm.setSortLetters(sortString.toUpperCase());
                    } else {
                        sm.setSortLetters("#");
                    }
                    SourceDateList.add(sm);
                }
            }
        }

        // 根据a-z进行排序源数据
        Collections.sort(SourceDateList, pinyinComparator);
        adapter.notifyDataSetChanged();

        this.findViewById(R.id.btn_add_mem).setOnClickListener(listener);
        adapter.listener = new InterfaceDef.OnInnerItemClickListener() {
            @Override
            public void OnClicked(int position, View innerSubItemView, View convertView) {
                if ( innerSubItemView.getId() == R.id.contact_cksel ) {
                    String strMembers = "";
                    // The summary is rebuilt from scratch on each checkbox tap, and every selected
                    // name gets a leading space, so selecting A and B shows " A B".
                    for (SortModel sm : adapter.mapSel.values()) {
                        strMembers += " ";
                        strMembers += sm.getName();
                    }
                    tv_conf_members.setText(strMembers);
                }
            }
        };
    }
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if ( v.getId() == R.id.btn_add_mem ) {
                int sel_count = adapter.mapSel.size();
                if (sel_count <= 0) {
                    Toast.makeText(TalkAddMemActivity.this, "请添加新成员！", Toast.LENGTH_LONG).show();
                    return;
                }
                String[] members  = new String[sel_count];
                int i = 0;
                for ( SortModel sm : adapter.mapSel.values() ) {
                    members[i++] = sm.getID();
                }
                // Existing peers plus new selections may total at most 3. With 2 peers, picking 2
                // more gives 4, which is refused with a toast and leaves the calling list
                // unchanged.
                if ( sc.m_talk_peer_list.size() + sel_count > 3 ) {
                    Toast.makeText(TalkAddMemActivity.this, "同时参与人数不可超过4！", Toast.LENGTH_LONG).show();
                    return;
                }
                // No call is placed from here; the selected IDs are only appended to
                // sc.m_talk_calling_list before the activity closes.
                for ( SortModel sm : adapter.mapSel.values() ) {
                    String termId = sm.getID();
                    sc.m_talk_calling_list.add(termId);
                }

                TalkAddMemActivity.this.finish();
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
        LogFile.i(TAG, "finish()");
    }

    @Override
    public void onMyLogicEvent(int nType, int eventCode, Object info) {

    }

}
