/*
 * Lets the user pick terminals to add to a running conference identified by the nConfID extra.
 * Candidates come from sc.termList. initData builds the first sorted list, and updateList rebuilds
 * it whenever the search text or the type menu changes. Both drop the local terminal, unnamed
 * terminals and anyone already in the conference. The adapter's mapSel, keyed by terminal ID,
 * holds the selection, and each selected entry is mirrored as a chip in the wrap layout tagged
 * with its ID. Confirming sends the selected IDs to sc.addConfMember and closes on success.
 */
package com.garrevex.icsterm;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import android.widget.ListView;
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

/**
 *
 * 会议-添加成员
 *
 */
public class ConfAddMemActivity extends SwMyCallbackActivity implements View.OnClickListener {

	private swSystemConfigure sc = swSystemConfigure.getInstance();
	/**
	 * Conference ID from the intent; every conference lookup and the final add call use it.
	 */
	private String m_nConfID;

	private TextView tv_conf_members;
	private WordWrapView m_LinerLayout;
	private ListView sortListView;

	private CharacterParser characterParser;
	private List<SortModel> SourceDateList;
	private PinyinComparator pinyinComparator;
	private SortAdapter2 adapter;


	// 搜索框布局
	private View layout_head;
	private EditText edt_search;
	/**
	 * Stays null until the first edit, which updateList treats like an empty search.
	 */
	private String m_searchText;

	private Button btn_add_mem;

