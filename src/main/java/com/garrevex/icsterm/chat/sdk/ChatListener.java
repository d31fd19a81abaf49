/*
 * Turns incoming packets into stored chat messages: processPacket keeps only Message packets,
 * processMessage acknowledges delivery, drops empty or repeated bodies and builds a received text
 * FWMessage for chat-type packets, and processEMMessage saves and dispatches it. Command messages
 * are broadcast at once, or queued on the chat manager until the app is initialised. Offline
 * messages are not notified one by one; their senders are collected, and sendOfflineMsgBroadcast
 * later sends one broadcast once no offline message has arrived for OFFLINE_INTERVAL. Duplicate
 * detection keeps the last sender, body and time plus a bounded queue of recent packet ids, which
 * clearRecentMsgIdQueue empties.
 */
package com.garrevex.icsterm.chat.sdk;

import android.content.Context;
import android.content.Intent;

import com.garrevex.icsterm.chat.sdk.core.FWChatDbHelper;
import com.garrevex.icsterm.chat.sdk.util.EMLog;
import com.garrevex.icsterm.chat.sdk.util.PathUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 处理消息的监听类
 *
 */
public class ChatListener implements PacketListener{

	private final static String TAG = "chat";
	
	/**
	 * Sender, body and arrival time of the previous packet, compared by isDuplicateMsg to catch a
	 * resend within one second.
	 */
	protected String previousFrom = "";
	protected String previousBody = "";
	protected long previousTime = System.currentTimeMillis();
	
	/**
	 * Capacity of recentMsgIdQueue; once it is full the oldest id is polled before a new one is
	 * added.
	 */
	protected static final int RECENT_QUEUE_SIZE = 20;
	protected FWChatManager chatManager = null;
	protected ExecutorService recvThreadPool = null;
	protected ArrayBlockingQueue<String> recentMsgIdQueue;
	
	/**
	 * Arrival time of the latest batched offline message; the notify thread waits until this is
	 * OFFLINE_INTERVAL milliseconds old.
	 */
	private long lastOfflineMsgTime = 0;
	private final static long OFFLINE_INTERVAL = 5000;
	/**
	 * Set when the offline notify thread finishes; while false, offline messages are batched
	 * instead of being notified.
	 */
	private boolean offlineMsgProcessed = false;
	/**
	 * Sender ids of batched offline one-to-one and group messages, synchronized because the notify
	 * thread reads and clears them while messages are still being added.
	 */
	Set<String> offlineMsgUserSenders;
	Set<String> offlineMsgGrpSenders;
	/**
	 * Most recent batched offline message; null means nothing is pending and makes the notify
	 * thread stop.
	 */
	private FWMessage lastOfflineMsg = null;
	
	public ChatListener(FWChatManager chatManager0){
		this.chatManager = chatManager0;
		recvThreadPool = Executors.newCachedThreadPool();
		//记录最近处理的消息id，避免重复处理已经收到的消息
		recentMsgIdQueue = new ArrayBlockingQueue<String>(RECENT_QUEUE_SIZE);
		offlineMsgUserSenders = Collections.synchronizedSet(new HashSet<String>());
		offlineMsgGrpSenders = Collections.synchronizedSet(new HashSet<String>());
		lastOfflineMsg = null;
	}
	
	/**
	 * Marks the stored message with this packet id as delivered; packets with a null or empty id
	 * are skipped.
	 */
	protected static void ackMessage(Message xmppMsg) {
		String id = xmppMsg.getPacketID();
		if (id != null && !id.equals("")) {
			FWChatDbHelper.getInstance().updateMessageDelivered(id, true);
		}
	}

