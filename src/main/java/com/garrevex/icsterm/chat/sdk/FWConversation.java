package com.garrevex.icsterm.chat.sdk;

import com.garrevex.icsterm.chat.sdk.core.FWChatDbHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The messages exchanged with one terminal or in one group, oldest first, and how many received
 * ones are unread. The unread count is kept in the DB's unreadcount table under the conversation id.
 */
public class FWConversation {

	private final String username;
	private final boolean isGroup;
	final List<FWMessage> messages;
	private int unreadMsgCount;

	public FWConversation(String username) {
		this(username, FWGroupManager.getInstance().getGroup(username) != null);
	}

	public FWConversation(String username, boolean isGroup) {
		this(username, new ArrayList<FWMessage>(), isGroup);
	}

	public FWConversation(String username, List<FWMessage> messages, boolean isGroup) {
		this.username = username;
		this.isGroup = isGroup;
		this.messages = Collections.synchronizedList(new ArrayList<FWMessage>(messages));
		this.unreadMsgCount = FWChatDbHelper.getInstance().findUnreadMsgCount(username);
	}

	public void addMessage(FWMessage msg) {
		addMessage(msg, true);
	}

	/**
	 * @param countUnread a received message that is still unread raises the unread count
	 */
	public void addMessage(FWMessage msg, boolean countUnread) {
		messages.add(msg);
		if (countUnread && msg.direct == FWMessage.Direct.RECEIVE && msg.isUnread()) {
			synchronized (this) {
				unreadMsgCount++;
				FWChatDbHelper.getInstance().saveUnreadMsgCount(username, unreadMsgCount);
			}
		}
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	/** Marks every message read and drops the stored count. */
	public synchronized void resetUnreadMsgCount() {
		unreadMsgCount = 0;
		synchronized (messages) {
			for (FWMessage m : messages) {
				m.setUnread(false);
			}
		}
		FWChatDbHelper.getInstance().deleteUnreadMsgCountRecord(username);
	}

	public boolean isGroup() {
		return isGroup;
	}

	/** Empties the conversation in memory and its unread count; the caller deletes the DB rows. */
	public void clear() {
		messages.clear();
		resetUnreadMsgCount();
	}

	public List<FWMessage> getAllMessages() {
		return messages;
	}

	/** The newest message, or null for an empty conversation. */
	public FWMessage getLastMessage() {
		synchronized (messages) {
			return messages.isEmpty() ? null : messages.get(messages.size() - 1);
		}
	}

	public String getUserName() {
		return username;
	}

	public FWMessage getMessage(String msgId) {
		synchronized (messages) {
			for (FWMessage m : messages) {
				if (m.msgId != null && m.msgId.equals(msgId)) {
					return m;
				}
			}
		}
		return null;
	}
}
