/*
 * Shows the conferences created by another terminal that list the local terminal as a member, and
 * opens the details screen for a tapped one. updateList rebuilds the list from the configuration
 * singleton's conference instances. It keeps only conferences of type 1, 2 or 4 in state 2 whose
 * member array contains the local terminal ID, copies each one, sorts the result and refreshes the
 * adapter. onCreateView creates the list and adapter before the first rebuild, and
 * setUserVisibleHint rebuilds again whenever the page becomes visible.
 */
package com.garrevex.icsterm;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.garrevex.icsterm.def.PubConfDef;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.adapters.ConfJoinAdapter;

import ics.termsdk.TermSDKDef;

import java.util.ArrayList;
import java.util.Collections;

public class ConfListFragment extends Fragment {
    swSystemConfigure sc = swSystemConfigure.getInstance();
    /**
     * This list backs the adapter. It stays null until onCreateView runs, and updateList clears
     * and refills this same object so the adapter sees the changes after notifyDataSetChanged.
     */
    private ArrayList<PubConfDef.IConfInfo> list;
    private ConfJoinAdapter adapter;
    public ConfListFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conf_list, container, false);

        ListView listView = (ListView) view.findViewById(R.id.lv_conf_list);
        list = new ArrayList<>();
        adapter = new ConfJoinAdapter(getContext(), R.layout.conf_list_item, list);
        listView.setAdapter(adapter);
        updateList();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index straight into the list because the adapter wraps the same list
                // object and sorting happens in place.
                String nConfID = list.get(position).ID;
                Intent intent = new Intent();
                intent.setClass(getContext(), ConferenceInfoActivity.class);
                intent.putExtra("nConfID", nConfID);
                // Always false here, since updateList leaves out conferences created by the local
                // terminal.
                intent.putExtra("isCreator", false);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each switch to visible rebuilds the list from the current conference instances.
        if (isVisibleToUser) {
            updateList();
        }
    }

    public void updateList(){
        // setUserVisibleHint can run before onCreateView, when there is no list or adapter yet, so
        // the rebuild is skipped then.
        if(list == null) return;
        list.clear();
        if (sc.confList!=null) {
            for (TermSDKDef.IConfController.IConfInstance inst : sc.confList) {
                // Only conference types 1, 2 and 4 are listed; any other type is skipped.
                if (inst.getConfInfo().getConfType() == 1 ||
                        inst.getConfInfo().getConfType() == 2 ||
                        inst.getConfInfo().getConfType() == 4) {
                    String termIdSelf = sc.getTermIdSelf();
                    String id = inst.getConfInfo().getCreatorID();
                    // A conference is kept only if another terminal created it and its state is 2;
                    // for example, a state-2 conference created by the local terminal is left out.
                    if (!sc.getTermIdSelf().equals(inst.getConfInfo().getCreatorID())
                            && inst.getConfInfo().getState() == 2) {
                        boolean bFind = false;
                        // A null member array counts as the local terminal not being a member, so
                        // the conference is skipped.
                        if(inst.getConfInfo().getAllMembers()!=null) {
                            for (TermSDKDef.IMemberInfo item : inst.getConfInfo().getAllMembers()) {
                                if (sc.getTermIdSelf().equals(item.getID())) {
                                    bFind = true;
                                    break;
                                }
                            }
                        }
                        if (bFind){
                            // Each kept conference is copied field by field into a new
                            // PubConfDef.IConfInfo, with its chairman and members copied the same
                            // way.
                            PubConfDef.IConfInfo iConfInfo = new PubConfDef.IConfInfo();
                            iConfInfo.ID = inst.getConfInfo().getID();
                            iConfInfo.Name = inst.getConfInfo().getName();
                            iConfInfo.ConfType = inst.getConfInfo().getConfType();

                            PubConfDef.IMemberInfo iMemberInfo = null;

                            // Chairman stays null in the copy when the SDK reports none.
                            if(inst.getConfInfo().getChairman()!=null){
                                iMemberInfo = new PubConfDef.IMemberInfo();
                                iMemberInfo.ID = inst.getConfInfo().getChairman().getID();
                                iMemberInfo.Name = inst.getConfInfo().getChairman().getName();
                                iMemberInfo.Type = inst.getConfInfo().getChairman().getType();
                                iMemberInfo.Group = inst.getConfInfo().getChairman().getGroup();
                                iMemberInfo.State = inst.getConfInfo().getChairman().getState();
                                iMemberInfo.Flag = inst.getConfInfo().getChairman().getFlag();
                                iMemberInfo.UserData= inst.getConfInfo().getChairman().getUserData();
                            }
                            iConfInfo.Chairman = iMemberInfo;

                            PubConfDef.IMemberInfo[] AllMembers = null;
                            if(inst.getConfInfo().getAllMembers()!=null){
                                // The copied array has the same length as the SDK array and is
                                // filled in the same order through j.
                                AllMembers = new PubConfDef.IMemberInfo[inst.getConfInfo().getAllMembers().length];
                                int j = 0;
                                for(TermSDKDef.IMemberInfo item:inst.getConfInfo().getAllMembers()) {
                                    iMemberInfo = new PubConfDef.IMemberInfo();

                                    iMemberInfo.ID = item.getID();
                                    iMemberInfo.Name = item.getName();
                                    iMemberInfo.Type = item.getType();
                                    iMemberInfo.Group = item.getGroup();
                                    iMemberInfo.State = item.getState();
                                    iMemberInfo.Flag = item.getFlag();
                                    iMemberInfo.UserData = item.getUserData();

                                    AllMembers[j++] = iMemberInfo;
                                }
                            }
                            iConfInfo.AllMembers = AllMembers;

                            iConfInfo.State=inst.getConfInfo().getState();
                            iConfInfo.CreatorID = inst.getConfInfo().getCreatorID();
                            iConfInfo.ElapseTime = inst.getConfInfo().getElapseTime();
                            iConfInfo.UserData = inst.getConfInfo().getUserData();

                            list.add(iConfInfo);
                        }
                    }
               }
            }
        }

        // Sorting happens in place before the notify, so the displayed order and click positions
        // both follow ComparatorByConfID.
        Collections.sort(list, new ComparatorByConfID());
        adapter.notifyDataSetChanged();
    }
}
