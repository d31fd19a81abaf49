/*
 * Keeps one shared in-memory cache of chat conversations, each keyed by a participant or group id,
 * together with an index of every cached message by its id, and fills both from FWChatDbHelper.
 * loadAllConversations reads the store once, private chats first and then groups, turns messages
 * left in CREATE or INPROGRESS into FAIL, and indexes them all. The allConversationsLoaded flag
 * blocks further loads until clear() resets it. addMessage and saveMessage route each new message
 * to the conversation of the other party, creating that conversation through getConversation when
 * needed. The delete and clear methods act on both the store and the cache.
 */
package com.garrevex.icsterm.chat.sdk;

import com.garrevex.icsterm.chat.sdk.analytics.FWPerformanceCollector;
import com.garrevex.icsterm.chat.sdk.analytics.FWTimeTag;
import com.garrevex.icsterm.chat.sdk.callback.FWCallBack;
import com.garrevex.icsterm.chat.sdk.core.FWChatDbHelper;
import com.garrevex.icsterm.chat.sdk.util.EMLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FWConversationManager {
    private static final String TAG = FWConversationManager.class.getSimpleName();
    /**
     * Created eagerly when the class loads, and handed out by getInstance.
     */
    private static FWConversationManager instance = new FWConversationManager();
    /**
     * Index of message id to message, filled by loadAllConversations and addMessage. addMessage
     * and saveMessage check it to skip ids they have already seen.
     */
    private Hashtable<String, FWMessage> allMessages = new Hashtable<String, FWMessage>();
    /**
     * Private and group conversations share this one table, keyed by user name or group id.
     */
    private Hashtable<String, FWConversation> conversations = new Hashtable<String, FWConversation>();
    /**
     * Rebuilt only by loadAllConversations_unupload. clear() and the delete methods never touch
     * it.
     */
    public Hashtable<String, FWConversation> conversations_unupload = new Hashtable<String, FWConversation>();
    /**
     * Set after a full load and reset only by clear(), so loadAllConversations runs its body once
     * per clear.
     */
    private boolean allConversationsLoaded = false;
    /**
     * Messages read per conversation when the caller gives no count.
     */
    private static final int DEFAULT_LOAD_MESSAGE_COUNT = 20;

    FWConversationManager() {
    }

    public static FWConversationManager getInstance() {
        return instance;
    }

    void loadAllConversations() {
        loadAllConversations(DEFAULT_LOAD_MESSAGE_COUNT);
    }

    public void loadAllConversations_unupload(int bloadCount) {
        // Not synchronized. It empties the table first, so readers can see it partly filled while
        // the loop runs.
        this.conversations_unupload.clear();
        List<String> participate_unupload = FWChatDbHelper.getInstance().findAllParticipantsWithMsg();
        for (String participate : participate_unupload) {
            List<FWMessage> conversationMsgs = FWChatDbHelper.getInstance().findMessage_p2punupload(participate,
                    bloadCount);
            FWConversation chinconversation = new FWConversation(participate, conversationMsgs, false);
            conversations_unupload.put(participate, chinconversation);
            EMLog.d(TAG, ("loaded user ") + participate + (" history msg:") + conversationMsgs.size());
        }
    }

    /**
     * 加载所有会话
     */
    synchronized void loadAllConversations(int bloadCount) {
        // Later calls return at once until clear() sets the flag back to false.
        if (!allConversationsLoaded) {
            // 清除所有的会话的内存数据
            conversations.clear();
            FWTimeTag timetag = new FWTimeTag();
            timetag.start();
            EMLog.d(TAG, "start to load converstations:");

            // 获取所有同单聊过有聊天记录的FWUser
            List<String> participants = FWChatDbHelper.getInstance().findAllParticipantsWithMsg();
            for (String participant : participants) {
                // 私聊消息加载
                List<FWMessage> conversationMsgs = FWChatDbHelper.getInstance().findMessages(participant, null,
                        bloadCount);
                FWConversation conversation = new FWConversation(participant, conversationMsgs, false);
                conversations.put(participant, conversation);
                EMLog.d(TAG, ("loaded user ") + participant + (" history msg:") + conversationMsgs.size());
            }

            // 获取所有同group过有聊天记录的FWGroup
            List<String> groups = FWChatDbHelper.getInstance().findAllGroupsWithMsg();
            for (String group : groups) {
                // 群聊消息加载
                List<FWMessage> conversationMsgs = FWChatDbHelper.getInstance().findGroupMessages(group, null,
                        bloadCount);
                FWConversation conversation = new FWConversation(group, conversationMsgs, true);
                conversations.put(group, conversation);
                EMLog.d(TAG, ("loaded group ") + group + (" history msg:") + conversationMsgs.size());
            }

            // 统计总会话数量
            EMLog.d(TAG, ("total history conversations:") + conversations.size());

            // 未发送完成的FWMessage标记为失败，并将所有FWMessage加载到内存
            synchronized (conversations) {
                for (FWConversation conversation : conversations.values()) {
                    Iterator<FWMessage> messages = conversation.messages.iterator();
                    while (messages.hasNext()) {
                        FWMessage message = messages.next();
                        if (message.status == FWMessage.Status.CREATE || message.status == FWMessage.Status.INPROGRESS) {
                            message.status = FWMessage.Status.FAIL;
                        }
                        synchronized (allMessages) {
                            allMessages.put(message.msgId, message);
                        }
                    }
                }
            }

            // 记录加载所有会话的性能数据
            if (conversations != null && allMessages != null && conversations.size() > 0)
                FWPerformanceCollector.collectLoadingAllConversations(conversations.size(), allMessages.size(),
                        timetag.stop());
            // Set even when the store returned no conversations, so an empty store still counts as
            // loaded.
            allConversationsLoaded = true;
        }
    }

    /**
     * 异步方式加载
     */
    public void asyncloadAllConversations(final FWCallBack callBack, final int bloadCount) {
        // Each call starts a new thread. Because loadAllConversations is synchronized, overlapping
        // calls run one after another, and the later ones find the flag set and do nothing.
        // onSuccess runs on that background thread. If loading throws, the callback is not called.
        new Thread() {
            public void run() {
                loadAllConversations(bloadCount);
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }
        }.start();
    }

    public void asyncloadAllConversations(final FWCallBack callBack) {
        asyncloadAllConversations(callBack, DEFAULT_LOAD_MESSAGE_COUNT);
    }

    /**
     * 根据用户名获得会话
     */
    public FWConversation getConversation(String username) {
        EMLog.d(TAG, "get conversation for user:" + username);
        // 去内存获取会话FWConversation
        FWConversation conversation = conversations.get(username);
        // A conversation created here exists only in memory and is keyed by the given name, with
        // no group flag.
        if (conversation == null) {
            // 不存在则构造一个FWConversation
            conversation = new FWConversation(username);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    /**
     * The group flag is used only when a conversation is created. An existing entry is returned as
     * it is, whatever its kind.
     */
    public FWConversation getConversation(String username, boolean group) {
        EMLog.d(TAG, "get conversation for user:" + username);
        // 去内存获取会话FWConversation
        FWConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new FWConversation(username, group);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    /**
     * 删除所有同FWUser的会话信息
     */
    public boolean deleteConversation(String username) {
        EMLog.d(TAG, "remove conversation for user: " + username);
        // 清空内存会话中所有的FWMessage信息
        FWConversation conversation = conversations.get(username);
        if (conversation == null) {
            return false;
        }
        // The unread count is reset before the store rows are removed and the cached messages are
        // cleared.
        conversation.resetUnreadMsgCount();
        if (conversation.isGroup()) {
            FWChatDbHelper.getInstance().deleteGroupConversions(username);
        } else {
            FWChatDbHelper.getInstance().deleteConversions(username);
        }
        conversation.clear();
        conversations.remove(username);
        return true;
    }

    /**
     * The caller's bGroup chooses which store call runs, instead of conversation.isGroup(). Unlike
     * the one-argument form, this one leaves the unread count untouched.
     */
    public boolean deleteConversation(String username, boolean bGroup) {
        EMLog.d(TAG, "remove conversation for user: " + username);
        // 清空内存会话中所有的FWMessage信息
        FWConversation conversation = conversations.get(username);
        if (conversation == null) {
            return false;
        }

        if (bGroup) {
            FWChatDbHelper.getInstance().deleteGroupConversions(username);
        } else {
            FWChatDbHelper.getInstance().deleteConversions(username);
        }
        conversation.clear();
        conversations.remove(username);
        return true;
    }

    /**
     * 删除所有的会话
     */
    void deleteAllConversations() {
        // Each key goes through deleteConversation, which removes it from the store and from this
        // table. Holding the table's lock keeps other synchronized access out until the loop ends.
        synchronized (conversations) {
            for (Enumeration<String> deleteUser = conversations.keys(); deleteUser.hasMoreElements(); ) {
                String deleteString = deleteUser.nextElement();
                deleteConversation(deleteString);
            }
        }
    }

    /**
     * 所有的会话消息数置0
     */
    void resetAllUnreadMsgCount() {
        synchronized (conversations) {
            for (Enumeration<String> reset = conversations.keys(); reset.hasMoreElements(); ) {
                String username = reset.nextElement();
                // Never null here, because the key was just taken from the table while its lock
                // was held.
                FWConversation conversation = conversations.get(username);
                conversation.resetUnreadMsgCount();
            }
        }
    }

    /**
     * 清空会话信息, 保留FWConversation
     */
    public boolean clearConversation(String username) {
        EMLog.d(TAG, "clear conversation for user: " + username);
        // Unlike deleteConversation, this keeps the entry in the table, so getConversation later
        // returns the same, now empty, object.
        FWConversation conversation = conversations.get(username);
        if (conversation == null) {
            return false;
        }
        if (conversation.isGroup()) {
            FWChatDbHelper.getInstance().deleteGroupConversions(username);
        } else {
            FWChatDbHelper.getInstance().deleteConversions(username);
        }
        conversation.clear();
        return true;
    }

    /**
     * 清空所有的会话
     */
    public boolean clearAllConversation() {
        EMLog.d(TAG, "clear all conversation");
        // Returns false when there is nothing to clear. clearConversation removes no keys, so
        // walking entrySet while calling it does not change the table's structure.
        if (conversations != null && conversations.size() > 0) {
            Iterator<Map.Entry<String, FWConversation>> iter = conversations.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, FWConversation> entry = iter.next();
                String fromUser = (String) entry.getKey();
                clearConversation(fromUser);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获得所有的FWConversation
     */
    public Hashtable<String, FWConversation> getAllConversations() {
        // Returns the live table rather than a copy, so callers see later changes and can alter
        // the cache directly.
        return conversations;
    }

    /**
     * 根据FWMessage id获取FWMessage
     */
    public FWMessage getMessage(String msgId) {
        // Returns null for ids that were never loaded or added during this session.
        return allMessages.get(msgId);
    }

    boolean areAllConversationsLoaded() {
        return allConversationsLoaded;
    }

    /**
     * 保存FWMessage
     */
    void addMessage(FWMessage message) {
        String msgId = message.msgId;
        // A repeated msgId is ignored completely. The key is the sender for received messages and
        // the recipient otherwise. For example, a message received from alice and one sent to
        // alice both go into the "alice" conversation.
        if (!allMessages.containsKey(msgId)) {
            allMessages.put(msgId, message);
            if (message.getChatType() == FWMessage.ChatType.GroupChat) {
                String username;
                if (message.direct == FWMessage.Direct.RECEIVE) {
                    username = message.from.username;
                } else {
                    username = message.to.username;
                }
                getConversation(username, true).addMessage(message);
            } else {
                String username;
                if (message.direct == FWMessage.Direct.RECEIVE) {
                    username = message.from.username;
                } else {
                    username = message.to.username;
                }
                getConversation(username, false).addMessage(message);
            }
        }
    }

    /**
     * Same routing as addMessage(FWMessage), but passes save through to FWConversation.addMessage.
     */
    void addMessage(FWMessage message, boolean save) {
        String msgId = message.msgId;
        if (!allMessages.containsKey(msgId)) {
            allMessages.put(msgId, message);
            if (message.getChatType() == FWMessage.ChatType.GroupChat) {
                String username;
                if (message.direct == FWMessage.Direct.RECEIVE) {
                    username = message.from.username;
                } else {
                    username = message.to.username;
                }
                getConversation(username, true).addMessage(message, save);
            } else {
                String username;
                if (message.direct == FWMessage.Direct.RECEIVE) {
                    username = message.from.username;
                } else {
                    username = message.to.username;
                }
                getConversation(username, false).addMessage(message, save);
            }
        }
    }

    /**
     * 保存FWMessage到DB和内存中
     */
    public void saveMessage(FWMessage message) {
        EMLog.d(TAG, "save message:" + message.getMsgId());
        // The message goes to the store only when its id is new. The cache is updated before the
        // store call, so if the store call throws, the message stays in memory anyway. Exceptions
        // are printed and not rethrown.
        try {
            // 已经存在的msg不存DB
            if (!allMessages.containsKey(message.getMsgId())) {
                // 将有FWMessage信息的会话插入到内存中去
                addMessage(message);
                // 将FWMessage保存到数据库
                FWChatDbHelper.getInstance().saveMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveMessage(FWMessage message, boolean seq) {
        EMLog.d(TAG, "save message:" + message.getMsgId());
        // No id check here: the store save always runs, while addMessage still skips the cache for
        // ids already indexed. seq is passed on as the save flag.
        try {
            // 将有FWMessage信息的会话插入到内存中去
            addMessage(message, seq);
            // 将FWMessage保存到数据库
            FWChatDbHelper.getInstance().saveMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取所有未读的消息数
     */
    public int getUnreadMsgsCount() {
        int count = 0;
        // Sums the unread counts of all cached conversations. Conversations not yet loaded are not
        // counted, so the total is 0 before any load.
        synchronized (conversations) {
            Iterator<FWConversation> itor = conversations.values().iterator();
            while (itor.hasNext()) {
                FWConversation conversation = itor.next();
                count += conversation.getUnreadMsgCount();
            }
        }
        EMLog.d(TAG, "getunreadmsgcount return:" + count);
        return count;
    }

    public List<String> getConversationsUnread() {
        // Answered from the store, not from the cached conversations.
        return FWChatDbHelper.getInstance().getUserListUnread();
    }

    /**
     * Uses the same instance lock as loadAllConversations, so it cannot run in the middle of a
     * load. Resetting the flag lets the next load read the store again.
     */
    public synchronized void clear() {
        if (conversations != null)
            conversations.clear();
        if (allMessages != null)
            allMessages.clear();
        allConversationsLoaded = false;
    }
}
