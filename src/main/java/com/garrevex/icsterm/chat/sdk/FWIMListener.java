package com.garrevex.icsterm.chat.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garrevex.icsterm.chat.sdk.callback.FWCallBack;
import com.garrevex.icsterm.chat.sdk.core.FWChatDbHelper;
import com.garrevex.icsterm.chat.sdk.util.EMLog;

import java.io.File;

import ics.termsdk.TermSDKDef;
import ics.termsdk.TermSDKDef.IIMController.IMEventCode;
import ics.termsdk.TermSDKDef.IIMController.IMEventInfo;
import ics.termsdk.TermSDKDef.IIMController.IMFileType;
import ics.termsdk.TermSDKDef.IIMController.IMLocationInfo;
import ics.termsdk.TermSDKDef.IIMController.IMMsgTranType;

/**
 * Where the terminal SDK's IM meets the chat: swSystemConfigure hands it the login and every IM
 * event. Arrivals become FWMessages that ChatListener stores, files in their conversation and
 * notifies; send results, delivery and read receipts update the stored messages.
 */
public class FWIMListener {

	private static final String TAG = "FWIMListener";
	private static ChatListener listener;

	/**
	 * Opens the chat of selfId (its DB and stored conversations), then fetches on a background
	 * thread the messages that waited on the server, and announces them at once.
	 */
	public static synchronized void onLogin(Context context, String selfId, final TermSDKDef.IIMController im) {
		FWChat.getInstance().init(context, selfId);
		listener = new ChatListener(FWChatManager.getInstance());
		final ChatListener l = listener;
		final Thread load = FWChatManager.getInstance().loadDataThread;
		new Thread("fwchat-offline") {
			@Override
			public void run() {
				// FWChat.init reloads the stored conversations on its own thread; offline messages
				// are added after that, so the reload does not drop them.
				try {
					if (load != null) load.join();
				} catch (InterruptedException e) {
					return;
				}
				if (im != null && im.getOfflineMsg() > 0) {
					l.sendOfflineMsgBroadcast();
				}
			}
		}.start();
	}

	public static void onIMEvent(int iEvent, TermSDKDef.EventInfo info) {
		ChatListener l = listener;
		if (l == null || info == null) {
			return;
		}
		try {
			switch (iEvent) {
			case IMEventCode.MSG_SEND_SUCCESS:
			case IMEventCode.MSG_SEND_FAIL:
				sendResult((IMEventInfo) info, iEvent == IMEventCode.MSG_SEND_SUCCESS);
				break;
			case IMEventCode.MSG_TEXT_ARRIVE: {
				IMEventInfo e = (IMEventInfo) info;
				FWMessage msg = arrival(FWMessage.Type.TXT, e.msgID, e.msgFrom, e.msgType, e.msgDest, e.sendTime);
				msg.body = new TextMessageBody(e.msg);
				msg.offline = e.isOffLineMsg;
				l.processEMMessage(msg);
				break;
			}
			case IMEventCode.MSG_FILE_ARRIVE:
				l.processEMMessage(fileArrival((IMEventInfo) info));
				break;
			case IMEventCode.MSG_RECIVE_LOCATION: {
				IMLocationInfo e = (IMLocationInfo) info;
				FWMessage msg = arrival(FWMessage.Type.LOCATION, e.msgID, e.msgFrom, e.msgType, null, e.sendTime);
				LocationMessageBody body = new LocationMessageBody();
				body.address = e.addr;
				body.latitude = e.latitude;
				body.longitude = e.longitude;
				body.altitude = e.elevation;
				msg.body = body;
				l.processEMMessage(msg);
				break;
			}
			case IMEventCode.MSG_REMOTE_STATUS:
				remoteStatus((IMEventInfo) info);
				break;
			default:
				break;
			}
		} catch (RuntimeException e) {
			EMLog.e(TAG, "IM event " + iEvent + ": " + e);
		}
	}

