/*
 * Shows the groups held by BianChengController as a two-level list, with each group from
 * list_biancheng as a header and each member that swSystemConfigure has terminal info for as a
 * child row. arrTypeList and arrUserList are handed to the ExpandableGroupAdapter built in
 * initViews, so updateList refills them in place and then notifies the adapter; initViews must
 * therefore run before initData. Tapping a child or its arrow opens TalkInfoActivity with the
 * member ID, and the header icons edit or delete the group. Checkbox taps go to the listener set
 * through setOnCallBackFragmentListener, and updateSelState rebuilds the adapter's selection map
 * from a set of IDs.
 */
package com.garrevex.icsterm;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garrevex.icsterm.controller.BianChengController;
import com.garrevex.icsterm.def.BGoupItem;
import com.garrevex.icsterm.def.BGoupMemItem;
import com.garrevex.icsterm.def.InterfaceDef;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.adapters.ExpandableGroupAdapter;
import com.garrevex.icsterm.tools.models.SortModel;

import ics.termsdk.TermSDKDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ContactsSelfFragment extends Fragment {
    private ExpandableListView contacts_self_list;
    /**
     * Group headers in list_biancheng order; the adapter holds this same list, so it is cleared
     * and refilled rather than replaced.
     */
    ArrayList<BGoupItem> arrTypeList;
    /**
     * Child rows keyed by group_id; a group whose members all lack terminal info maps to an empty
     * list.
     */
    Map<String, ArrayList<SortModel>> arrUserList;

    //适配器
    private ExpandableGroupAdapter adapter;

    private swSystemConfigure sc = swSystemConfigure.getInstance();
    BianChengController bc = BianChengController.getInstance();

    /**
     * Stays null until setOnCallBackFragmentListener is called, and checkbox taps are ignored
     * until then.
     */
    private ContactsFragment.CallBackFragmentListener callBackFragmentListener = null;
    public void setOnCallBackFragmentListener( ContactsFragment.CallBackFragmentListener listener ){
        callBackFragmentListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts_self, container,
                false);

        // initViews creates the collections and the adapter that updateList fills, so it has to
        // run first.
        initViews(view);
        initData();

        return view;
    }

    private void initViews(View view) {
        contacts_self_list = (ExpandableListView) view.findViewById(R.id.contacts_self_list);
        arrTypeList = new ArrayList<BGoupItem>();
        arrUserList = new HashMap<String, ArrayList<SortModel>>();

        //设置监听器
        contacts_self_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int itemv, long l) {
                // i is the group position and itemv the child position; returning false on a null
                // child leaves the click to the list's default handling.
                SortModel sm = (SortModel)adapter.getChild(i , itemv);
                if( sm == null){ return false;}

                Bundle bundle = new Bundle();
		        bundle.putString("nTermID" ,sm.getID());
                Intent intent = new Intent();
                intent.putExtras(bundle);

                intent.setClass(getContext() , TalkInfoActivity.class);
                startActivity(intent);

                return true;
            }
        });

        //初始化适配器，并且设置给他
        adapter = new ExpandableGroupAdapter(getActivity(), arrTypeList, arrUserList);
        contacts_self_list.setAdapter(adapter);

        adapter.listener = new InterfaceDef.OnInnerItemClickListener() {
            @Override
            public void OnClicked(int position, View innerSubItemView, View v) {
                // position is a group position here, so the header's group is looked up rather
                // than a member.
                BGoupItem iBGoupItem = (BGoupItem)adapter.getGroup(position);

                switch (innerSubItemView.getId()) {
                    case R.id.iv_edit: {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("bEditGroup", true);
                        bundle.putInt("nGroupType", 1);
                        bundle.putSerializable("nBGoupItem", iBGoupItem);
                        intent.putExtras(bundle);
                        intent.setClass(getActivity() , BianChengAddMemActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case R.id.iv_delete: {
                        // A return of 0 counts as success and any other value as failure; the list
                        // is refreshed either way so it mirrors list_biancheng.
                        if( bc.deleteGroup(iBGoupItem) != 0){
                            Toast.makeText(getActivity() ,"删除失败！" , Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getActivity() ,"删除成功！" , Toast.LENGTH_SHORT).show();
                        }

                        updateList();
                        break;
                    }
                }
            }
        };

        adapter.listener_group_click = new InterfaceDef.OnInnerItemGroupClickListener() {
            @Override
            public void OnGroupClicked(int groupPosition, int childPosition,  View innerSubItemView, View v) {
                SortModel sm = (SortModel)adapter.getChild(groupPosition , childPosition);
                if( sm == null){ return;}

                switch (innerSubItemView.getId()) {
                    // The checkbox only reports the member to the callback; the selection shown
                    // comes from a later updateSelState call.
                    case R.id.contact_cksel:{
                        if( callBackFragmentListener != null ){
                            callBackFragmentListener.OnCallBackClicked( sm );
                        }

                        break;
                    }
                    case R.id.imgArrow:{
                        Bundle bundle = new Bundle();
                        bundle.putString("nTermID" ,sm.getID());
                        Intent intent = new Intent();
                        intent.putExtras(bundle);

                        intent.setClass(getContext() , TalkInfoActivity.class);
                        startActivity(intent);
                        break;
                    }
                }
            }
        };

    }

    public void initData(){
        updateList();
    }

    public void updateList(){
        // With no group data the earlier rows, if any, are left on screen unchanged.
        if( bc.list_biancheng == null){ return;}

        arrTypeList.clear();
        arrUserList.clear();

        Iterator<BGoupItem> it_group;
        Iterator<BGoupMemItem> it_gmem;
        ArrayList<SortModel> userlist;
        TermSDKDef.IUAController.ITermInfo iTermInfo;

        for( it_group = bc.list_biancheng.iterator(); it_group.hasNext();){
            BGoupItem iBGoupItem = it_group.next();
            arrTypeList.add(iBGoupItem);

            userlist = new ArrayList<SortModel>();

            for( it_gmem = iBGoupItem.members.iterator(); it_gmem.hasNext();){
                BGoupMemItem iBGoupMemItem = it_gmem.next();
                iTermInfo = sc.getTermInfo(iBGoupMemItem.id);

                // Members with no terminal info are left out, but their group header still
                // appears.
                if(iTermInfo == null){ continue;}

                SortModel sm = new SortModel();
                sm.setName(iBGoupMemItem.nick_name);
                sm.setID(iBGoupMemItem.id );
                // Any state other than 0 counts as online, so a state of 1 or 2 both mark the
                // member online.
                sm.setOnline( (iTermInfo.getState() == 0) ? false: true );
                sm.setType(iTermInfo.getType());
                userlist.add(sm);
            }

            // A later group with the same group_id replaces the earlier member list here, while
            // both headers stay in arrTypeList.
            arrUserList.put(iBGoupItem.group_id , userlist);
        }

        // Expands each group the adapter reports, so members show without tapping the header.
        for( int i=0;i<adapter.getGroupCount();i++){
            contacts_self_list.expandGroup(i);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Only the keys of map are used. Each key that matches a current row's ID is stored with that
     * SortModel in the adapter's mapSel; keys with no matching row are skipped.
     */
    public void updateSelState( Map<String, String> map){
        if( bc.list_biancheng == null){ return;}

        // Clearing first unselects every ID that is no longer in map.
        adapter.mapSel.clear();
        Iterator<String> it;
        Iterator<ArrayList<SortModel>> it_group;
        Iterator<SortModel> it_member;

        for (it = map.keySet().iterator(); it.hasNext();) {
            String key = it.next();

            for( it_group = arrUserList.values().iterator(); it_group.hasNext();){
                ArrayList<SortModel> sortModels = it_group.next();
                for( it_member = sortModels.iterator(); it_member.hasNext();){
                    SortModel sortModel = it_member.next();

                    if( key.equals(sortModel.getID()) ){
                        adapter.mapSel.put(key,sortModel);
                        // Ends only the scan of this group; other groups are still searched, and a
                        // match there overwrites the entry with that group's SortModel.
                        break;
                    }
                }
            }
        }

        adapter.notifyDataSetChanged();
    }
}
