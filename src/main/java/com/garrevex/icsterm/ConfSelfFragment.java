/*
 * Lists the conferences whose creator ID matches this terminal's own ID, read from the shared
 * swSystemConfigure singleton, and lets the user open, delete or edit them. The fragment owns one
 * ArrayList that it hands to ConfJoinAdapter when the view is created. updateList clears and
 * refills that same list in place and then notifies the adapter, so the adapter keeps seeing
 * current data only while it holds this one list. A row tap opens ConferenceInfoActivity as
 * creator. The adapter's inner-item listener handles each row's delete and edit buttons, looking
 * the conference up by ID and checking the live instance's state.
 */
package com.garrevex.icsterm;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.garrevex.icsterm.chat.dialog.WarnTipDialog;
import com.garrevex.icsterm.def.InterfaceDef;
import com.garrevex.icsterm.def.PubConfDef;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.adapters.ConfJoinAdapter;

import ics.termsdk.TermSDKDef;

import java.util.ArrayList;
import java.util.Collections;

public class ConfSelfFragment extends Fragment {
    /**
     * Filled by updateList with copies of conference info; it stays null until onCreateView, which
     * is why updateList checks for null first.
     */
    private ArrayList<PubConfDef.IConfInfo> list; // 会议列表数据

    private ConfJoinAdapter adapter;

    /**
     * Shared middleware singleton that supplies confList, this terminal's own ID and the stop,
     * remove and lookup calls used here.
     */
    swSystemConfigure sc = swSystemConfigure.getInstance();

    @Override

