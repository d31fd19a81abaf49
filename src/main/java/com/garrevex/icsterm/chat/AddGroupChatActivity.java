/*
 * Screen that either creates a chat group or edits an existing one, depending on the "bEditGroup"
 * extra. onCreate reads the extras, initViews wires the contact list, search header and buttons,
 * and initData fills the list and applies the mode. The adapter's mapSel map, keyed by member id,
 * is the shared selection state: the checkboxes, the removable member chips in the wrap layout and
 * the "确定(n)" button labels all follow it. On confirm, the handler checks the selection and title,
 * puts the local terminal id first and calls createImGroup or setImGroupInfo, finishing only on
 * success.
 */
package com.garrevex.icsterm.chat;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrevex.icsterm.R;
import com.garrevex.icsterm.SwMyCallbackActivity;
import com.garrevex.icsterm.chat.sdk.FWGroup;
import com.garrevex.icsterm.chat.sdk.FWGroupManager;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AddGroupChatActivity extends SwMyCallbackActivity {
	
	/**
	 * True when editing an existing group; set once from the extras in onCreate and read by
	 * initData and update_head_title.
	 */
	private boolean m_bEditGroup = false;
	/**
	 * Id of the group being edited; onCreate finishes the screen if it is empty in edit mode, so
	 * later code can rely on it there.
	 */
	private String m_nImGroupfID;
	private String m_nGroupTitle;

	Button btn_create_group;
	Button btn_edit_group;

	TextView tv_head_title;
	EditText et_group_title;
	private View layout_head;
	private EditText edt_search;
	/**
	 * Current search filter; null or empty means updateList keeps every eligible terminal.
	 */
	private String m_searchText;
	
	private TextView tv_conf_members;
    private ListView sortListView;
    /**
     * Rows shown by the adapter; updateList clears and refills it in place, so the adapter keeps
     * holding the same list object.
     */
    private List<SortModel> SourceDateList;
    private SortAdapter2 adapter;
    private PinyinComparator pinyinComparator;
    private CharacterParser characterParser;
	/**
	 * Holds one chip per selected member plus a fixed chip for the local terminal; chips are found
	 * again by their member-id tag.
	 */
	private WordWrapView m_LinerLayout;

	private swSystemConfigure sc = swSystemConfigure.getInstance();
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 		setContentView(R.layout.activity_chatroom);
		Bundle bundle = getIntent().getExtras();

 		if (null != bundle) {
 			m_bEditGroup = bundle.getBoolean("bEditGroup", false);
 			if (m_bEditGroup) {
	 			// In edit mode a group id is required; without one the screen closes before any
	 			// view is set up.
	 			m_nImGroupfID = bundle.getString("nGroupID", "");			
	 			if (TextUtils.isEmpty(m_nImGroupfID)) {
	 				finish();
	 				return;
	 			}
 			}
 		}
 		
        // initViews must run first, because initData uses the adapter, buttons and title views it
        // creates.
        initViews();
        initData();

    }

	private void initViews() { 
   		tv_conf_members = (TextView) findViewById(R.id.tv_conf_members);
   		et_group_title = (EditText) findViewById(R.id.et_conf_title);
   		tv_head_title = (TextView) findViewById(R.id.tv_head_title);
   		
		m_LinerLayout = (WordWrapView) findViewById(R.id.linearLayoutWrapView);
		
		sortListView = (ListView) findViewById(R.id.lv_contacts);
		// A row tap clicks that row's checkbox, so tapping a row and tapping its box follow the
		// same selection path.
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				//单击item时切换该行的选择框
				view.findViewById(R.id.contact_cksel).performClick();
			}
		});
        SourceDateList = new ArrayList<SortModel>();
		adapter = new SortAdapter2(this, SourceDateList, getResources());
		// The checkbox is shown and the arrow hidden, so rows act as a multi-select list.
		adapter.setMode(0);
		adapter.bShowCheckBox = true;
		adapter.bShowRightArrow=false;
        sortListView.setAdapter(adapter);

        btn_create_group = (Button) this.findViewById(R.id.btn_create_imgroup);
        btn_edit_group = (Button) this.findViewById(R.id.btn_edit_imgroup);

        btn_create_group.setOnClickListener(this.listener);
        btn_edit_group.setOnClickListener(this.listener);

		// The search box lives in a list header; the group section of that header is hidden and
		// only the search section is shown.
		layout_head = getLayoutInflater().inflate(R.layout.layout_head_friend, null);
        sortListView.addHeaderView(layout_head);
        edt_search = (EditText)layout_head.findViewById(R.id.edt_search);
        layout_head.findViewById(R.id.layout_group).setVisibility(View.GONE);
        layout_head.findViewById(R.id.layout_search).setVisibility(View.VISIBLE);

        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {   
            	// Every edit rebuilds the list. mapSel is not touched, so selections outlive
            	// filtering.
            	m_searchText = s.toString();
            	updateList();
            }
        });
        
	}

    View.OnClickListener listener = new View.OnClickListener() {
         
         @Override
         public void onClick(View v) {
               switch (v.getId()) {
               case R.id.btn_create_imgroup: {
           	 
           		   // The count excludes the local terminal, which is added separately below, so at
           		   // least one other member must be picked.
           		   int nMemCount = adapter.mapSel.size();
           		   if (0 >= nMemCount) {              			   
           			   Toast.makeText(AddGroupChatActivity.this, "请选择其他群聊成员！", Toast.LENGTH_LONG).show();
           			   return;
           		   }
	           	
	           	   String conf_title = et_group_title.getText().toString();
	           	   if (conf_title.isEmpty()) {
	           			Toast.makeText(AddGroupChatActivity.this, "请输入群聊名称！", Toast.LENGTH_LONG).show();
	           			return;
	           	   }
	
	       		   // Titles longer than 10 characters are rejected: an 11-character title is
	       		   // refused and a 10-character one is accepted.
	       		   if (10 < conf_title.length()) {
	           		   Toast.makeText(AddGroupChatActivity.this, "名称不能超过10个字符！", Toast.LENGTH_LONG).show();
	       			   return;
	       		   }
	           
	       		String members  = sc.getTermIdSelf();
	       		// One extra slot holds the local terminal at index 0. With 3 selected members the
	       		// array has 4 ids: self followed by the 3 in mapSel iteration order.
	       		String[] arrMembers = new String[nMemCount + 1];
	       		arrMembers[0] = sc.getTermIdSelf();
		       	int nIdx = 1;
		       	Iterator iteMem = adapter.mapSel.entrySet().iterator();
				while (iteMem.hasNext()) {
		       		Map.Entry entry = (Map.Entry) iteMem.next();
		       	 	SortModel mem = (SortModel) entry.getValue();
		       	 	arrMembers[nIdx++] = mem.getID();
		       	 	members += mem.getID();
				}
	
				LogFile.i(TAG, "conf_title:" + conf_title + " members:" + members);
	 
	       		// The button stays disabled while the group is created and is re-enabled only when
	       		// the call returns null; on success the screen closes.
	       		btn_create_group.setEnabled(false);
	    		TermSDKDef.IGroupController.IGroupInfo res = sc.createImGroup("", conf_title, "", arrMembers);
	    		if (null == res) {
	    			btn_create_group.setEnabled(true);
	    			Toast.makeText(AddGroupChatActivity.this, "创建群聊失败！", Toast.LENGTH_LONG).show();                
	    		} else {
	    			Toast.makeText(AddGroupChatActivity.this, "创建群聊成功！群聊ID："+res.getID(), Toast.LENGTH_LONG).show();                
	    			finish();
	    		}               
               	
                  break;
               }
               case R.id.btn_edit_imgroup: {
               	 
           		   // Same checks as in creation; the edited group must still have at least one
           		   // member besides the local terminal.
           		   int nMemCount = adapter.mapSel.size();
           		   if (0 >= nMemCount) {              			   
           			   Toast.makeText(AddGroupChatActivity.this, "请选择其他群聊成员！", Toast.LENGTH_LONG).show();
           			   return;
           		   }
	           	
	           	   String conf_title = et_group_title.getText().toString();
	           	   if (conf_title.isEmpty()) {
	           			Toast.makeText(AddGroupChatActivity.this, "请输入群聊名称！", Toast.LENGTH_LONG).show();
	           			return;
	           	   }
	           
	       		   if (10 < conf_title.length()) {
	           		   Toast.makeText(AddGroupChatActivity.this, "名称不能超过10个字符！", Toast.LENGTH_LONG).show();
	       			   return;
	       		   }
	           
	       		String members  = sc.getTermIdSelf();
	       		String[] arrMembers = new String[nMemCount + 1];
	       		arrMembers[0] = sc.getTermIdSelf();
		       	int nIdx = 1;
		       	Iterator iteMem = adapter.mapSel.entrySet().iterator();
				while (iteMem.hasNext()) {
		       		Map.Entry entry = (Map.Entry) iteMem.next();
		       	 	SortModel mem = (SortModel) entry.getValue();
		       	 	arrMembers[nIdx++] = mem.getID();
		       	 	members += mem.getID();
				}
	
				LogFile.i(TAG, "imGroup_title:" + conf_title + " members:" + members);

				// Each id, including self at index 0, becomes a member record with type and group
				// both set to 0.
				TermSDKDef.IMemberInfo[] memInfos = new TermSDKDef.IMemberInfo[arrMembers.length];
				int nInfoIdx = 0;
				for (String memId : arrMembers) {
		       	 	TermSDKDef.IMemberInfo memInfo = new TermSDKDef.IMemberInfo();
		       	 	memInfo.id = memId;
	       	 		memInfo.type = 0;
	       	 		memInfo.group = 0;
		       	 	memInfos[nInfoIdx++] = memInfo;
				}
	 
	       		TermSDKDef.IGroupController.IGroupInfo confInfo = new TermSDKDef.IIMController.IMGroupInfo();
	       		confInfo.id = m_nImGroupfID;
	       		confInfo.name = conf_title;
	       		confInfo.members = memInfos;

	       		btn_edit_group.setEnabled(false);
	    		// A return value of 0 counts as success and closes the screen; any other value
	    		// re-enables the button and shows a failure toast.
	    		int ret = sc.setImGroupInfo(m_nImGroupfID, confInfo);
	    		if (0 != ret) {
	    			btn_edit_group.setEnabled(true);
	    			Toast.makeText(AddGroupChatActivity.this, "编辑群聊失败！", Toast.LENGTH_LONG).show();                
	    		} else {
	    			Toast.makeText(AddGroupChatActivity.this, "编辑群聊成功！群组ID："+m_nImGroupfID, Toast.LENGTH_LONG).show(); 
	    			finish();
	    		}               
               	
           	   break;
               }
               default:
                  break;
              }
         }
    };
         
	@Override
	public void onMyLogicEvent(int nType, int nTypeChild, Object obj) {
	 	
	}

    /**
     * Fills the list, then applies the mode. Editing preselects the group's current members and
     * shows them as chips; creating proposes a default title. Finally it installs the checkbox
     * listener.
     */
    public void initData () {
 		update_head_title();   
    	updateList();
    	
		if (m_bEditGroup) {
			// If the group is no longer known to the manager, the screen closes instead of editing
			// an empty selection.
			FWGroup group = FWGroupManager.getInstance().getGroup(m_nImGroupfID);
			if(group == null){
				finish();
				return;
			}

			List<String> iMembers = group.getMembers();
			// Only members present in the loaded list are preselected. The local terminal is never
			// in that list, so it never enters mapSel and has its own fixed chip.
			for (int i = 0; i < iMembers.size(); i++) {
				String memId = iMembers.get(i);
				for (int j = 0; j < SourceDateList.size(); j++) {
					SortModel sortModel = SourceDateList.get(j);
					if (memId.equals(sortModel.getID())) {
			    		adapter.mapSel.put(memId, sortModel);
						break;
					}
				}
			}

   			m_nGroupTitle = group.getGroupName();

	       	String members = sc.getTermIdSelf();
			// The self chip is added before the member chips, so it is always first in the wrap
			// layout.
			addSelfMemItem();
	       	Iterator iteMem = adapter.mapSel.entrySet().iterator();
	       	while (iteMem.hasNext()) {
	       		Map.Entry entry = (Map.Entry) iteMem.next();
	       	 	SortModel mem = (SortModel) entry.getValue();
	       	 	members += " ";
	       	 	members += mem.getName();
	       	}
	
	       	iteMem = adapter.mapSel.entrySet().iterator();
	       	while (iteMem.hasNext()) {
	       		Map.Entry entry = (Map.Entry) iteMem.next();
	       	 	SortModel mem = (SortModel) entry.getValue();
				 
	       	 	members += " ";
	       	 	members += mem.getName();

				addMemItem(mem);
	      	}
		
			et_group_title.setText(m_nGroupTitle);
			btn_create_group.setVisibility(View.GONE);
			// The label counts only mapSel entries, so it excludes the local terminal.
			btn_edit_group.setText("确定(" + adapter.mapSel.size() + ")");
		} else {
			// The default title is the local nickname followed by "的群聊".
			et_group_title.setText(sc.getTermNickNameSelf() + "的群聊");
	   		btn_edit_group.setVisibility(View.GONE);
	   		btn_create_group.setText("确定(" + adapter.mapSel.size() + ")");
	   		
			addSelfMemItem();
		}

    	// After a checkbox click, the chips follow mapSel: if the row's id is now selected its
    	// chip is added, otherwise the chip with that id tag is removed.
    	adapter.listener = new InterfaceDef.OnInnerItemClickListener() {
			@Override
			public void OnClicked(int position, View innerSubItemView, View convertView) {
				if (innerSubItemView.getId() == R.id.contact_cksel) {
					SortModel sortModel = (SortModel) innerSubItemView.getTag();
					if (null == sortModel) return;
					
			       	String members = sc.getTermIdSelf();
			       	Iterator iteMem = adapter.mapSel.entrySet().iterator();
			       	while (iteMem.hasNext()) {
			       		Map.Entry entry = (Map.Entry) iteMem.next();
			       	 	SortModel mem = (SortModel) entry.getValue();
			       	 	members += " ";
			       	 	members += mem.getName();
			       	}
					 
					if (adapter.mapSel.containsKey(sortModel.getID())) {
						addMemItem(sortModel);					
					} else {
				        deleteMemItem(sortModel.getID());
				    }
				}
			}
    	};	

    }

	/**
	 * Builds a removable chip for one selected member. The icon depends on type 3 versus any other
	 * type and on online state. Tapping the chip removes the member from mapSel, drops the chip
	 * and refreshes the list so the checkbox clears.
	 */
	private void addMemItem(final SortModel sortModel) {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_item_conf_create_add_mem, null);  
	
        ImageView iv_mem_icon = view.findViewById(R.id.iv_mem_icon);
        TextView tv_mem_name = view.findViewById(R.id.tv_mem_name);
        ImageView ivMemIconDelete = view.findViewById(R.id.iv_mem_icon_delete);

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
        // The member id is stored as the tag so that deleteMemItem and the click handler can find
        // this chip again.
        view.setTag(sortModel.getID());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	String id = (String)v.getTag();
            	adapter.mapSel.remove(id);
            	deleteMemItem(id);
              	adapter.notifyDataSetChanged();
            }
        });

		m_LinerLayout.addView(view);
   	 	// Both labels are updated because only one button is visible, and which one depends on the
   	 	// mode.
   	 	btn_create_group.setText("确定(" + adapter.mapSel.size() + ")");
   	 	btn_edit_group.setText("确定(" + adapter.mapSel.size() + ")");
		
		return;
	}

	/**
	 * The chip for the local terminal shows its id, hides the delete icon and has no click
	 * handler, so it cannot be removed.
	 */
	private void addSelfMemItem() {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_item_conf_create_add_mem, null);  
	
        ImageView iv_mem_icon = view.findViewById(R.id.iv_mem_icon);
        TextView tv_mem_name = view.findViewById(R.id.tv_mem_name);
        ImageView ivMemIconDelete = view.findViewById(R.id.iv_mem_icon_delete);

        ivMemIconDelete.setVisibility(View.GONE);

	    iv_mem_icon.setImageResource(R.drawable.i_talk);
        tv_mem_name.setText(sc.getTermIdSelf());

		m_LinerLayout.addView(view);
		return;
	}


	
	/**
	 * Finds the chip by its id tag and removes it. The caller must already have updated mapSel,
	 * because the labels are recomputed from it.
	 */
	private void deleteMemItem(String id) {
		View view= m_LinerLayout.findViewWithTag(id);

		m_LinerLayout.removeView(view);

   	 	btn_create_group.setText("确定(" + adapter.mapSel.size() + ")");
		btn_edit_group.setText("确定(" + adapter.mapSel.size() + ")");
		
		return;		
	}

    private void update_head_title() {
		String head_title;
		if (m_bEditGroup) {
     		head_title = "编辑群聊";
		} else {
     		head_title = "创建群聊";
		}
 
		tv_head_title.setText(head_title);		
	}	

	/**
	 * Rebuilds SourceDateList from the configuration's terminal list. It skips null entries, the
	 * local terminal, types other than 2 and 32768, and entries without a name. It then applies
	 * the search filter and sorts by pinyin.
	 */
	private void updateList() { 

	 	// Nothing is cleared when either source is missing, so the previous rows stay shown.
	 	if (null == sc.termList) return;
	 	if (null == SourceDateList) return;

		SourceDateList.clear();
			
			// 实例化汉字转拼音类
		pinyinComparator = new PinyinComparator();
		characterParser = CharacterParser.getInstance();
		 
	 	for (int i = 0; i < sc.termList.length; i++) {
	 		TermSDKDef.IUAController.ITermInfo termInfo = sc.termList[i];
	 		if (null != termInfo) {
		     	if (termInfo.getID().equals(sc.nTermIdSelf))continue;
		
		     	int termType = termInfo.getType();
		 		if((termType == 2)||(termType == 32768)){
	 	
				SortModel sm = new SortModel();
				String name = termInfo.getName();
				if (!TextUtils.isEmpty(name)) {
				 	sm.setName(name);
					sm.setID(termInfo.getID());
					sm.setOnline(termInfo.getState() != 0);
					sm.setType(termInfo.getType());

					Drawable drawablePhoto = getResources().getDrawable(R.drawable.def_photo);
					sm.setTermPhoto(drawablePhoto);

					//自动排序
					String pinyin = characterParser.getSelling(name);
					// The first character of the pinyin, upper-cased, becomes the section letter.
					// If getSelling returns "zhangsan" the letter is "Z"; if it returns "1abc" the
					// letter is "#", because only A–Z are kept.
					String sortString = pinyin.substring(0, 1).toUpperCase();
	
					// 正则表达式，判断首字母是否是英文字母
					if (sortString.matches("[A-Z]")) {
						sm.setSortLetters(sortString.toUpperCase());
					} else {
						sm.setSortLetters("#");
					}

					// 根据搜索的结果加入到list中
					if (TextUtils.isEmpty(m_searchText) || sm.getID().contains(m_searchText) || sm.getName().contains(m_searchText) || pinyin.contains(m_searchText)) { 
						SourceDateList.add(sm);
					}
				}
				}
			}
		}
		 
		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		adapter.notifyDataSetChanged();
	}

}
