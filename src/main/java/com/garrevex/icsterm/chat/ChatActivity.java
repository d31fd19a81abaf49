package com.garrevex.icsterm.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garrevex.icsterm.R;
import com.garrevex.icsterm.chat.sdk.FWChatManager;
import com.garrevex.icsterm.chat.sdk.FWContact;
import com.garrevex.icsterm.chat.sdk.FWConversation;
import com.garrevex.icsterm.chat.sdk.FWMessage;
import com.garrevex.icsterm.chat.sdk.TextMessageBody;
import com.garrevex.icsterm.def.EventBusMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen: extras TYPE 1 with User_ID (one-to-one) or TYPE 2 with GROUP_ID (group), and NAME.
 * Lists the conversation's messages, sends text, and shows messages as they arrive.
 */
public class ChatActivity extends AppCompatActivity {
    private String chatId;
    private boolean isGroup;
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        isGroup = getIntent().getIntExtra("TYPE", 1) == 2;
        chatId = getIntent().getStringExtra(isGroup ? "GROUP_ID" : "User_ID");
        String name = getIntent().getStringExtra("NAME");
        ((TextView) findViewById(R.id.chat_title)).setText(TextUtils.isEmpty(name) ? chatId : name);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        ((ListView) findViewById(R.id.chat_list)).setAdapter(adapter);
        EditText input = findViewById(R.id.chat_input);
        findViewById(R.id.chat_send).setOnClickListener(v -> {
            String text = input.getText().toString();
            if (text.trim().isEmpty())
                return;
            FWMessage msg = new FWMessage(FWMessage.Type.TXT);
            msg.setChatType(isGroup ? FWMessage.ChatType.GroupChat : FWMessage.ChatType.Chat);
            msg.to = new FWContact(chatId, chatId);
            msg.body = new TextMessageBody(text);
            FWChatManager.getInstance().sendMessage(msg, null);
            input.setText("");
            refresh();
        });
        refresh();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage event) {
        if (event.getType() == EventBusMessage.EVENT_BROADCAST_NEW_MESSAGE_ARRIVE
                || event.getType() == EventBusMessage.EVENT_BROADCAST_UPDATE_MSG)
            refresh();
    }

    private void refresh() {
        rows.clear();
        FWConversation conversation = FWChatManager.getInstance().getConversation(chatId, isGroup);
        if (conversation != null) {
            conversation.resetUnreadMsgCount();
            for (FWMessage m : conversation.getAllMessages()) {
                String text = m.getBody() instanceof TextMessageBody ? ((TextMessageBody) m.getBody()).getMessage() : String.valueOf(m.getBody());
                rows.add((m.direct == FWMessage.Direct.SEND ? "我" : m.sender) + ": " + text);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
