/*
 * Transparent-style popup that offers the actions for one chat message and reports the chosen
 * action to the caller as a result code. Its layout is picked by the message type passed in. Any
 * action returns the "position" extra it received and closes the popup.
 */
package com.garrevex.icsterm.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.garrevex.icsterm.R;
import com.garrevex.icsterm.chat.sdk.FWChatManager;
import com.garrevex.icsterm.chat.sdk.FWConversation;
import com.garrevex.icsterm.chat.sdk.FWMessage;

public class ContextMenu extends BaseActivity {
	private int position;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The status bar is hidden before super.onCreate.
		hideStatusBar();
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		int txt=FWMessage.Type.TXT.ordinal();
		int myType=intent.getIntExtra("type",-1);
		// The "type" extra is matched against message type ordinals. If no type matches, no layout
		// is set and findViewById returns null, which the null checks below allow for.
		if(myType==FWMessage.Type.TXT.ordinal()){//文本
			setContentView(R.layout.context_menu_for_text);
		}else if(myType==FWMessage.Type.LOCATION.ordinal()){//地址
			setContentView(R.layout.context_menu_for_location);
		}else if(myType==FWMessage.Type.IMAGE.ordinal()){//图片
			setContentView(R.layout.context_menu_for_image);
		}else if(myType==FWMessage.Type.VOICE.ordinal()){//语音
			setContentView(R.layout.context_menu_for_voice);
		}else if(myType==FWMessage.Type.VIDEO.ordinal()){//视频
			setContentView(R.layout.context_menu_for_video);
		}else if(myType==FWMessage.Type.FILE.ordinal()){//文件
			setContentView(R.layout.context_menu_for_file);
		}
		View v_recall = findViewById(R.id.tv_withdraw);
		if(v_recall != null)
			v_recall.setVisibility(View.GONE);
		String msgid = getIntent().getStringExtra("msgid");
		String dst = getIntent().getStringExtra("dst");
		FWConversation conversation = FWChatManager.getInstance().getConversation(dst);
		if (conversation != null) {
			FWMessage message = conversation.getMessage(msgid);
			if (message != null) {
				// Recall is offered only for messages this side sent successfully. The msgid is
				// read as a millisecond send time, and the message must be under 120000 ms old, so
				// a message sent 90 s ago can be recalled and one sent 150 s ago cannot.
				if (message.direct == FWMessage.Direct.SEND && message.status == FWMessage.Status.SUCCESS) {
					if(v_recall != null){
						// 发送成功两分钟内的消息可撤回
						long send_time = Long.valueOf(msgid);
						if (System.currentTimeMillis() - send_time < 60000 * 2) {
							v_recall.setVisibility(View.VISIBLE);
						}
					}
				} else if (message.direct == FWMessage.Direct.RECEIVE) {
				}
			}
		}

		// Echoed back unchanged in every result; -1 when the caller passed none.
		position = getIntent().getIntExtra("position", -1);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	
	public void copy(View view){
		// Result codes identify the action: copy RESULT_FIRST_USER, delete 2, forward 3, open 4,
		// download 5, cloud 6, recall 8, re-download 9.
		setResult(RESULT_FIRST_USER, new Intent().putExtra("position", position));
		finish();
	}
	public void re_download(View view){
		setResult(9, new Intent().putExtra("position", position));
		finish();
	}
	public void delete(View view){
		setResult(2, new Intent().putExtra("position", position));
		finish();
	}
	public void forward(View view){
		setResult(3, new Intent().putExtra("position", position));
		finish();
	}

	public void open(View v) {//打开
		setResult(4, new Intent().putExtra("position", position));
		finish();
	}
	public void download(View v) {//下载
		setResult(5, new Intent().putExtra("position", position));
		finish();
	}
	public void toCloud(View v) {//云空间
		setResult(6, new Intent().putExtra("position", position));
		finish();
	}

	public void withdraw(View v) {//撤回
		setResult(8, new Intent().putExtra("position", position));
		finish();
	}
}
