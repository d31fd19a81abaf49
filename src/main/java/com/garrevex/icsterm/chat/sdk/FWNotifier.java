package com.garrevex.icsterm.chat.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.garrevex.icsterm.R;
import com.garrevex.icsterm.def.EventBusMessage;
import com.garrevex.icsterm.middleware.swSystemConfigure;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells the app about chat events. Screens listen on EventBus: a new message is type 3 with the
 * FWMessage as object data; read (4), delivered (5), withdraw (7) and withdraw-result (8) carry the
 * message id as text. A new message also shows a status-bar notification when the settings ask for
 * it; tapping it opens the Intent of the OnNotificationClickListener in FWChatOptions.
 */
public class FWNotifier {

	private static final String CHANNEL_ID = "fwchat_msg";
	private static FWNotifier instance;

	private final Context context;

	private FWNotifier(Context context) {
		this.context = context;
	}

	static synchronized FWNotifier getInstance(Context context) {
		if (instance == null || instance.context != context) {
			instance = new FWNotifier(context);
		}
		return instance;
	}

	void notifyChatMsg(FWMessage msg) {
		sendBroadcast(msg);
		swSystemConfigure sc = swSystemConfigure.getInstance();
		if (context == null || !sc.set_wechat_notificationEnable) {
			return;
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
		}
		String from = msg.getChatType() == FWMessage.ChatType.GroupChat && msg.sender != null ? msg.sender : msg.getFrom();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(from)
				.setContentText(summary(msg))
				.setWhen(msg.getMsgTime())
				.setAutoCancel(true);
		int defaults = 0;
		if (sc.set_wechat_noticedBySound) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (sc.set_wechat_noticedByVibrate) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		builder.setDefaults(defaults);
		OnNotificationClickListener listener = FWChatManager.getInstance().getChatOptions().getOnNotificationClickListener();
		Intent intent = listener == null ? null : listener.onNotificationClick(msg);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			builder.setContentIntent(PendingIntent.getActivity(context, msg.getMsgId().hashCode(), intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		// One notification per conversation: a newer message replaces the older one.
		nm.notify(msg.getFrom().hashCode(), builder.build());
	}

	private static String summary(FWMessage msg) {
		switch (msg.getType()) {
		case TXT:
			return ((TextMessageBody) msg.getBody()).getMessage();
		case IMAGE:
			return "[图片]";
		case VOICE:
			return "[语音]";
		case VIDEO:
			return "[视频]";
		case LOCATION:
			return "[位置]";
		default:
			return "[文件]";
		}
	}

	void sendBroadcast(FWMessage msg) {
		EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BROADCAST_NEW_MESSAGE_ARRIVE, msg));
	}

	/** from: who read it; msgId: the message read, which is marked acked in memory. */
	void sendReadAckMsgBroadcast(String from, String msgId) {
		FWMessage msg = FWChatManager.getInstance().getMessage(msgId);
		if (msg != null) {
			msg.isAcked = true;
		}
		EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BROADCAST_READ_ACK_MESSAGE_ARRIVE, msgId));
	}

	/** from: who got it; msgId: the message delivered, which is marked delivered in memory. */
	void sendDeliveryAckMsgBroadcast(String from, String msgId) {
		FWMessage msg = FWChatManager.getInstance().getMessage(msgId);
		if (msg != null) {
			msg.isDelivered = true;
		}
		EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BROADCAST_DELIVERYED_ACK_MESSAGE_ARRIVE, msgId));
	}

	void sendWithdrawMsgBroadcast(String from, String msgId) {
		EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BROADCAST_WITHDRAW, msgId));
	}

	void sendWithdrawResMsgBroadcast(String from, String msgId) {
		EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BROADCAST_WITHDRAW_RES, msgId));
	}

	/** An Android broadcast with the action FWChatManager.getIncomingVoiceCallBroadcastAction(). */
	void sendIncomingVoiceCallBroadcast(String from, String to) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(FWChatManager.getInstance().getIncomingVoiceCallBroadcastAction());
		intent.putExtra("from", from);
		intent.putExtra("to", to);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
