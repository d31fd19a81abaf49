package com.garrevex.icsterm.chat.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One chat message. For a group message the group id is the conversation key: it is in from
 * (received) or to (sent), and sender names the member who wrote it. msgId is a decimal
 * millisecond timestamp (FWMessageUtils). Serializable so that it can travel in an Intent.
 */
public class FWMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	/**
	 * Stored as ordinals; SUCCESS is 0, which FWChatDbHelper.findMessage_p2punupload selects as
	 * "sent peer to peer, not yet uploaded".
	 */
	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	public String msgId;
	public Type type;
	public Direct direct;
	public Status status = Status.CREATE;
	public MessageBody body;
	public FWContact from;
	public FWContact to;
	/** The member who wrote a group message; the sender's id for a single chat. */
	public String sender;
	public int progress = 0;
	/** 1 = sent or received in peer-to-peer mode. */
	public int send_mode = 0;
	public int upload_state = 0;
	public boolean isAcked = false;
	public boolean isDelivered = false;
	/** Came from the server's offline store. */
	public boolean offline = false;

	private long msgTime;
	private ChatType chatType = ChatType.Chat;
	private boolean listened = false;
	private boolean unread = true;
	Map<String, Object> attributes = new HashMap<String, Object>();

	public FWMessage(Type type) {
		this.type = type;
		this.direct = Direct.SEND;
		this.msgTime = System.currentTimeMillis();
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getFrom() {
		return from == null ? null : from.username;
	}

	public String getTo() {
		return to == null ? null : to.username;
	}

	public MessageBody getBody() {
		return body;
	}

	public Type getType() {
		return type;
	}

	public void setAttribute(String name, boolean value) {
		attributes.put(name, value);
	}

	public boolean isListened() {
		return listened;
	}

	public void setListened(boolean listened) {
		this.listened = listened;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	@Override
	public String toString() {
		return "msg{from:" + getFrom() + ", to:" + getTo() + ", id:" + msgId + ", type:" + type + ", direct:"
				+ direct + ", status:" + status + ", body:" + body + "}";
	}
}