	/**
	 * A received message: from is the peer, or for a group the group (msgDest) with the member as
	 * sender; to is self.
	 */
	private static FWMessage arrival(FWMessage.Type type, long msgID, String msgFrom, int msgType, String msgDest, long sendTime) {
		FWMessage msg = new FWMessage(type);
		msg.direct = FWMessage.Direct.RECEIVE;
		msg.msgId = Long.toString(msgID);
		msg.setMsgTime(sendTime > 0 ? sendTime : System.currentTimeMillis());
		String peer = msgFrom;
		if (msgType == IMMsgTranType.IMGroup && msgDest != null) {
			msg.setChatType(FWMessage.ChatType.GroupChat);
			peer = msgDest;
		}
		msg.from = new FWContact(peer, peer);
		msg.sender = msgFrom;
		msg.to = FWSessionManager.getInstance().currentUser;
		if (msgType == IMMsgTranType.NonCentral_P2P) {
			msg.send_mode = 1;
		}
		return msg;
	}

	/** The file is fetched by ReceiveMessageThread; remoteUrl keeps the exinfo to fetch it again. */
	private static FWMessage fileArrival(IMEventInfo e) {
		FileMessageBody body;
		FWMessage.Type type;
		if (e.fileType == IMFileType.IMAGE) {
			type = FWMessage.Type.IMAGE;
			body = new ImageMessageBody();
		} else if (e.fileType == IMFileType.AUDIO) {
			type = FWMessage.Type.VOICE;
			VoiceMessageBody voice = new VoiceMessageBody();
			voice.length = e.duration;
			body = voice;
		} else if (e.fileType == IMFileType.VIDEO) {
			type = FWMessage.Type.VIDEO;
			VideoMessageBody video = new VideoMessageBody();
			video.length = e.duration;
			body = video;
		} else {
			type = FWMessage.Type.FILE;
			body = new FileMessageBody();
		}
		body.fileName = e.msg == null ? null : new File(e.msg).getName();
		body.remoteUrl = e.exInfo;
		FWMessage msg = arrival(type, e.msgID, e.msgFrom, e.msgType, e.msgDest, e.sendTime);
		msg.body = body;
		msg.offline = e.isOffLineMsg;
		return msg;
	}

	/**
	 * The result of a text or location send comes while the send call is still running, before
	 * FWChatManager has stored the message, so it is applied on the main thread afterwards.
	 */
	private static void sendResult(final IMEventInfo e, final boolean ok) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				FWMessage msg = FWChatManager.getInstance().getMessage(Long.toString(e.msgID));
				if (msg != null && msg.direct == FWMessage.Direct.SEND) {
					msg.status = ok ? FWMessage.Status.SUCCESS : FWMessage.Status.FAIL;
					FWChatManager.getInstance().updateMsgState(msg);
				}
				if (e.param instanceof FWCallBack) {
					if (ok) {
						((FWCallBack) e.param).onSuccess();
					} else {
						((FWCallBack) e.param).onError(e.iMsg, "send failed");
					}
				}
			}
		});
	}

	/** iMsg is the reply kind: 10 delivered, 11 read, 20 withdrawn by the sender, 21 withdraw done. */
	private static void remoteStatus(IMEventInfo e) {
		String id = Long.toString(e.msgID);
		FWChatManager cm = FWChatManager.getInstance();
		switch (e.iMsg) {
		case 10:
			FWChatDbHelper.getInstance().updateMessageDelivered(id, true);
			cm.notifyDeliveryAckMessage(e.msgFrom, id);
			break;
		case 11:
			FWChatDbHelper.getInstance().updateMessageAck(id, true);
			cm.notifiyReadAckMessage(e.msgFrom, id);
			break;
		case 20:
			cm.notifyWithdrawMessage(e.msgFrom, id);
			break;
		case 21:
			cm.notifyWithdrawResMessage(e.msgFrom, id);
			break;
		default:
			break;
		}
	}
}
