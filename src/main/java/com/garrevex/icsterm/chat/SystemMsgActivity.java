package com.garrevex.icsterm.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevex.icsterm.R;
import com.garrevex.icsterm.SwMyCallbackActivity;
import com.garrevex.icsterm.def.InterfaceDef;
import com.garrevex.icsterm.singleton.SystemMsgController;
import com.garrevex.icsterm.tools.adapters.SystemPushMessageAdapter;

/**
 * 系统消息: the system push messages of the logged-in user (SystemMsgController), newest last; a
 * row swiped open shows its delete button.
 */
public class SystemMsgActivity extends SwMyCallbackActivity {
    private SystemPushMessageAdapter adapter;
    private TextView txt_nodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        ((TextView) findViewById(R.id.txt_title)).setText("系统消息");
        View back = findViewById(R.id.img_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(v -> finish());
        txt_nodata = findViewById(R.id.txt_nochat);
        txt_nodata.setText("暂时没有系统消息");
        final SystemMsgController controller = SystemMsgController.getInstance();
        adapter = new SystemPushMessageAdapter(this, R.layout.item_system_push_msg, controller.list_system_msg);
        adapter.listener = new InterfaceDef.OnInnerItemClickListener() {
            @Override
            public void OnClicked(int position, View clicked, View v) {
                controller.deleteItem(position);
                update();
            }
        };
        ((ListView) findViewById(R.id.listview)).setAdapter(adapter);
        update();
    }

    private void update() {
        adapter.notifyDataSetChanged();
        txt_nodata.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMyLogicEvent(int nType, int eventCode, Object info) {
    }
}