	/**
	 * Conference types 8, 2 and 4 limit candidates to terminal types 2 and 32768, which excludes
	 * type 3.
	 */
	int m_nConfType = 0;
	/**
	 * Holds the title of the chosen popup menu item, compared as text in updateList.
	 */
	private String m_search_type = "全部";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conf_add_mem);
		Bundle bd = getIntent().getExtras();
		if (bd!=null) {
			// A missing key yields "", so the empty check below closes the screen.
			m_nConfID = bd.getString("nConfID", "");
			m_nConfType = bd.getInt("nConfType", 0);
			if (TextUtils.isEmpty(m_nConfID)) {
				finish();
				return;
			}
		}
		// initViews must run first because it creates SourceDateList and the adapter that initData
		// fills and reads.
		initViews();
		initData();

		// 判断会议状态是否合法
		TermSDKDef.IConfController.IConfInstance inst = sc.getConfInstance(m_nConfID);
		// If the conference no longer exists there is nothing to add members to, so the screen
		// closes.
		if (inst==null) {
			finish();
			return;
		}

		// 会议中过滤本来就在会议中的成员
		TermSDKDef.IMemberInfo[] iMembers = inst.getConfInfo().getAllMembers();
		// Removes at most one list entry per existing member because of the break. Removal works
		// on SourceDateList, which the adapter displays.
		for (int i = 0; i < iMembers.length; i++) {
			String memID = iMembers[i].getID();
			for (int j = 0; j < SourceDateList.size();j++) {
				SortModel sortModel = SourceDateList.get(j);
				if (memID.equals(sortModel.getID())) {
					SourceDateList.remove(j);
					break;
				}
			}
		}
	}
	
	private void initViews() {
		btn_add_mem = (Button) findViewById(R.id.btn_add_mem);
		m_LinerLayout = (WordWrapView) findViewById(R.id.linearLayoutWrapView);

		tv_conf_members = (TextView) findViewById(R.id.tv_conf_members);
		sortListView = (ListView) findViewById(R.id.lv_contacts);

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


			}
		});

		SourceDateList = new ArrayList<SortModel>();

		// The adapter keeps this same list, so clearing and refilling SourceDateList followed by
		// notifyDataSetChanged is how the list view updates.
		adapter = new SortAdapter2(this, SourceDateList, getResources() );
		adapter.setMode(0);
		adapter.bShowCheckBox=true;
		adapter.bShowRightArrow=false;
		sortListView.setAdapter(adapter);

		// 加个搜索
		layout_head = getLayoutInflater().inflate(R.layout.layout_head_friend, null);
		sortListView.addHeaderView(layout_head);
		edt_search = (EditText)layout_head.findViewById(R.id.edt_search);

		layout_head.findViewById(R.id.iv_search_type).setVisibility(View.VISIBLE);
		layout_head.findViewById(R.id.iv_search_type).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 创建PopupMenu对象
				PopupMenu popupMenu = new PopupMenu(ConfAddMemActivity.this, v);
				// 将R.menu.menu_search_type菜单资源加载到popup菜单中
				popupMenu.getMenuInflater().inflate(R.menu.menu_search_type, popupMenu.getMenu());
				//显示
				popupMenu.show();

				// 通过监听器处理菜单的点击事件
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// The raw title is the filter key, so the menu titles must match the
						// strings tested in updateList.
						String type = (String) item.getTitle();
						m_search_type = type;
						updateList();
						return false;
					}
				});
			}
		});

		layout_head.findViewById(R.id.layout_group).setVisibility(View.GONE);
		layout_head.findViewById(R.id.layout_search).setVisibility(View.VISIBLE);
		// 添加搜索框文本更改监听器
		edt_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every keystroke triggers a full rebuild of the candidate list from sc.termList.
				m_searchText = s.toString();
				updateList();
			}
		});
	}
	
	
	public void initData() {
		if (sc.termList == null) {
			return;
		}

		pinyinComparator = new PinyinComparator();
		characterParser = CharacterParser.getInstance();
		for (int i = 0; i < sc.termList.length; i++) {
			TermSDKDef.IUAController.ITermInfo termInfo = sc.termList[i];
			if (termInfo!=null) {
				// 跳过自己
				if (!termInfo.getID().equals(sc.nTermIdSelf)) {
					int nType = termInfo.getType();
					// Types 2 and 32768 are always offered. Type 3 is offered only outside
					// conference types 8, 2 and 4. With m_nConfType 4, a type 3 terminal is
					// skipped.
					if (nType == 2 ||
							(nType == 3 && m_nConfType != 8 && m_nConfType != 2 && m_nConfType != 4) ||
							nType == 32768
							) {
						SortModel sm = new SortModel();
						String tName = termInfo.getName();
						if (TextUtils.isEmpty(tName)) {
							continue;
						}

						sm.setName(tName);
						sm.setID(termInfo.getID());
						sm.setOnline(termInfo.getState() != 0);
						sm.setType(termInfo.getType());
						Drawable selectPic = getResources().getDrawable(R.drawable.def_photo);
						sm.setTermPhoto(selectPic);
						String pinyin = characterParser.getSelling(tName);
						// The index letter is the first pinyin character upper-cased. A name whose
						// pinyin starts with "z" goes under "Z", and one starting with a digit
						// goes under "#".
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
		}
		Collections.sort(SourceDateList, pinyinComparator);
		String strMembers = sc.getTermIdSelf();

		// Adds chips for any entries already in mapSel so the chip row matches the selection shown
		// by the checkboxes.
		for (SortModel obj: adapter.mapSel.values() ) {
			strMembers += " ";
			strMembers += obj.getName();
			addMemItem(obj);
		}
		adapter.notifyDataSetChanged();

		this.findViewById(R.id.btn_add_mem).setOnClickListener(this);
		// Handles checkbox taps inside list rows. The row's SortModel is read from the checkbox
		// tag.
		adapter.listener = new InterfaceDef.OnInnerItemClickListener() {
			@Override
			public void OnClicked(int position, View innerSubItemView, View convertView) {
				if (innerSubItemView.getId() == R.id.contact_cksel) {
					SortModel model = (SortModel)innerSubItemView.getTag();
					if (model==null) return;

					String strMembers = "";
					for (SortModel obj: adapter.mapSel.values() ) {
						strMembers += " ";
						strMembers += obj.getName();
					}
					// The branch depends on whether the ID is in mapSel when the callback runs, so
					// mapSel decides whether a chip is added or removed.
					if(adapter.mapSel.containsKey(model.getID())) {//当前是选择添加
						addMemItem(model);
					} else {//当前是取消选择
						deleteMemItem(model.getID());
					}
				}
			}
		};
	}
	
	@Override
	public void onMyLogicEvent(int logicType, int errorCode, Object object) {
		
	}
	
	@Override
	public void finish(){
		super.finish();
		LogFile.i(TAG, "finish()");
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_add_mem) {
			// An empty selection only shows a toast and sends nothing.
			int nSize = adapter.mapSel.size();
			if (nSize <= 0 ) {
				Toast.makeText(this, "请添加新成员！", Toast.LENGTH_LONG).show();
				return;
			}
			String[] arAdd = new String[nSize];
			int index = 0;
			for (SortModel obj: adapter.mapSel.values() ) {
				arAdd[index++]=obj.getID();
			}
			// A negative return means failure. The screen then stays open with the selection
			// intact so the user can retry.
			int nRet = sc.addConfMember(m_nConfID, arAdd);
			if (nRet < 0) {
				Toast.makeText(this, "添加新成员失败！", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "添加新成员成功！", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	private void addMemItem(SortModel model) {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_item_conf_create_add_mem, null);
		ImageView iv_mem_icon = (ImageView) view.findViewById(R.id.iv_mem_icon);
		TextView tv_mem_name = (TextView) view.findViewById(R.id.tv_mem_name);
		ImageView iv_mem_icon_delete = (ImageView) view.findViewById(R.id.iv_mem_icon_delete);
		// Type 3 terminals get monitor icons and all other types get talk icons. The online flag
		// picks the normal or the off variant.
		if (model.getType() == 3) {
			if (model.getOnline()) {
				iv_mem_icon.setImageResource(R.drawable.i_monitor);
			} else {
				iv_mem_icon.setImageResource(R.drawable.i_monitor_off);
			}
		} else {
			if (model.getOnline()) {
				iv_mem_icon.setImageResource(R.drawable.i_talk);
			} else {
				iv_mem_icon.setImageResource(R.drawable.i_talk_off);
			}
		}
		tv_mem_name.setText(model.getName());
		// The ID tag is what deleteMemItem uses to find this chip again.
		view.setTag(model.getID());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userId = (String)v.getTag();
				// The entry is removed from mapSel before deleteMemItem runs, so the button count
				// is already lower. notifyDataSetChanged then clears the matching checkbox.
				adapter.mapSel.remove(userId);
				deleteMemItem(userId);
				adapter.notifyDataSetChanged();
			}
		});
		m_LinerLayout.addView(view);
		// The label shows the selection size. With three selected it reads "确定(3)".
		btn_add_mem.setText("确定(" + adapter.mapSel.size() + ")");
	}

	/**
	 * Builds a chip for the local terminal with the delete icon hidden and no click listener, so
	 * tapping it does nothing.
	 */
	private void addSelfMemItem() {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_item_conf_create_add_mem, null);
		ImageView iv_mem_icon = (ImageView) view.findViewById(R.id.iv_mem_icon);
		TextView tv_mem_name = (TextView) view.findViewById(R.id.tv_mem_name);
		ImageView iv_mem_icon_delete = (ImageView) view.findViewById(R.id.iv_mem_icon_delete);
		iv_mem_icon_delete.setVisibility(View.GONE);
		iv_mem_icon.setImageResource(R.drawable.i_talk);
		tv_mem_name.setText(sc.getTermIdSelf());
		m_LinerLayout.addView(view);
	}

	private void deleteMemItem(String userId) {
		View view = m_LinerLayout.findViewWithTag(userId);
		m_LinerLayout.removeView(view);
		// The count is read from mapSel, so callers must update mapSel before calling this.
		btn_add_mem.setText("确定(" + adapter.mapSel.size() + ")");
	}

	// 更新列表
	private void updateList() {

		if (sc.termList == null) {
			return;
		}

		if (SourceDateList==null){
			return;
		}

		// The list is rebuilt from scratch. mapSel is not touched, so selections and chips survive
		// filtering even when their rows are hidden.
		SourceDateList.clear();
		if (pinyinComparator==null)
		pinyinComparator = new PinyinComparator();
		characterParser = CharacterParser.getInstance();
		for (int i = 0; i < sc.termList.length; i++) {
			TermSDKDef.IUAController.ITermInfo termInfo = sc.termList[i];
			if (termInfo!=null) {
				// 跳过自己
				if (termInfo.getID().equals(sc.nTermIdSelf)) {
					continue;
				}

				int nType = termInfo.getType();
				if (nType != 2 &&
						nType != 3 &&
						nType != 32768
						) {
					continue;
				}

				// "全部" keeps all allowed types, "交互式终端" keeps types 2 and 32768, and "前端编码器" keeps
				// type 3. Any other title applies no type filter.
				if ("全部".equals(m_search_type)) {
					// 不按类型过滤
				} else if ("交互式终端".equals(m_search_type)) {
					if (nType != 2 && nType != 32768) {
						continue;
					}
				} else if ("前端编码器".equals(m_search_type)) {
					if (nType != 3) {
						continue;
					}
				}

				// Repeats the conference-type rule from initData, so type 3 terminals stay hidden
				// for these conference types whatever menu item is chosen.
				if (m_nConfType == 8
						|| m_nConfType == 2
						|| m_nConfType == 4
						) {
					if (nType != 2 && nType != 32768) {
						continue;
					}
				}

				SortModel sm = new SortModel();
				String tName = termInfo.getName();
				if (TextUtils.isEmpty(tName)) {
					continue;
				}

				sm.setName(tName);
				sm.setID(termInfo.getID());
				sm.setOnline(termInfo.getState() != 0);
				sm.setType(termInfo.getType());
				Drawable selectPic = getResources().getDrawable(R.drawable.def_photo);
				sm.setTermPhoto(selectPic);
				String pinyin = characterParser.getSelling(tName);
				String sortString = pinyin.substring(0, 1).toUpperCase();
				if (sortString.matches("[A-Z]")) {
					sm.setSortLetters(sortString.toUpperCase());
				} else {
					sm.setSortLetters("#");
				}
				if (!TextUtils.isEmpty(m_searchText)) {
					// A case-sensitive substring match on ID, display name or pinyin. For example,
					// typing "zh" keeps a terminal whose pinyin contains "zh".
					if (sm.getID().contains(m_searchText) || sm.getName().contains(m_searchText) || pinyin.contains(m_searchText)) {
						SourceDateList.add(sm);
					}
				} else {
					SourceDateList.add(sm);
				}
			}
		}

		Collections.sort(SourceDateList, pinyinComparator);

		// 会议中过滤本来就在会议中的成员
		TermSDKDef.IConfController.IConfInstance inst = sc.getConfInstance(m_nConfID);
		// The conference may have ended since the screen opened. In that case the screen closes
		// instead of showing a list.
		if (inst==null) {
			finish();
			return;
		}
		TermSDKDef.IMemberInfo[] iMembers = inst.getConfInfo().getAllMembers();
		for (int i = 0; i < iMembers.length; i++) {
			String memID = iMembers[i].getID();
			for (int j = 0; j < SourceDateList.size();j++) {
				SortModel sortModel = SourceDateList.get(j);
				if (memID.equals(sortModel.getID())) {
					SourceDateList.remove(j);
					break;
				}
			}
		}
		// Runs only after the existing-member filter, so members already in the conference are
		// never shown after a rebuild.
		adapter.notifyDataSetChanged();
	}

}
