/*
 * Shows the groups from the shared swSystemConfigure group array as an expandable list, with one
 * header per group and its members as children, and delete and edit buttons on each header.
 * updateList refills arrTypeList and arrUserList in place, and the adapter was given these same
 * objects, so notifyDataSetChanged is enough to show a rebuild. Groups are sorted with
 * ComparatorByGroupID. Members unknown to sc.getTermInfo are left out, as is the local terminal.
 * Child checkbox taps go to a ContactsFragment callback, while child taps and arrow taps open
 * TalkInfoActivity with "nTermID".
 */
package com.garrevex.icsterm;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garrevex.icsterm.def.BGoupItem;
import com.garrevex.icsterm.def.BGoupMemItem;
import com.garrevex.icsterm.def.InterfaceDef;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.adapters.ExpandableGroupAdapter;
import com.garrevex.icsterm.tools.models.SortModel;

import ics.termsdk.TermSDKDef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ContactsGroupFragment extends Fragment {
    private swSystemConfigure sc = swSystemConfigure.getInstance();
    private ListView sortListView;
    private ExpandableListView contacts_self_list;

    /**
     * Working copy of the group array, used for sorting; its order sets the order of arrTypeList.
     */
    private ArrayList<TermSDKDef.IGroupController.IGroupInfo> list;
    /**
     * Group headers in display order; the adapter reads this same list.
     */
    ArrayList<BGoupItem> arrTypeList;
    /**
     * Member rows for each group, keyed by group ID, and shared with the adapter like arrTypeList.
     */
    Map<String, ArrayList<SortModel>> arrUserList;
    private ExpandableGroupAdapter adapter;

    private ContactsFragment.CallBackFragmentListener callBackFragmentListener = null;
    public void setOnCallBackFragmentListener(ContactsFragment.CallBackFragmentListener listener){
        callBackFragmentListener = listener;
    }

    public ContactsGroupFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contacts_group, container, false);
        initViews(view);
        initData();
        return view;
    }

    private void initViews(View view) {
        contacts_self_list = (ExpandableListView) view.findViewById(R.id.contacts_group_list);
        arrTypeList = new ArrayList<BGoupItem>();
        arrUserList = new HashMap<String, ArrayList<SortModel>>();

        list = new ArrayList<TermSDKDef.IGroupController.IGroupInfo>();

        adapter = new ExpandableGroupAdapter(getActivity(), arrTypeList, arrUserList);
        adapter.m_bBianzuMode = true;
        contacts_self_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                SortModel mem = (SortModel) adapter.getChild(groupPosition, childPosition);
                // With no child model the click is left unhandled by returning false; otherwise it
                // is consumed after the talk screen opens.
                if(mem==null) return false;
                Bundle bundle = new Bundle();
                bundle.putString("nTermID",mem.getID());
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(getContext(),  TalkInfoActivity.class);
                startActivity(intent);

                return true;
            }
        });


        contacts_self_list.setAdapter(adapter);
        adapter.listener = new InterfaceDef.OnInnerItemClickListener() {
            @Override
            public void OnClicked(int position, View innerSubItemView, View convertView) {
                // Here position is a group position, since it is passed to getGroup.
                BGoupItem iBGoupItem = (BGoupItem) adapter.getGroup(position);
                int id = innerSubItemView.getId();
                switch (id) {
                    case R.id.iv_delete:
                        // A non-zero return code is treated as failure. The list is rebuilt either
                        // way so it shows whatever sc now holds.
                        int rc = sc.removeBianZuGroup(iBGoupItem.group_id);
                        if (rc != 0) {
                            Toast.makeText(getActivity(), "删除失败！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "删除成功！", Toast.LENGTH_SHORT).show();
                        }
                        updateList();
                        break;
                    case R.id.iv_edit:
                        // Opens the editor in edit mode with group type 2 and the whole BGoupItem
                        // serialized, including the member list built in updateList.
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("bEditGroup", true);
                        bundle.putInt("nGroupType", 2);
                        bundle.putSerializable("nBGoupItem", iBGoupItem);
                        intent.putExtras(bundle);
                        intent.setClass(getActivity(), BianChengAddMemActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        };

        adapter.listener_group_click = new InterfaceDef.OnInnerItemGroupClickListener() {
            @Override
            public void OnGroupClicked(int groupPosition, int childPosition, View innerSubItemView,
                                       View convertView) {
                SortModel mem = (SortModel) adapter.getChild(groupPosition, childPosition);
                // A missing member model ends the handler without any feedback.
                if(mem==null) return ;

                int id = innerSubItemView.getId();
                switch (id) {
                    case R.id.contact_cksel:
                        if (callBackFragmentListener!=null) {
                            callBackFragmentListener.OnCallBackClicked(mem);
                        }
                        break;
                    case R.id.imgArrow:
                        Bundle bundle = new Bundle();
                        bundle.putString("nTermID",mem.getID());
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(getContext(),  TalkInfoActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        };
    }

    private void initData() {
        updateList();
    }

    public void updateList() {
        // All of these are set in initViews, so a call before onCreateView does nothing.
        if (list==null) return;
        if (arrTypeList==null) return;
        if (arrUserList==null) return;
        if (adapter==null) return;

        // Without a group array the screen is emptied rather than left stale.
        if (sc.marshalList == null) {
            arrTypeList.clear();
            arrUserList.clear();
            adapter.notifyDataSetChanged();
            return;
        }

        list.clear();
        arrTypeList.clear();
        arrUserList.clear();
        // Copied into list first, so sorting does not reorder sc.marshalList.
        for(TermSDKDef.IGroupController.IGroupInfo iGroupInfo : sc.marshalList){
            list.add(iGroupInfo);
        }
        //按照群组ID排序
        Collections.sort(list, new ComparatorByGroupID());

        for(TermSDKDef.IGroupController.IGroupInfo iGroupInfo : list){
            BGoupItem bGoupItem = new BGoupItem();
            bGoupItem.group_title = iGroupInfo.getName();
            bGoupItem.group_id = iGroupInfo.getID();
            // isCreator is true only when the local terminal ID equals the group's creator ID.
            if(sc.getTermIdSelf().equals(iGroupInfo.getCreatorID())){
                bGoupItem.isCreator = true;
            }else{
                bGoupItem.isCreator = false;
            }
            bGoupItem.members = new ArrayList<BGoupMemItem>();
            ArrayList<SortModel> userlist = new ArrayList<>();
            for(TermSDKDef.IMemberInfo iMemberInfo : iGroupInfo.getAllMembers()){
                // Members the terminal lookup does not know are skipped, and so is the local
                // terminal. A row takes its name from the member info but its online state and
                // type from the terminal info, with state 0 meaning offline.
                TermSDKDef.IUAController.ITermInfo iTermInfo = sc.getTermInfo(iMemberInfo.getID());
                if(iTermInfo==null) continue;

                if(sc.getTermIdSelf().equals(iMemberInfo.getID())){
                    continue;
                }

                SortModel mem = new SortModel();
                mem.setName(iMemberInfo.getName());
                mem.setID(iMemberInfo.getID());
                mem.setOnline(iTermInfo.getState()==0? false:true);
                mem.setType(iTermInfo.getType());
                userlist.add(mem);

                // bGoupItem.members gets exactly the members added to userlist, so both keep the
                // same order and count.
                BGoupMemItem item = new BGoupMemItem();
                item.id = iMemberInfo.getID();
                item.nick_name = iMemberInfo.getName();
                bGoupItem.members.add(item);

            }
            arrTypeList.add(bGoupItem);
            arrUserList.put(iGroupInfo.getID(),userlist);
        }

        // Every group the adapter reports is expanded after each rebuild, so members show without
        // tapping the headers.
        for(int i=0;i<adapter.getGroupCount();i++){
            contacts_self_list.expandGroup(i);
        }

        adapter.notifyDataSetChanged();

    }

    /**
     * Unlike ContactsFragment, selection here is keyed by terminal ID rather than row index, and
     * the map is not kept, so updateList does not reapply it.
     */
    public void updateSelState(Map<String,String> map){
        if (list==null) return;
        if (adapter==null) return;

        adapter.mapSel.clear();
        // Map values are ignored. The break leaves only the current group's member loop, so an ID
        // found in several groups is put again under the same key, and the group scanned last
        // wins.
        for (String nTermID:map.keySet()){
            for (ArrayList<SortModel> list: arrUserList.values()) {
                for (SortModel sortModel : list) {
                    if (nTermID.equals(sortModel.getID())) {
                        adapter.mapSel.put(nTermID, sortModel);
                        break;
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

}
