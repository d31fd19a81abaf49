/*
 * Lists the known terminals as a letter-sorted, searchable contact list and keeps their ticks in
 * step with a selection map supplied from outside. onCreateView builds the views in initViews,
 * then initData calls updateList. updateList clears SourceDateList and refills it in place from
 * the shared swSystemConfigure terminal array, filters it by type, search type and search text,
 * sorts it by pinyin, and reapplies mSelMap through updateSelState. Checkbox taps are only
 * forwarded to the registered callback, while row and arrow taps open TalkInfoActivity with the
 * terminal ID under "nTermID".
 */
package com.garrevex.icsterm;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.garrevex.icsterm.chat.GroupListActivity;
import com.garrevex.icsterm.chat.common.Utils;
import com.garrevex.icsterm.def.InterfaceDef;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.adapters.SortAdapter;
import com.garrevex.icsterm.tools.models.SortModel;
import com.garrevex.icsterm.tools.pinyin.CharacterParser;
import com.garrevex.icsterm.tools.pinyin.PinyinComparator;
import com.garrevex.icsterm.tools.view.ClearEditText;
import com.garrevex.icsterm.tools.view.SideBar;

import ics.termsdk.TermSDKDef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ContactsFragment extends Fragment implements View.OnClickListener {
    /**
     * Shared configuration singleton: termList and nTermIdSelf are read on every rebuild, and
     * bP2pMode is read once during view setup.
     */
    private swSystemConfigure sc = swSystemConfigure.getInstance();

    private TextView mTitle;
    private TextView tv_group;
    private ClearEditText mClearEditText;

    private ListView sortListView;
    private SideBar sideBar;
    private SortAdapter adapter;
    /**
     * Backing list of the adapter, created once in initViews and afterwards only cleared and
     * refilled, so the adapter keeps the same object. It stays null until initViews runs.
     */
    private List<SortModel> SourceDateList;

    // pinyin
    private CharacterParser characterParser;
    /**
     * Created lazily by the first updateList and then reused; characterParser is fetched again on
     * every rebuild.
     */
    private PinyinComparator pinyinComparator;
    private View layout_head;
    private EditText edt_search;
    /**
     * Current type filter, taken from the popup menu's item title. The default lets every accepted
     * type through, and so does any title other than the two that updateList checks.
     */
    private String m_search_type = "全部";
    /**
     * Null until the search box first changes; null or empty means no text filter.
     */
    private String m_searchText;
    // The ticked terminals as the host last reported them (keys are IDs); updateList ticks them
    // again after each rebuild, including those a filter hid for a while.
    private Map<String, String> mSelMap = Collections.emptyMap();

    /**
     * Receives the row model when its checkbox is tapped. The fragment does not change the tick
     * itself; the ticks shown come only from updateSelState.
     */
    private CallBackFragmentListener callBackFragmentListener = null;
    public void setOnCallBackFragmentListener(CallBackFragmentListener listener){
        callBackFragmentListener = listener;
    }
    public interface  CallBackFragmentListener{
        void   OnCallBackClicked(SortModel sortModel);
    }


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public ContactsFragment() {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        initViews(view);
        initData();
        return view;
    }

    private void initViews(View view) {
        sortListView = (ListView) view.findViewById(R.id.lv_contacts);
        tv_group = (TextView) view.findViewById(R.id.tv_group);

        sideBar = (SideBar) view.findViewById(R.id.sidebar);
        sideBar.setTextView(tv_group);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // -1 is taken to mean no row has that letter, so the list stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    // Adapter rows do not count the search header, but ListView positions do, so
                    // the header count is added: with one header, adapter row 4 is list row 5.
                    sortListView.setSelection(position + sortListView.getHeaderViewsCount());
                }
            }
        });
        // list点击事件
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's position counts the header view added further down, so position 0 is
                // the header and is ignored, and position 3 is adapter row 2.
                int pos = position-1;
                if(pos<0) return;
                swSystemConfigure sc = swSystemConfigure.getInstance();
                SortModel sm = (SortModel) adapter.getItem(pos);
                if(sm==null) return;

                Bundle bundle = new Bundle();
                bundle.putString("nTermID",sm.getID());
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(getContext(),  TalkInfoActivity.class);
                startActivity(intent);
            }
        });
        // 根据a-z进行排序源数据
        SourceDateList = new ArrayList<SortModel>();
        adapter = new SortAdapter(getActivity(), SourceDateList, getResources());
        adapter.setMode(0);
        adapter.bShowCheckBox = true;
        sortListView.setAdapter(adapter);
        //设置勾选监听
        adapter.listener = new InterfaceDef.OnInnerItemClickListener() {
            // Checkbox taps (contact_cksel) and arrow taps (imgArrow) are told apart by the ID of
            // the tapped inner view.
            @Override
            public void OnClicked(int position, View innerSubItemView, View convertView) {
                int id = innerSubItemView.getId();
                switch (id) {
                    case R.id.contact_cksel:
                        // Indexes SourceDateList directly, so this relies on position being a data
                        // index without the header offset that onItemClick removes.
                        SortModel sortModel = SourceDateList.get(position);
                        if (callBackFragmentListener!=null) {
                            callBackFragmentListener.OnCallBackClicked(sortModel);
                        }
                        break;
                    case R.id.imgArrow:
                        swSystemConfigure sc = swSystemConfigure.getInstance();
                        SortModel sm = (SortModel) adapter.getItem(position);
                        if(sm==null) return;
                        Bundle bundle = new Bundle();
                        bundle.putString("nTermID",sm.getID());
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(getContext(),  TalkInfoActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        };
        // Inflated without a parent and added as the list's only header, which is why list
        // positions are shifted by one.
        layout_head = getActivity().getLayoutInflater().inflate(R.layout.layout_head_friend, null);
        sortListView.addHeaderView(layout_head);
        layout_head.findViewById(R.id.layout_search).setOnClickListener(this);
        edt_search = (EditText) layout_head.findViewById(R.id.edt_search);
        // In P2P mode the group and search sections are hidden, and neither the search-type menu
        // nor the text watcher is attached. m_search_type and m_searchText therefore keep their
        // defaults, and updateList applies only its fixed type check.
        if (sc.bP2pMode) {
            layout_head.findViewById(R.id.layout_group).setVisibility(View.GONE);
            layout_head.findViewById(R.id.layout_search).setVisibility(View.GONE);
        } else {
            layout_head.findViewById(R.id.iv_search_type).setVisibility(View.VISIBLE);
            layout_head.findViewById(R.id.iv_search_type)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                            popupMenu.getMenuInflater()
                                    .inflate(R.menu.menu_search_type, popupMenu.getMenu());
                            popupMenu.show();

                            //通过上面这几行代码，就可以把控件显示出来了
                            popupMenu.setOnMenuItemClickListener(
                                    new PopupMenu.OnMenuItemClickListener() {
                                        // 菜单项的回调方法
                                        public boolean onMenuItemClick(MenuItem item) {
                                            String itemText =
                                                    (String)item.getTitle();
                                            // The menu title itself becomes the filter, so the
                                            // string comparisons in updateList must match the
                                            // titles in menu_search_type exactly.
                                            m_search_type = itemText;
                                            updateList();
                                            return false;
                                        }
                                    });
                        }
                    });

            layout_head.findViewById(R.id.layout_group).setOnClickListener(this);
            layout_head.findViewById(R.id.layout_search).setVisibility(View.VISIBLE);
            edt_search.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count,
                                                        int after) {
                }
                @Override public void onTextChanged(CharSequence s, int start, int before,
                                                    int count) {
                }
                @Override public void afterTextChanged(Editable s) {
                    // Every edit rebuilds the whole list. Clearing the box gives an empty string,
                    // which drops the text filter.
                    m_searchText = s.toString();
                    //搜索框
                    updateList();
                }
            });
        }
    }

    public void initData() {
        updateList();
    }

    public void updateList() {
        // Nothing is cleared when the terminal array is missing, so the previous rows stay on
        // screen.
        if (sc.termList == null) return;
        // SourceDateList is null until initViews runs, so a call before onCreateView does nothing.
        if (SourceDateList == null) return;
        SourceDateList.clear();

        if (pinyinComparator==null) pinyinComparator = new PinyinComparator();
        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();

        for (int i = 0; i < sc.termList.length; i++) {
            TermSDKDef.IUAController.ITermInfo uo = sc.termList[i];
            if(uo==null) continue;
            // Skips the local terminal, entries with an empty name, and any type other than 2, 3
            // and 32768.
            if(uo.getID().equals(sc.nTermIdSelf) ) continue;
            if(TextUtils.isEmpty(uo.getName())) continue;

            int type = uo.getType();
            if (type!=2 && type!=3 && type!=32768) {
                continue;
            }

            //搜索类型
            if (!"全部".equals(m_search_type)) {
                // Search type 交互式终端 keeps types 2 and 32768, and 前端编码器 keeps only type 3.
                if ("交互式终端".equals(m_search_type)) {
                    if (type!=2 && type!=32768) {
                        continue;
                    }
                } else if ("前端编码器".equals(m_search_type)) {
                    if (type!=3) {
                        continue;
                    }
                }
            }

            SortModel sortModel = new SortModel();

            String name = uo.getName();
            sortModel.setName(name);
            String id = uo.getID();
            sortModel.setID(id);
            // State 0 means offline; any other value counts as online.
            sortModel.setOnline(uo.getState()==0? false:true);
            sortModel.setType(uo.getType());

            // Each row gets its own default photo drawable loaded from resources.
            Drawable dPhoto = getResources().getDrawable(R.drawable.def_photo);
            sortModel.setTermPhoto(dPhoto);

            //汉字转换成拼音
            String pinyin = characterParser.getSelling(name);
            // The group letter is the first pinyin character in upper case. Pinyin starting with
            // zh gives Z, while one starting with a digit or symbol fails the A–Z test and goes
            // under #.
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }

            // The filter runs after the pinyin is built so it can match against it too. A row
            // stays if String.contains finds the text, case-sensitively, in its ID, its name or
            // its full pinyin; for example, typing li keeps a row whose pinyin contains li.
            if (!TextUtils.isEmpty(m_searchText)) {
                if (!sortModel.getID().contains(m_searchText) &&
                        !sortModel.getName().contains(m_searchText) &&
                        !pinyin.contains(m_searchText)) {
                    continue;
                }
            }

            SourceDateList.add(sortModel);
        }
        // Sorting reorders the rows, so the index-keyed ticks must be rebuilt afterwards from the
        // stored ID map.
        Collections.sort(SourceDateList, pinyinComparator);
        updateSelState(mSelMap);
    }

    /**
     * mapSel is keyed by row index in SourceDateList, so it only fits the current order.
     * updateList runs this again with the last map when it rebuilds. Map
     * values are ignored, and IDs not in the list are dropped.
     */
    public void updateSelState(Map<String,String> map){
        // Stored first so the next updateList can reapply it. The map must not be null, because
        // keySet is called on it, and adapter must exist, so call this only after initViews.
        mSelMap = map;
        // Old indices are dropped because they point at rows in the previous order.
        adapter.mapSel.clear();
        for (String nTermID:map.keySet()){
            // Linear scan for each ID; if an ID appears in more than one row, only the first is
            // ticked.
            for (int j=0;j<SourceDateList.size();j++){
                SortModel sortModel = SourceDateList.get(j);
                if(nTermID.equals(sortModel.getID())){
                    adapter.mapSel.put(j,sortModel);
                    break;
                }
            }
        }
        // Also serves as the refresh that makes updateList's rebuild visible.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the group row is handled; it opens GroupListActivity, with null passed as the last
        // argument.
        switch (v.getId()) {
            case R.id.layout_group:
                Utils.start_Activity(getActivity(), GroupListActivity.class, null);
                break;
        }
    }

}