	/**
	 * 判断收到的xmpp消息是否已经收到过,阈为1000毫秒，即from和body的同样的消息，
	 * 若收到超过1000毫秒，就当作新的消息处理
	 */
	protected boolean isDuplicateMsg(Message msg) {
		// The sender/body/time result is returned only when the packet has no id; otherwise the
		// answer comes from the scan of recent ids.
		boolean ret = false;
		if (msg.getFrom().equals(previousFrom) && msg.getBody().equals(previousBody)
				&& System.currentTimeMillis() - previousTime < 1000) {
			EMLog.d(TAG, "ignore duplicate msg with same from and body:" + previousFrom);
			ret =  true;
		}
		// The previous-message fields are updated even for a repeat, so the one-second window
		// restarts on each resend.
		previousFrom = msg.getFrom();
		previousBody = msg.getBody();
		previousTime = System.currentTimeMillis();
		//判断消息是否与最近的（固定数量）消息的id是否重复
		String msgid = msg.getPacketID();
		if (msgid == null) {
			return ret;
		}
		// Linear scan of at most RECENT_QUEUE_SIZE ids.
		Iterator<String> it = recentMsgIdQueue.iterator();
		while (it.hasNext()) {
			String msgId = it.next();
			if (msgid.equals(msgId)){
				EMLog.d(TAG, "ignore duplicate msg:"+msg);
				return true;
			}
		}
		// Frees a slot first, because add on a full ArrayBlockingQueue throws instead of waiting.
		if (recentMsgIdQueue.size() == RECENT_QUEUE_SIZE) {
			//将头元素弹出，放入当前元素
			try {
				recentMsgIdQueue.poll();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Example: with 20 ids stored, the 21st packet pushes out the first, so a later resend of
		// that first id is no longer caught here.
		recentMsgIdQueue.add(msg.getPacketID());
		return false;
	}
	
	/**
	 * The acknowledgement runs first, so even empty or repeated packets are marked delivered;
	 * returns true for packets it consumes and false for non-chat types.
	 */
	public boolean processMessage(Message xmppMsg) {
		//发送消息的回执和判断消息是否是已经收到过的消息
		ackMessage(xmppMsg);
		if(xmppMsg.getBody() == null || xmppMsg.getBody().equals("")) {
			return true;
		}
		if (isDuplicateMsg(xmppMsg)) {
			EMLog.d(TAG, "ignore duplicate msg");
			return true;
		}
		
		// The bare address drops the resource part of the sender JID, so each device of one
		// contact maps to the same id.
		String localJid = StringUtils.parseBareAddress(xmppMsg.getFrom());
		EMLog.d(TAG, "chat listener receive msg from:"+localJid+" body:"+xmppMsg.getBody());
		//单聊消息
		if (xmppMsg.getType() != Message.Type.chat) {
			return false;
		}
		FWMessage emMsg = new FWMessage(FWMessage.Type.TXT);
		emMsg.direct = FWMessage.Direct.RECEIVE;
		emMsg.from = new FWContact(localJid, localJid);
		emMsg.sender = localJid;
		emMsg.msgId = xmppMsg.getPacketID();
		emMsg.body = new TextMessageBody(xmppMsg.getBody());
		// An "encrypt" extension in the jabber:client namespace flags the message as encrypted for
		// later handling.
		if (xmppMsg.getExtension("encrypt", "jabber:client") != null) {
			emMsg.setAttribute("isencrypted", true);
		}
		return processEMMessage(emMsg);
	}
	
	//获取MessageBody MessageType 后，再进行emmesage的信息处理
	public boolean processEMMessage(FWMessage msg){
		if (msg == null) {
			return false;
		}
		// Messages without an id get a timestamp string, so the database and the id checks have a
		// key.
		if (msg.getMsgId() == null) {
			msg.msgId=DateUtils.getTimestampStr();
		}
		
		// Command messages are never saved or notified here; until the app is initialised they
		// wait in offlineCmdMessagesList.
		if(msg.type == FWMessage.Type.CMD){
			if (FWChat.getInstance().appInited) {
				sendCmdMsgBroadcast(msg);
			}
			else {
				FWChatManager.getInstance().offlineCmdMessagesList.add(msg);
			}
			return true;
		} else if ((msg.body instanceof FileMessageBody
					&& msg.getType() == FWMessage.Type.FILE) ||
					 (msg.body instanceof VideoMessageBody
							&& msg.getType() == FWMessage.Type.VIDEO) ||
					(msg.body instanceof ImageMessageBody
							&& msg.getType() == FWMessage.Type.IMAGE) ||
					(msg.body instanceof VoiceMessageBody
							&& msg.getType() == FWMessage.Type.VOICE)
					) {
			// Only media whose body class matches its type reaches setLocalUrl, which casts the
			// body to FileMessageBody.
			setLocalUrl(msg);
			ReceiveMessageThread receiveMessageThread = new ReceiveMessageThread(msg);
			receiveMessageThread.run();
		}

		FWChatDbHelper.getInstance().saveMessage(msg);
		chatManager.addMessage(msg);
		// Offline messages that arrive before the batch has been broadcast are only recorded; each
		// one moves lastOfflineMsgTime forward, delaying the single broadcast.
		if (msg.offline && !offlineMsgProcessed) {
			//离线消息，不用每一条都发消息给UI，统一处理
			lastOfflineMsgTime = System.currentTimeMillis();
			lastOfflineMsg = msg;
			EMLog.d(TAG, " offline msg, do not send notify for msg:"+msg.msgId);
			// Group messages are collected by getFrom as the group id, all others by sender.
			if(msg.getChatType() == FWMessage.ChatType.GroupChat){
				String grpId = msg.getFrom();
				EMLog.d("notify", "offline group msg");
				if(!offlineMsgGrpSenders.contains(grpId)){
					offlineMsgGrpSenders.add(grpId);
				}
			}else{
				String localJid = msg.getFrom();
				if(!offlineMsgUserSenders.contains(localJid)){
					offlineMsgUserSenders.add(localJid);
				}
			}
		} else {
			chatManager.notifyMessage(msg);
		}
		return true;
	}

	/**
	 * Sends an ordered broadcast on the command action, carrying the message id under "msgid" and
	 * the message under "message".
	 */
	void sendCmdMsgBroadcast(FWMessage msg){
		Context appContext = FWChatConfig.getInstance().getApplicationContext();
		Intent intent = new Intent(FWChatManager.getInstance().getCmdMessageBroadcastAction());
		intent.putExtra("msgid", msg.getMsgId());
		intent.putExtra("message", msg);
		EMLog.d(TAG, "received cmd message: "+msg.getMsgId());
		appContext.sendOrderedBroadcast(intent, null);
	}

	/**
	 * Both the broadcast path and the nothing-pending path leave offlineMsgProcessed true, so
	 * later offline messages are notified one by one until resetOfflineFlags. Example: if the last
	 * offline message arrived 2000 ms ago, the thread waits 3000 ms and checks again.
	 */
	void sendOfflineMsgBroadcast() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				EMLog.d(TAG, "start offline notify thread...");
				while (true) {
	                if (lastOfflineMsg == null) {
	                	EMLog.d(TAG, "no offline msg, send offline broadcast do nothing");
	                	EMLog.d("notify", "no offline msg, send offline broadcast do nothing");
	                	break;
	                }
	                //判断是否超过interval长度没收到消息，超过了则发送广播
	                long duration = System.currentTimeMillis() - lastOfflineMsgTime;
	                if (duration >= OFFLINE_INTERVAL) {
	                	sendBroadcast();
	        			offlineMsgProcessed = true;
	                	return;
	                }
	                try {
						// wait needs the monitor of the object it waits on, here the thread
						// itself, and serves as a timed pause.
						synchronized (Thread.currentThread()) {
							Thread.currentThread().wait(OFFLINE_INTERVAL - duration);
						}
					} catch (Throwable e) {
						e.printStackTrace();
						return;
					}
				}
				offlineMsgProcessed = true;
			}
			
			// Puts the sender arrays under "fromuser" and "fromgroup", sends an ordered broadcast,
			// passes the last offline message to the chat manager, then clears the pending state
			// even when sending fails or no context exists.
			private void sendBroadcast() {
				Intent intent = new Intent(FWChatManager.getInstance().getOfflineMessageBroadcastAction());
				//发送者
				String[] senders = offlineMsgUserSenders.toArray(new String[0]);
				intent.putExtra("fromuser", senders);
				EMLog.d(TAG, "send offline message broadcast for users:" + senders.length);
				senders = offlineMsgGrpSenders.toArray(new String[0]);
				intent.putExtra("fromgroup", senders);
				EMLog.d(TAG, "send offline message broadcast for groups:" + senders.length);
				try {
					Context appContext = FWChat.getInstance().getAppContext();
					if (appContext != null) {
					    appContext.sendOrderedBroadcast(intent, null);
						chatManager.broadcastMessage(lastOfflineMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				lastOfflineMsg = null;
				lastOfflineMsgTime = 0;
				offlineMsgUserSenders.clear();
				offlineMsgGrpSenders.clear();
			}
		};
		thread.start();
	}
	
	/**
	 * Builds the path from the base name of fileName under the folder for the message type. Voice
	 * files get ".amr" appended when the chat options ask for extensions. Example: fileName
	 * "a/b/c.jpg" on an IMAGE message gives imagePath + "/c.jpg".
	 */
	protected void setLocalUrl(FWMessage emMsg){
		FileMessageBody fileBody = (FileMessageBody) emMsg.body;
		String fileName = fileBody.fileName;
		if (fileName != null) {
			fileName = new File(fileName).getName();
		}
		if (emMsg.type == FWMessage.Type.IMAGE) {
			fileBody.localUrl = PathUtil.getInstance().getImagePath() + "/"
					+ fileName;
		} else if (emMsg.type == FWMessage.Type.VOICE) {
			if (!FWChatManager.getInstance().getChatOptions().getAudioFileWithExt()) {
				fileBody.localUrl = PathUtil.getInstance().getVoicePath() + "/"
						+ fileName;
			} else {
				fileBody.localUrl = PathUtil.getInstance().getVoicePath() + "/"
						+ fileName + ".amr";
			}
		} else if (emMsg.type == FWMessage.Type.VIDEO) {
			fileBody.localUrl = PathUtil.getInstance().getVideoPath() + "/"
					+ fileName;
		} else if (emMsg.type == FWMessage.Type.FILE) {
			fileBody.localUrl = PathUtil.getInstance().getFilePath() + "/"
					+ fileName;
		} else {
			fileBody.localUrl = PathUtil.getInstance().getVideoPath() + "/"
					+ fileName;
		}
	}
	
	@Override
	public synchronized void processPacket(Packet packet) {
		if (!(packet instanceof Message)) {
			EMLog.d(TAG, "packet is not message, skip");
			return;
		}
		Message xmppMsg = (Message) packet;
		processMessage(xmppMsg);
	}

	//清除收到的所有消息id
	void clearRecentMsgIdQueue() {
		recentMsgIdQueue.clear();
	}

    /**
     * Turns batching of offline messages back on for the next round and drops any pending one; the
     * sender sets are left as they are.
     */
    void resetOfflineFlags() {
    	offlineMsgProcessed = false;
    	lastOfflineMsg = null;
    	lastOfflineMsgTime = 0;
    }
}