    public View onCreateView(

            LayoutInflater inflater, ViewGroup container,

            Bundle savedInstanceState) {

        // Defines the xml file for the fragment

        View view = inflater.inflate(

                R.layout.fragment_conf_self, container, false);

        // Setup handles to view objects here

        final ListView listView = view.findViewById(R.id.lv_conf_list);

        // Created before the adapter because the adapter is built on this same reference, and
        // every later refill mutates it in place.
        list = new ArrayList<>();


        // 初始化适配器
        adapter = new ConfJoinAdapter(getContext(), R.layout.conf_list_item, list);
        adapter.bShowEdit = true;
        listView.setAdapter(adapter);

        // The first fill runs after setAdapter so that notifyDataSetChanged in updateList reaches
        // the list view.
        updateList();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into list because the adapter is backed by it.
                String nConfID = list.get(position).ID;
                Intent intent = new Intent();
                intent.setClass(getContext(), ConferenceInfoActivity.class);
                intent.putExtra("nConfID", nConfID);
                // Every entry here was created by this terminal, so the detail screen is always
                // opened in creator mode, which shows the start button instead of join.
                intent.putExtra("isCreator",true);
                startActivity(intent);
            }
        });

        listView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes long presses on the list view itself.
                return true;
            }
        });

        //Item上的控件监听器

        adapter.listener = new InterfaceDef.OnInnerItemClickListener() {
            @Override
            public void OnClicked(int position, View innerSubItemView, View convertView) {
                // Guards against a click arriving while the list is empty.
                if(list==null || list.size()<=0)
                    return;
                final String nConfID = list.get(position).ID;
                int nConfType = list.get(position).ConfType;
                // State is read from the live middleware instance rather than the row copy; if the
                // conference no longer exists there, the click is ignored.
                final TermSDKDef.IConfController.IConfInstance  inst=  sc.getConfInstance(nConfID);
                if(inst == null) return; // 会议实例为空
                switch (innerSubItemView.getId()) {
                    case R.id.tv_del_conf: // 删除会议

                        // State 2 needs a confirmation and a stop before removal; any other state
                        // is removed directly without asking.
                        if(inst.getConfInfo().getState() == 2) { //只有正在运行的才停止会议，其他的直接删除会议

                            final WarnTipDialog  Tipdialog = new WarnTipDialog(getActivity(),"\u4f1a\u8bae\u6b63\u5728\u8fd0\u884c,\u662f\u5426\u7ee7\u7eed\u5220\u9664\uff1f");
                            Tipdialog.setBtnOkLinstener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Stop and then remove run in that order inside one posted
                                    // runnable, which runs after the dialog callback returns; the
                                    // dialog is dismissed at once without waiting for them.
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            sc.stopConf(nConfID);
                                            sc.removeConf(nConfID);
                                        }
                                    });
                                    Tipdialog.dismiss();
                                }
                            });
                            Tipdialog.show();
                        }else
                        {
                            // Outside state 2 no stop is issued; only the removal is posted.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    sc.removeConf(nConfID);
                                }
                            });
                        }
                        break;
                    case R.id.tv_edit_conf: // 修改会议
                        // While the state is 2 editing is refused: the dialog's OK button only
                        // closes it, and nothing else happens.
                        if(inst.getConfInfo().getState() == 2) //会议正在运行时不能修改会议
                        {
                            final WarnTipDialog  Tipdialog = new WarnTipDialog(getActivity(),"\u4f1a\u8bae\u6b63\u5728\u8fd0\u884c,\u4e0d\u80fd\u8fdb\u884c\u4fee\u6539\uff01");
                            Tipdialog.setBtnOkLinstener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Tipdialog.dismiss();
                                }
                            });
                            Tipdialog.show();
                        }else {
                            Bundle bundle = new Bundle();
                            bundle.putString("nConfID", nConfID);
                            bundle.putBoolean("bEditConf", true); // 修改会议
                            // The type comes from the row copy built in updateList, not from the
                            // live instance.
                            bundle.putInt("nConfType", nConfType);//会议类别（视频or语音）

                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), ConfCreateActivity.class);
                            startActivity(intent);
                        }
                        break;
                }
            }
        };


        return view;

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes every time the fragment becomes visible, so conferences added or removed
        // elsewhere appear; the null check in updateList covers a call made before onCreateView.
        if (isVisibleToUser) {
            updateList();
        }
    }


    public void updateList() {
        if (list == null)
            return;

        // Cleared in place rather than replaced, because the adapter holds this reference.
        list.clear();

        // If confList is null the list stays empty but is still sorted and the adapter is still
        // notified.
        if (sc.confList != null) {
            for (final TermSDKDef.IConfController.IConfInstance inst : sc.confList) {
                 // Keeps only conferences created by this terminal; because getTermIdSelf is the
                 // receiver of equals, a null creator ID simply fails the match.
                 if(sc.getTermIdSelf().equals(inst.getConfInfo().getCreatorID())){ // 自己创建的会议
                    PubConfDef.IConfInfo info_conf = new PubConfDef.IConfInfo();
                     info_conf.ID = inst.getConfInfo().getID();
                     info_conf.Name = inst.getConfInfo().getName();
                     info_conf.ConfType = inst.getConfInfo().getConfType();
                     // Only types 1, 2 and 4 are copied; a self-created conference of any other
                     // type is left out of the list entirely.
                     if(info_conf.ConfType == 1 || info_conf.ConfType == 2 || inst.getConfInfo().getConfType() == 4) {// 普通会议

                         PubConfDef.IMemberInfo member = null;
                         // Chairman stays null when the middleware reports none.
                         if (inst.getConfInfo().getChairman() != null) {
                             member = new PubConfDef.IMemberInfo();
                             member.ID = inst.getConfInfo().getChairman().getID();
                             member.Name = inst.getConfInfo().getChairman().getName();
                             member.Type = inst.getConfInfo().getChairman().getType();
                             member.Group = inst.getConfInfo().getChairman().getGroup();
                             member.State = inst.getConfInfo().getChairman().getState();
                             member.Flag = inst.getConfInfo().getChairman().getFlag();
                             member.UserData = inst.getConfInfo().getChairman().getUserData();
                         }
                         info_conf.Chairman = member;

                         PubConfDef.IMemberInfo[] infos = null;
                         if (inst.getConfInfo().getAllMembers() != null) {
                             // Sized to the member count; for example, three members give length 3
                             // and i fills slots 0, 1 and 2. A null member array leaves AllMembers
                             // null rather than empty.
                             infos = new PubConfDef.IMemberInfo[inst.getConfInfo().getAllMembers().length];
                             int i = 0;
                             for (TermSDKDef.IMemberInfo member1 : inst.getConfInfo().getAllMembers()) {
                                 member = new PubConfDef.IMemberInfo();
                                 member.ID = member1.getID();
                                 member.Name = member1.getName();
                                 member.Type = member1.getType();
                                 member.Group = member1.getGroup();
                                 member.State = member1.getState();
                                 member.Flag = member1.getFlag();
                                 member.UserData = member1.getUserData();
                                 infos[i++] = member;
                             }
                         }
                         info_conf.AllMembers = infos;
                         info_conf.State = inst.getConfInfo().getState();
                         info_conf.CreatorID = inst.getConfInfo().getCreatorID();
                         info_conf.ElapseTime = inst.getConfInfo().getElapseTime();
                         info_conf.UserData = inst.getConfInfo().getUserData();
                         list.add(info_conf);
                     }
                }
            }
        }
        // Sorted with ComparatorByConfID after all additions, and the adapter is notified last so
        // it sees the final order.
        Collections.sort(list,new ComparatorByConfID()); // 会议ID排序
        adapter.notifyDataSetChanged();
    }



}
