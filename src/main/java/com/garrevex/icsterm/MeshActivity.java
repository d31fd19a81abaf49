/*
 * Lets the user set a main and backup IP for a mesh device, read back its global settings and
 * per-channel list, and edit single channels from that list. Save validates both IPs and persists
 * them to default SharedPreferences. It then passes them to SetMeshIP and triggers the refresh
 * button, which calls GetMeshGlobalConfig and GetMeshChannelConfig. Results arrive through
 * onMyLogicEvent, which posts them to a Handler: event 12304 fills the global fields and current
 * channel, 12306 refills the shared channel list, and 12305 and 12307 schedule re-queries 3000 ms
 * later. Each row's clickable views open a popup menu or a dialog that sends a change for that
 * row, and the activity registers itself in onResume and passes null in finish.
 */
package com.garrevex.icsterm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.preference.PreferenceManager;

import com.garrevex.icsterm.def.EventMsg;

import ics.termsdk.TermSDKDef;
import ics.termsdk.UAController;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class MeshActivity extends SwMyCallbackActivity implements View.OnClickListener {

    /**
     * Set only from the global config event (1-based, -1 before any arrives) and then copied into
     * the adapter, which keeps its own field of the same name.
     */
    int m_curChannel = -1;//当前正在使用的通道
    /**
     * Both IP fields are prefilled from sc in onCreate and read back, trimmed, on save.
     */
    EditText mesh_ip_main;//mesh主ip
    EditText mesh_ip_backup;//mesh备用ip
    Button btn_save;//保存
    Button btn_refresh;//刷新查询

    /**
     * Wraps the activity's m_list_channel object itself, not a copy, so the handler's
     * clear-and-add followed by notifyDataSetChanged is what updates the rows.
     */
    private class meshAdapter extends BaseAdapter {
        Context context;
        /**
         * Shadows the activity field: code inside the adapter reads and writes this one, and the
         * activity overwrites it only when global config arrives.
         */
        public int m_curChannel = -1;//当前正在使用的通道
        private List<TermSDKDef.IUAController.IMeshController.IChannelInfo> channelList;

        public meshAdapter(Context context, List<TermSDKDef.IUAController.IMeshController.IChannelInfo> list_) {
            super();
            this.context = context;
            channelList = list_;
        }

        @Override
        public int getCount() {
            return channelList.size();
        }

        @Override
        public Object getItem(int i) {
            return channelList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id, since rows carry no stable key of their own.
            return (long) i;
        }

        /**
         * Binds one channel row and re-attaches every click listener on each call, so a recycled
         * view's listeners capture this call's position and info rather than those of the row it
         * showed before.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            TermSDKDef.IUAController.IMeshController.IChannelInfo info = (TermSDKDef.IUAController.IMeshController.IChannelInfo) getItem(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_mesh_item, null);
            }


            CheckBox contact_cksel = (CheckBox) convertView.findViewById(R.id.contact_cksel);
            TextView mChannel = (TextView) convertView.findViewById(R.id.mChannel);
            TextView modOnOff = (TextView) convertView.findViewById(R.id.modOnOff);
            TextView centreFreq = (TextView) convertView.findViewById(R.id.centreFreq);
            TextView chanBandwidth = (TextView) convertView.findViewById(R.id.chanBandwidth);
            TextView outputLevelHigh = (TextView) convertView.findViewById(R.id.outputLevelHigh);
            TextView outputLevelLow = (TextView) convertView.findViewById(R.id.outputLevelLow);
            TextView modHiLow = (TextView) convertView.findViewById(R.id.modHiLow);
            TextView meshId = (TextView) convertView.findViewById(R.id.meshId);
            TextView nodeId = (TextView) convertView.findViewById(R.id.nodeId);
            TextView rangeExt = (TextView) convertView.findViewById(R.id.rangeExt);
            TextView ipForward = (TextView) convertView.findViewById(R.id.ipForward);

            contact_cksel.setOnClickListener(new View.OnClickListener() {//切换使用的通道
                @Override
                public void onClick(View v) {
                    // Rows are 0-based but channel numbers are 1-based, so tapping row 0 selects
                    // channel 1; notifyDataSetChanged then rebinds all rows so only that row stays
                    // checked.
                    m_curChannel = position + 1;
                    sc.SwitchMeshChannel(m_curChannel);
                    meshAdapter.this.notifyDataSetChanged();

                    Toast.makeText(MeshActivity.this, "已将当前使用的通道切换至" + m_curChannel, Toast.LENGTH_SHORT).show();
                }
            });
            // The checked state is always set explicitly because a recycled view may still carry
            // the previous row's tick; while m_curChannel is -1 no row matches.
            if (m_curChannel != -1 && m_curChannel == (position + 1)) {
                contact_cksel.setChecked(true);
            } else {
                contact_cksel.setChecked(false);
            }


            mChannel.setText("" + info.mChannel);
            modOnOff.setText(info.modOnOff == true ? "是" : "否");
            modOnOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup anchors on the tapped text and sends the chosen on/off state for
                    // this row position; the shown text itself is not changed here.
                    PopupMenu popupMenu = new PopupMenu(MeshActivity.this, modOnOff);
                    MenuInflater menuInflater = popupMenu.getMenuInflater();
                    menuInflater.inflate(R.menu.menu_mesh_mode_onoff, popupMenu.getMenu());
                    popupMenu.show();
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.menu_on:
                                    sc.setMeshModOnOff(position, true);
                                    Toast.makeText(MeshActivity.this, "已开启射频通道！", Toast.LENGTH_LONG).show();
                                    break;
                                case R.id.menu_off:
                                    sc.setMeshModOnOff(position, false);
                                    Toast.makeText(MeshActivity.this, "已关闭射频通道！", Toast.LENGTH_LONG).show();
                                    break;
                            }
                            return false;
                        }
                    });
                }
            });


            centreFreq.setText("" + info.centreFreq);
            centreFreq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MeshActivity.this);
                    builder.setTitle("频率");
                    // The dialog field starts with the current frequency so the user edits the
                    // value instead of retyping it.
                    View inflate = View.inflate(MeshActivity.this, R.layout.layout_dialog_mesh_freq, null);
                    builder.setView(inflate);
                    EditText mesh_channel_freq =  inflate.findViewById(R.id.mesh_channel_freq);
                    mesh_channel_freq.setText(""+info.centreFreq);
                    builder.setPositiveButton("修改", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String freq_str = mesh_channel_freq.getText().toString();
                            // Input must parse as a float above zero: "2412.5" passes, while "0",
                            // "-5" or "abc" show the error toast and return without sending
                            // anything.
                            try {
                                float newFreq = Float.parseFloat(freq_str);
                                if (newFreq <= 0) {
                                    Toast.makeText(MeshActivity.this, "输入内容不合法!", Toast.LENGTH_LONG).show();
                                    return;
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                Toast.makeText(MeshActivity.this, "输入内容不合法!", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Parsing a second time cannot throw here, because the same string
                            // already passed the check above.
                            sc.setMeshCentreFreq(position, Float.parseFloat(freq_str));
                            Toast.makeText(MeshActivity.this, "已修改频率为" + freq_str + "MHz!", Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.show();

                }

            });


            // Maps the device's bandwidth code to the shown text: codes 0 to 7 give 2.5 up to 10
            // (code 4 shows 6), 13 to 15 give 1.25 to 1.75, and any other code keeps the 2.5
            // default.
            String chanBandwidth_Value = "2.5";
            switch (info.chanBandwidth) {
                case 0:
                    chanBandwidth_Value = "2.5";
                    break;
                case 1:
                    chanBandwidth_Value = "3";
                    break;
                case 2:
                    chanBandwidth_Value = "3.5";
                    break;
                case 3:
                    chanBandwidth_Value = "5";
                    break;
                case 4:
                    chanBandwidth_Value = "6";
                    break;
                case 5:
                    chanBandwidth_Value = "7";
                    break;
                case 6:
                    chanBandwidth_Value = "8";
                    break;
                case 7:
                    chanBandwidth_Value = "10";
                    break;
                case 13: //1.25mhz
                    chanBandwidth_Value = "1.25";
                    break;
                case 14: //1.5mhz
                    chanBandwidth_Value = "1.5";
                    break;
                case 15: //1.75mhz
                    chanBandwidth_Value = "1.75";
                    break;
            }
            chanBandwidth.setText(chanBandwidth_Value);
            chanBandwidth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popupMenu = new PopupMenu(MeshActivity.this, chanBandwidth);
                    MenuInflater menuInflater = popupMenu.getMenuInflater();
                    menuInflater.inflate(R.menu.menu_mesh_bandwidth, popupMenu.getMenu());
                    popupMenu.show();
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Menu items map back to the same codes the display switch reads, so
                            // the code sent matches what the row shows after re-reading; an item
                            // id not listed sends 0.
                            int bandwidthIndex = 0;
                            switch (item.getItemId()) {
                                case R.id.menu_bandwidth0:
                                    bandwidthIndex = 0;
                                    break;
                                case R.id.menu_bandwidth1:
                                    bandwidthIndex = 1;
                                    break;
                                case R.id.menu_bandwidth2:
                                    bandwidthIndex = 2;
                                    break;
                                case R.id.menu_bandwidth3:
                                    bandwidthIndex = 3;
                                    break;
                                case R.id.menu_bandwidth4:
                                    bandwidthIndex = 4;
                                    break;
                                case R.id.menu_bandwidth5:
                                    bandwidthIndex = 5;
                                    break;
                                case R.id.menu_bandwidth6:
                                    bandwidthIndex = 6;
                                    break;
                                case R.id.menu_bandwidth7:
                                    bandwidthIndex = 7;
                                    break;
                                case R.id.menu_bandwidth13:
                                    bandwidthIndex = 13;
                                    break;
                                case R.id.menu_bandwidth14:
                                    bandwidthIndex = 14;
                                    break;
                                case R.id.menu_bandwidth15:
                                    bandwidthIndex = 15;
                                    break;
                            }
                            // This sends only the code; the row text stays unchanged until the
                            // channel list is refilled.
                            sc.setMeshChanBandwidth(position, bandwidthIndex);

                            Toast.makeText(MeshActivity.this, "带宽已更改为" + item.getTitle() + "!", Toast.LENGTH_LONG).show();
                            return false;
                        }
                    });

                }
            });


            outputLevelHigh.setText("" + info.outputLevelHigh / 4);
            outputLevelLow.setText("" + info.outputLevelLow / 4);
            // Only a value of exactly 1 shows 高; every other value shows 低.
            modHiLow.setText(info.modHiLow == 1 ? "高" : "低");
            meshId.setText("" + info.meshId);
            nodeId.setText("" + info.nodeId);
            // Range codes 0 to 3 show 50, 100, 150 or 200 (code 2 shows 150); other codes keep the
            // 50 default.
            String rangeExt_Value = "50";
            switch (info.rangeExt) {
                case 0:
                    rangeExt_Value = "50";
                    break;
                case 1:
                    rangeExt_Value = "100";
                    break;
                case 2:
                    rangeExt_Value = "150";
                    break;
                case 3:
                    rangeExt_Value = "200";
                    break;
            }
            rangeExt.setText(rangeExt_Value);
            ipForward.setText(info.ipForward == true ? "是" : "否");
            return convertView;
        }
    }

    /**
     * These fields are a display of the global config: handler case 12304 writes them, and nothing
     * in this class reads them back.
     */
    EditText unitName;//设备名称
    EditText dhcpEnable;//DHCP启用
    EditText ipAddress;//ip地址
    EditText ipMask;//子网掩码
    EditText ipGateway;//网关
    EditText curChannel;//当前通道

    boolean bFirstLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mesh);

        mesh_ip_main = (EditText) findViewById(R.id.mesh_ip_main);
        mesh_ip_backup = (EditText) findViewById(R.id.mesh_ip_backup);
        unitName = (EditText) findViewById(R.id.unitName);
        dhcpEnable = (EditText) findViewById(R.id.dhcpEnable);
        ipAddress = (EditText) findViewById(R.id.ipAddress);
        ipMask = (EditText) findViewById(R.id.ipMask);
        ipGateway = (EditText) findViewById(R.id.ipGateway);
        curChannel = (EditText) findViewById(R.id.curChannel);

        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        btn_refresh = (Button) findViewById(R.id.btn_refresh);
        btn_refresh.setOnClickListener(this);

        // The IP fields are prefilled before the query below so they show the addresses that query
        // uses.
        mesh_ip_main.setText(sc.mesh_ip_main);
        mesh_ip_backup.setText(sc.mesh_ip_backup);


        // The list starts empty and gets rows only when the channel config event refills
        // m_list_channel.
        listView = (ListView) findViewById(R.id.lv_contacts);
        adapter = new meshAdapter(this, m_list_channel);
        listView.setAdapter(adapter);
        View layout_head = getLayoutInflater().inflate(R.layout.layout_mesh_head, null);
        // The header is a fixed row above the channel rows; ListView offsets positions for it, so
        // getView still receives 0-based channel indices.
        listView.addHeaderView(layout_head);


        // Entry starts a query only when a main IP is already set: both IPs go to SetMeshIP, then
        // the refresh click path sends the requests and shows the waiting toast.
        if (!bFirstLogin) {//第一次进本页面,查询全局
            if (!TextUtils.isEmpty(sc.mesh_ip_main)) {
                //查询全局
                sc.SetMeshIP(0, sc.mesh_ip_main, sc.mesh_ip_backup, "", "meshweb");
                btn_refresh.performClick();
            }
        }
    }


    /**
     * This handler is created while the activity is constructed on the main thread, so it runs its
     * callbacks on the main looper; every view update for events goes through it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // what 1 carries an EventMsg from onMyLogicEvent; the other two branches handle the
            // delayed refresh messages this handler posts to itself.
            if (msg.what == 1) {
                EventMsg em = (EventMsg) msg.obj;
                switch (em.eventCode) {
                    case 12306: {//拉取通道完成.
                        TermSDKDef.IUAController.UAEventInfoCmd eventInfoCmd = (TermSDKDef.IUAController.UAEventInfoCmd) em.info;
                        // Only the results -3 and 0 are handled; any other iMsg is ignored without
                        // a message.
                        if (eventInfoCmd.iMsg == -3) {
                            Toast.makeText(MeshActivity.this, "程序尚未初始化,查询通道配置失败!", Toast.LENGTH_LONG).show();
                        } else if (eventInfoCmd.iMsg == 0) {
                            UAController.MeshController.DevMgr mDevMgr = (UAController.MeshController.DevMgr) eventInfoCmd.param;
                            // A success without a payload leaves the current list unchanged.
                            if (mDevMgr == null) {
                                return false;
                            }
                            // The list is refilled in place rather than replaced, because the
                            // adapter holds this same list object; assigning a new list would
                            // leave the adapter showing stale rows.
                            m_list_channel.clear();
                            for (TermSDKDef.IUAController.IMeshController.IChannelInfo item : mDevMgr.channelInfo) {
                                m_list_channel.add(item);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                    case 12304: {//设置/拉取全局配置

                        TermSDKDef.IUAController.UAEventInfoCmd eventInfoCmd = (TermSDKDef.IUAController.UAEventInfoCmd) em.info;
                        if (eventInfoCmd.iMsg == -3) {
                            Toast.makeText(MeshActivity.this, "程序尚未初始化,查询全局配置失败!", Toast.LENGTH_LONG).show();
                        } else if (eventInfoCmd.iMsg == 0) {
                            UAController.MeshController.DevMgr mDevMgr = (UAController.MeshController.DevMgr) eventInfoCmd.param;
                            // A success without a payload leaves the fields unchanged.
                            if (mDevMgr == null) {
                                return false;
                            }
                            unitName.setText(mDevMgr.unitName);
                            dhcpEnable.setText(mDevMgr.dhcpEnable == true ? "是" : "否");
                            ipAddress.setText(mDevMgr.ipAddress);
                            ipMask.setText(mDevMgr.ipMask);
                            ipGateway.setText(mDevMgr.ipGateway);
                            curChannel.setText("" + mDevMgr.curChannel);

                            // Syncing the adapter's copy and redrawing makes the checkboxes follow
                            // the device's current channel, overriding any pick made locally.
                            m_curChannel = mDevMgr.curChannel;
                            adapter.m_curChannel = m_curChannel;
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                    case 12305: {//设置完成后,延时刷新全局配置
                        // Instead of re-reading at once, posts UPDATE_GLOBAL_CONFIG 3000 ms later,
                        // whose branch calls GetMeshGlobalConfig.
                        handler.sendEmptyMessageDelayed(UPDATE_GLOBAL_CONFIG, 3000);

                    }
                    break;
                    case 12307: {//单个通道设置完成后,延时刷新该通道及全局配置

                        TermSDKDef.IUAController.UAEventInfoCmd eventInfoCmd = (TermSDKDef.IUAController.UAEventInfoCmd) em.info;
                        int channel = eventInfoCmd.iMsgEx;
                        // The channel number from iMsgEx travels in msg.obj as a boxed Integer;
                        // the UPDATE_CHANNEl_CONFIG branch unboxes it 3000 ms later and re-reads
                        // that channel plus the global config.
                        Message msg_channel = handler.obtainMessage(UPDATE_CHANNEl_CONFIG, channel);
                        handler.sendMessageDelayed(msg_channel, 3000);

                    }
                    break;
                }
            } else if (msg.what == UPDATE_GLOBAL_CONFIG) {
                sc.GetMeshGlobalConfig();
            } else if (msg.what == UPDATE_CHANNEl_CONFIG) {
                // This cast unboxes the Integer stored by the 12307 branch, which is the only
                // place this message is posted.
                int channel = (int) msg.obj;
                sc.GetMeshChannelConfig(channel);
                sc.GetMeshGlobalConfig();
            }
            return false;
        }
    });

    /**
     * These local codes differ from 1, which handleMessage treats as an event; any nType passed to
     * onMyLogicEvent that equals one of them would be handled as a refresh instead.
     */
    private final int UPDATE_GLOBAL_CONFIG = 99998;
    private final int UPDATE_CHANNEl_CONFIG = 99999;

    @Override
    public void onMyLogicEvent(int nType, int eventCode, Object info) {
        EventMsg em = new EventMsg(eventCode, info);
        Message msg = handler.obtainMessage(nType, em);
        handler.sendMessage(msg);
    }

    private boolean isIPValid(String ipAddress) {
        if (TextUtils.isEmpty(ipAddress)) {
            return false;
        }
        Pattern ip = Patterns.IP_ADDRESS;
        return ip.matcher(ipAddress).matches();
    }


    private ListView listView;

    List<TermSDKDef.IUAController.IMeshController.IChannelInfo> m_list_channel = new ArrayList<>();//频道的列表
    private meshAdapter adapter;

    @Override
    protected void onResume() {
        super.onResume();
        // Passes this activity to onSetCallbackActivity on every resume; finish passes null after
        // super.finish.
        sc.onSetCallbackActivity(this);
    }

    @Override
    public void finish() {
        super.finish();
        sc.onSetCallbackActivity(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save: {//保存
                String str_ip_main = mesh_ip_main.getText().toString().trim();
                if (!isIPValid(str_ip_main)) {
                    Toast.makeText(this, "主ip地址不合法！", Toast.LENGTH_SHORT).show();
                    return;
                }
                String str_ip_backup = mesh_ip_backup.getText().toString().trim();
                if (!str_ip_backup.isEmpty() && !isIPValid(str_ip_backup)) {
                    Toast.makeText(this, "备ip地址不合法！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The sc fields are updated before persisting, so the same values feed both the
                // stored preferences and the SetMeshIP call below.
                sc.mesh_ip_main = str_ip_main;
                sc.mesh_ip_backup = str_ip_backup;
                //保存设置信息
                //获取默认SharedPreferences(参数是上下文)
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MeshActivity.this);
                //获取编辑器
                SharedPreferences.Editor editor = sharedPreferences.edit();

                // commit writes the two keys synchronously before returning, so the values are
                // stored by the time the success toast shows.
                editor.putString("mesh_ip_main", sc.mesh_ip_main);
                editor.putString("mesh_ip_backup", sc.mesh_ip_backup);
                //写入
                editor.commit();
                Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT).show();

                //保存后,查询全局
                sc.SetMeshIP(0, sc.mesh_ip_main, sc.mesh_ip_backup, "", "meshweb");
                // Reuses the refresh path, which now passes its empty-IP check because
                // sc.mesh_ip_main was just set to a valid address.
                btn_refresh.performClick();

            }
            break;

            case R.id.btn_refresh: {//刷新查询
                // Checks only that a main IP is present, not that it is valid.
                if (TextUtils.isEmpty(sc.mesh_ip_main)) {
                    Toast.makeText(this, "请先输入正确的IP地址！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only sends the requests; the fields and the list change later in the handler's
                // 12304 and 12306 branches.
                sc.GetMeshGlobalConfig();
                sc.GetMeshChannelConfig(-1);
                Toast.makeText(this, "正在查询，请稍等...", Toast.LENGTH_SHORT).show();

            }
            break;
        }
    }
}
