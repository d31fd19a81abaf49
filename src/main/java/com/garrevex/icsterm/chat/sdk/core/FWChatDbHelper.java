package com.garrevex.icsterm.chat.sdk.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garrevex.icsterm.chat.sdk.FWChat;
import com.garrevex.icsterm.chat.sdk.FWChatManager;
import com.garrevex.icsterm.chat.sdk.FWContact;
import com.garrevex.icsterm.chat.sdk.FWGroup;
import com.garrevex.icsterm.chat.sdk.FWMessage;
import com.garrevex.icsterm.chat.sdk.FWMessage.ChatType;
import com.garrevex.icsterm.chat.sdk.FWMessage.Direct;
import com.garrevex.icsterm.chat.sdk.FWMessage.Status;
import com.garrevex.icsterm.chat.sdk.MessageEncoder;
import com.garrevex.icsterm.chat.sdk.util.EMLog;
import com.garrevex.icsterm.middleware.swSystemConfigure;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class FWChatDbHelper {
    private static String LOG_TAG = "chatdb";

    private final static int DB_VERSION = 8;

    private static final String ID_COLUMN = "_id";

    public static final String DB_FILE_NAME = "_emmsg.db";

    //chat表成员变量
    private static final String MSG_ID_COLUMN = "msgid";

    public static final String MSG_BODY_COLUMN = "msgbody";

    private static final String MSG_TIME_COLUMN = "msgtime";

    private static final String MSG_DIR_COLUMN = "msgdir";

    public static final String STATUS_COLUMN = "status";

    private static final String PARTICIPANT_COLUMN = "participant";

    private static final String GROUP_NAME_COLUMN = "groupname";

    private static final String IS_ACKED_COLUMN = "isacked";

    private static final String IS_DELIVERED_COLUMN = "isdelivered";

    private static final String IS_LISTENED_COLUMN = "islistened";

    private static final String CHAT_TABLE = "chat";

    //群组对象成员变量
    private static final String GROUP_TABLE = "emgroup";

    private static final String NAME_COLUMN = "name";

    private static final String GROUP_NICK_COLUMN = "nick";

    private static final String DESC_COLUMN = "desc";

    private static final String OWNER_COLUMN = "owner";

    private static final String MEMBERS_COLUMN = "members";

    private static final String MEMBERS_SIZE_COLUMN = "members_size";

    private static final String MODIFIED_TIME_COLUMN = "modifiedtime";

    private static final String JID_COLUMN = "jid";

    private static final String IS_PUBLIC_COLUMN = "ispublic";

    private static final String IS_BLOCKED_COLUMN = "isblocked";


    private static final String UNREAD_COUNT_TABLE = "unreadcount";

    private static final String UNREAD_USERNAME_COLUMN = "username";

    private static final String COUNT_COLUMN = "count";


    private static final String TOKEN_TABLE = "token";

    private static final String TOKEN_USERNAME_COLUMN = "username";

    private static final String VALUE_COLUMN = "value";

    private static final String SAVED_TIME_COLUMN = "saved_time";


    private static final String CONTACT_TABLE = "contact";

    private static final String CONTACT_JID_COLUMN = "jid";

    private static final String CONTACT_USERNAME_COLUMN = "username";

    private static final String CONTACT_NICK_COLUMN = "nick";


    private static final String BLACK_LIST_TABLE = "black_list";

    private static final String BLACK_LIST_USERNAME_COLUMN = "username";

    private static final String CREATE_CHAT_TABLE_SQL = "create table " + CHAT_TABLE + " (" + ID_COLUMN
            + " integer primary key autoincrement, " + MSG_ID_COLUMN + " text, " + MSG_TIME_COLUMN
            + " integer, " + MSG_DIR_COLUMN + " integer, " + IS_ACKED_COLUMN + " integer, "
            + IS_DELIVERED_COLUMN + " integer, " + STATUS_COLUMN + " integer,"
            + PARTICIPANT_COLUMN + " text not null, " + IS_LISTENED_COLUMN + " integer,send_mode integer,upload_state integer, "
            + MSG_BODY_COLUMN + " text not null," + GROUP_NAME_COLUMN + " text);";

    private static final String CREATE_GROUP_TABLE_SQL = "create table " + GROUP_TABLE
            + " (" + NAME_COLUMN + " text primary key, "+ JID_COLUMN + " text not null, " + GROUP_NICK_COLUMN
            + " text not null, " + OWNER_COLUMN + " text not null, " + MODIFIED_TIME_COLUMN
            + " integer, " + IS_PUBLIC_COLUMN + " integer, " + DESC_COLUMN + " text, "
            + MEMBERS_SIZE_COLUMN + " integer, " + IS_BLOCKED_COLUMN + " integer, "
            + MEMBERS_COLUMN + " text);";

    private static final String CREATE_UNREAD_COUNT_TABLE_SQL = "create table " + UNREAD_COUNT_TABLE
            + " (" + UNREAD_USERNAME_COLUMN + " text primary key, " + COUNT_COLUMN
            + " integer);";

    private static final String CREATE_TOKEN_TABLE_SQL = "create table " + TOKEN_TABLE + " ("
            + TOKEN_USERNAME_COLUMN + " text primary key, " + VALUE_COLUMN + " text, "
            + SAVED_TIME_COLUMN + " integer);";

    private static final String CREATE_CONTACT_TABLE_SQL = "create table " + CONTACT_TABLE + " ("
            + CONTACT_JID_COLUMN + " text primary key, " + CONTACT_USERNAME_COLUMN + " text, "
            + CONTACT_NICK_COLUMN + " );";

    private static final String CREATE_BLACK_LIST_TABLE_SQL = "create table " + BLACK_LIST_TABLE
            + " (" + BLACK_LIST_USERNAME_COLUMN + " text primary key);";


    private static class MyHelper extends SQLiteOpenHelper {

        private static MyHelper instance = null;

        private String username;

        private MyHelper(Context context, String username) {
            super(context, username + "_fwchat2.db", null, DB_VERSION);
            this.username = username;
            EMLog.d("MyHelper", "created chatdb for :" + username);
        }

        public static synchronized MyHelper getInstance(Context context, String username) {
            if (instance == null) {
                instance = new MyHelper(context, username);
            }

            return instance;
        }

        public static synchronized void closeDB() {

            if (instance != null) {
                try {
                    SQLiteDatabase db = instance.getWritableDatabase();
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                instance = null;
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_CHAT_TABLE_SQL);
            db.execSQL(CREATE_GROUP_TABLE_SQL);
            db.execSQL(CREATE_UNREAD_COUNT_TABLE_SQL);
            db.execSQL(CREATE_TOKEN_TABLE_SQL);
            db.execSQL(CREATE_CONTACT_TABLE_SQL);
            db.execSQL(CREATE_BLACK_LIST_TABLE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("MyHelper", "Upgrading from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            if (oldVersion < 2) {
                db.execSQL(CREATE_UNREAD_COUNT_TABLE_SQL);
            }

            if (oldVersion < 3) {
                db.execSQL(CREATE_TOKEN_TABLE_SQL);
                db.execSQL(CREATE_CONTACT_TABLE_SQL);
            }

            if (oldVersion < 4) {
                try {
                    db.delete(TOKEN_TABLE, TOKEN_USERNAME_COLUMN + " = ?",
                            new String[]{username});

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (oldVersion < 5) {
                try {
                    db.execSQL("ALTER TABLE " + CHAT_TABLE + " ADD COLUMN " + IS_DELIVERED_COLUMN + " integer ;");
                    EMLog.d("MyHelper", "db upgrade to vervison 5");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (oldVersion < 6) {
                db.execSQL(CREATE_BLACK_LIST_TABLE_SQL);
                db.execSQL("ALTER TABLE " + CHAT_TABLE + " ADD COLUMN "
                        +IS_LISTENED_COLUMN + " integer ;");

            }

            if (oldVersion < 7) {
                db.execSQL("ALTER TABLE " + GROUP_TABLE + " ADD COLUMN " + MEMBERS_SIZE_COLUMN + " INTEGER ;");
            }

            if (oldVersion < 8) {
                db.execSQL("ALTER TABLE " + GROUP_TABLE + " ADD COLUMN " + IS_BLOCKED_COLUMN + " INTEGER");
            }
        }
    }

    private static FWChatDbHelper instance = null;

    private String username = null;

    private Context context;

    private FWChatDbHelper() {
    }

    public static synchronized void initDB(String username) {
        EMLog.e(LOG_TAG, "initDB : " + username);

        if (instance != null) {
            if (instance.username != null && instance.username.equals(username)) {
                return;
            } else {
                instance.close();
            }
        }

        if (instance == null) {
            instance = new FWChatDbHelper();
            instance.context = FWChat.getInstance().getAppContext();
        }
        instance.username = username;
    }

    public static synchronized FWChatDbHelper getInstance() {
        if (instance == null) {
        	EMLog.e(LOG_TAG, "Please login first!");
            throw new IllegalStateException("Please login first!");
        }

        return instance;
    }

    public synchronized void close() {
        try {
            MyHelper.closeDB();
            EMLog.d(LOG_TAG, "close msg db");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean saveMessage(FWMessage message) {
        try {
            SQLiteDatabase db = MyHelper.getInstance(context, username).getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(MSG_ID_COLUMN, message.getMsgId());
            values.put(MSG_TIME_COLUMN, message.getMsgTime());
            values.put(IS_ACKED_COLUMN, message.isAcked);
            values.put(IS_DELIVERED_COLUMN, message.isDelivered);
            values.put("send_mode", message.send_mode);
            values.put("upload_state", message.upload_state);
            values.put(MSG_DIR_COLUMN, message.direct.ordinal());
            FWMessage.Status status = message.status;
            if(status == FWMessage.Status.INPROGRESS && message.send_mode == 1)
                status = FWMessage.Status.INPROGRESS;

            values.put(STATUS_COLUMN, status.ordinal());

            String participant = "";
            if (message.getFrom().equals(username))
                participant = message.getTo();
            else
                participant = message.getFrom();
            values.put(PARTICIPANT_COLUMN, participant);

            String msgbody = MessageEncoder.getJSONMsg(message, true);

            values.put(MSG_BODY_COLUMN, msgbody);

            if (message.getChatType() == ChatType.GroupChat) {
                //group message
                String groupname = null;

                if (message.direct == Direct.SEND)
                    groupname = message.getTo();
                else
                    groupname = message.getFrom();

                values.put(GROUP_NAME_COLUMN, groupname);
            } else {
                values.putNull(GROUP_NAME_COLUMN);
            }
            values.put(IS_LISTENED_COLUMN, message.isListened() ? 1 : 0);

            if(!participant.equals("bot")) {
                db.insert(CHAT_TABLE, null, values);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            EMLog.e(LOG_TAG, "save msg has error: " + e);
        }
        return false;
    }

    public boolean updateMessageBody(FWMessage message) {
        try {
            SQLiteDatabase db = MyHelper.getInstance(context, username).getWritableDatabase();

            ContentValues values = new ContentValues();

            String id = message.getMsgId();

            String msgbody = MessageEncoder.getJSONMsg(message, true);

            values.put(MSG_BODY_COLUMN, msgbody);

            db.update(CHAT_TABLE, values, MSG_ID_COLUMN + " = ?", new String[]{id});

            EMLog.d(LOG_TAG, "update msg:" + id + " messagebody:" + msgbody);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void deleteMessage(String msgid) {
        try {
            SQLiteDatabase db = MyHelper.getInstance(context, username).getWritableDatabase();

            int count = db.delete(CHAT_TABLE, MSG_ID_COLUMN + " = ?", new String[]{msgid});

            EMLog.d(LOG_TAG, "delete msg:" + msgid + " return:" + count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<String> findAllParticipantsWithMsg() {
        List<String> list = new ArrayList<String>();
        try {
            SQLiteDatabase db = MyHelper.getInstance(context, username).getWritableDatabase();

            String sql = "select distinct " + PARTICIPANT_COLUMN + " from " + CHAT_TABLE
                    + " where " + GROUP_NAME_COLUMN + " is null";

            Cursor cursor = db.rawQuery(sql, null);

            if (!cursor.moveToFirst()) {
                cursor.close();
                return list;
            }

            do {
                String participant = cursor.getString(0);
                list.add(participant);
            } while (cursor.moveToNext());
            cursor.close();

            EMLog.d(LOG_TAG, "load participants size:" + list.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<String> findAllGroupsWithMsg() {
        List<String> list = new ArrayList<String>();
        try {
            SQLiteDatabase db = MyHelper.getInstance(context, username).getWritableDatabase();

            String sql = "select distinct " + GROUP_NAME_COLUMN + " from " + CHAT_TABLE
                    + " where " + GROUP_NAME_COLUMN + " is not null";

            Cursor cursor = db.rawQuery(sql, null);

            if (!cursor.moveToFirst()) {
                cursor.close();
                return list;
            }

            do {
                String name = cursor.getString(0);
                list.add(name);
            } while (cursor.moveToNext());
            cursor.close();

            EMLog.d(LOG_TAG, "load msg groups size:" + list.size());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    public List<FWMessage> findGroupMessages(String groupname) {
        List<FWMessage> list = new ArrayList<FWMessage>();

        try {
            SQLiteDatabase db = MyHelper.getInstance(context, username).getWritableDatabase();

            String sql = "select * from " + CHAT_TABLE + " where " + GROUP_NAME_COLUMN + " = ?" + " order by " + MSG_TIME_COLUMN;

            Cursor cursor = db.rawQuery(sql, new String[]{groupname});

            if (!cursor.moveToFirst()) {
                cursor.close();
                return list;
            }

            do {
                FWMessage msg = cursorToMessage(cursor);
                list.add(msg);
            } while (cursor.moveToNext());
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        EMLog.d(LOG_TAG, "load msgs size:" + list.size() + " for group:" + groupname);

        return list;
    }

    public List<FWMessage> findGroupMessages(String groupname, String startMsgId, int count) {
        List<FWMessage> list = new ArrayList<FWMessage>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = MyHelper.getInstance(context, username).getWritableDatabase();

            String sql = null;

            if (startMsgId != null) {
                FWMessage msg = FWChatManager.getInstance().getMessage(startMsgId);
                if (msg == null) {
                    EMLog.e(LOG_TAG, "can't find message for startMsgId");
                    return list;
                }
                sql = "select * from " + CHAT_TABLE + " where " + GROUP_NAME_COLUMN + " = ? and "
                        + MSG_TIME_COLUMN + " < ?" + " order by " + MSG_TIME_COLUMN + " desc limit ?";
                cursor = db.rawQuery(sql, new String[]{groupname, String.valueOf(msg.getMsgTime()), String.valueOf(count)});
            } else {
                sql = "select * from " + CHAT_TABLE + " where " + GROUP_NAME_COLUMN + " = ?"
                        + " order by " + MSG_TIME_COLUMN + " desc limit ?";
                cursor = db.rawQuery(sql, new String[]{groupname, String.valueOf(count)});
            }


            if (!cursor.moveToLast()) {
                cursor.close();
                return list;
            }

            do {
                FWMessage msg = cursorToMessage(cursor);
                list.add(msg);
            } while (cursor.moveToPrevious());

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        EMLog.d(LOG_TAG, "load msgs size:" + list.size() + " for groupid:" + groupname);

        return list;
    }

    public List<FWMessage> findMessages(String participate) {
        List<FWMessage> list = new ArrayList<FWMessage>();
        try {
            SQLiteDatabase db = MyHelper.getInstance(context, username).getWritableDatabase();

            String sql = "select * from " + CHAT_TABLE + " where " + PARTICIPANT_COLUMN + " = ? and "
                    + GROUP_NAME_COLUMN + " is null" + " order by " + MSG_TIME_COLUMN;

            Cursor cursor = db.rawQuery(sql, new String[]{participate});

            if (!cursor.moveToFirst()) {
                cursor.close();
                return list;
            }

            do {
                FWMessage msg = cursorToMessage(cursor);
                list.add(msg);
            } while (cursor.moveToNext());

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        EMLog.d(LOG_TAG, "load msgs size:" + list.size() + " for participate:" + participate);

        return list;
    }

    public List<FWMessage> findMessages(String participate, String startMsgId, int count) {
        List<FWMessage> list = new ArrayList<FWMessage>();

        try {
            SQLiteDatabase db = MyHelper.getInstance(context, username).getWritableDatabase();

            String sql = null;

            Cursor cursor = null;
            if (startMsgId != null) {
                FWMessage msg = FWChatManager.getInstance().getMessage(startMsgId);
                if (msg == null) {
                    EMLog.e(LOG_TAG, "can't find message for startMsgId");
                    return list;
                }

                if(swSystemConfigure.getInstance().bP2pMode) {
                    sql = "select * from " + CHAT_TABLE + " where " + PARTICIPANT_COLUMN + " = ? and "
                            + MSG_TIME_COLUMN + " < ? and "
                            + GROUP_NAME_COLUMN + " is null and send_mode = 1"
                            + " order by " + MSG_TIME_COLUMN + " desc limit ?";
                    cursor = db.rawQuery(sql, new String[]{participate, String.valueOf(msg.getMsgTime()), String.valueOf(count)});
                }else{
                    sql = "select * from " + CHAT_TABLE + " where " + PARTICIPANT_COLUMN + " = ? and "
                            + MSG_TIME_COLUMN + " < ? and "
                            + GROUP_NAME_COLUMN + " is null"
                            + " order by " + MSG_TIME_COLUMN + " desc limit ?";
                    cursor = db.rawQuery(sql, new String[]{participate, String.valueOf(msg.getMsgTime()), String.valueOf(count)});

                }
            } else {
                if(swSystemConfigure.getInstance().bP2pMode) {
                    sql = "select * from " + CHAT_TABLE + " where " + PARTICIPANT_COLUMN + " = ?"
                            + " and " + GROUP_NAME_COLUMN + " is null and send_mode = 1"
                            + " order by " + MSG_TIME_COLUMN + " desc limit ?";
                    cursor = db.rawQuery(sql, new String[]{participate, String.valueOf(count)});
                }else{
                    sql = "select * from " + CHAT_TABLE + " where " + PARTICIPANT_COLUMN + " = ?"
                            + " and " + GROUP_NAME_COLUMN + " is null"
                            + " order by " + MSG_TIME_COLUMN + " desc limit ?";
                    cursor = db.rawQuery(sql, new String[]{participate, String.valueOf(count)});

                }
            }


            if (!cursor.moveToLast()) {
                cursor.close();
                return list;
            }

            do {
                FWMessage msg = cursorToMessage(cursor);
                list.add(msg);
            } while (cursor.moveToPrevious());

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        EMLog.d(LOG_TAG, "load msgs size:" + list.size() + " for participate:" + participate);

        return list;
    }

    public List<FWMessage> findMessage_p2punupload(String participate, int count) {
        List<FWMessage> list = new ArrayList<FWMessage>();

        try {
            SQLiteDatabase db = MyHelper.getInstance(context, username).getWritableDatabase();

            String sql = null;

            Cursor cursor = null;

            sql = "select * from " + CHAT_TABLE + " where " + PARTICIPANT_COLUMN + " = ?"
            + " and " + GROUP_NAME_COLUMN + " is null and send_mode = 1 and upload_state = 0 and status = 0"
            + " order by " + MSG_TIME_COLUMN + " desc limit ?";
            cursor = db.rawQuery(sql, new String[]{participate, String.valueOf(count)});


            if (!cursor.moveToLast()) {
                cursor.close();
                return list;
            }

            do {
                FWMessage msg = cursorToMessage(cursor);
                list.add(msg);
            } while (cursor.moveToPrevious());

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        EMLog.d(LOG_TAG, "load msgs size:" + list.size() + " for participate:" + participate);

        return list;
    }

    private FWMessage cursorToMessage(Cursor cursor) {
        String msgbody = cursor.getString(cursor.getColumnIndex(MSG_BODY_COLUMN));

        FWMessage msg = MessageEncoder.getMsgFromJson(msgbody);

        msg.setMsgId(cursor.getString(cursor.getColumnIndex(MSG_ID_COLUMN)));
        msg.setMsgTime(cursor.getLong(cursor.getColumnIndex(MSG_TIME_COLUMN)));

        Direct direct = null;
        int v = cursor.getInt(cursor.getColumnIndex(MSG_DIR_COLUMN));
        if (v == Direct.SEND.ordinal())
            direct = Direct.SEND;
        else
            direct = Direct.RECEIVE;
        msg.direct = direct;

        Status status = null;
        v = cursor.getInt(cursor.getColumnIndex(STATUS_COLUMN));

        if (v == Status.CREATE.ordinal())
            status = Status.CREATE;
        else if (v == Status.INPROGRESS.ordinal())
            status = Status.INPROGRESS;
        else if (v == Status.SUCCESS.ordinal())
            status = Status.SUCCESS;
        else if (v == Status.FAIL.ordinal())
            status = Status.FAIL;

        // an unknown stored value keeps the status decoded from the message body
        if (status != null)
            msg.status = status;

        v = cursor.getInt(cursor.getColumnIndex(IS_ACKED_COLUMN));
        if (v == 0)
            msg.isAcked = false;
        else
            msg.isAcked = true;

        v = cursor.getInt(cursor.getColumnIndex(IS_DELIVERED_COLUMN));
        if (v == 0)
            msg.isDelivered = false;
        else
            msg.isDelivered = true;

        msg.upload_state = cursor.getInt(cursor.getColumnIndex("upload_state"));

        msg.send_mode = cursor.getInt(cursor.getColumnIndex("send_mode"));

        v = cursor.getInt(cursor.getColumnIndex(IS_LISTENED_COLUMN));
        msg.setListened(v == 1 ? true : false);

        msg.setUnread(false);
        String groupName = cursor.getString(cursor.getColumnIndex(GROUP_NAME_COLUMN));
        if (groupName == null) {
            msg.setChatType(ChatType.Chat);
        } else {
            msg.setChatType(ChatType.GroupChat);
        }

        return msg;
    }

    public void deleteConversions(String participant) {
        try {
            SQLiteDatabase db = MyHelper.getInstance(context, username).getWritableDatabase();

            int count = db.delete(CHAT_TABLE, PARTICIPANT_COLUMN + " = ?", new String[]{participant});

            EMLog.d(LOG_TAG, "delete converstion with:" + participant + " return:" + count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateMessageAck(String msgid, boolean isAcked) {
        try {
            SQLiteDatabase db = MyHelper.getInstance(context, username).getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(IS_ACKED_COLUMN, isAcked);

            db.update(CHAT_TABLE, values, MSG_ID_COLUMN + " = ?", new String[]{msgid});

            EMLog.d(LOG_TAG, "update msg:" + msgid + " ack:" + isAcked);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateListenState(String msgid, boolean isListened) {
        try {
            SQLiteDatabase db = MyHelper.getInstance(context, username).getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(IS_LISTENED_COLUMN, isListened);

            db.update(CHAT_TABLE, values, MSG_ID_COLUMN + " = ?", new String[]{msgid});

            EMLog.d(LOG_TAG, "update msg:" + msgid + " isListened:" + isListened);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void updateUploadState(String msgid, int upload_state){
        try {
            SQLiteDatabase db = MyHelper.getInstance(context, username).getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("upload_state", upload_state);

            db.update(CHAT_TABLE, values, MSG_ID_COLUMN + " = ?", new String[]{msgid});

            EMLog.d(LOG_TAG, "update msg:" + msgid + " upload_state:" + upload_state);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void updateMessageDelivered(String msgid, boolean isDelivered) {
        try {
            SQLiteDatabase db = MyHelper.getInstance(context, username).getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(IS_DELIVERED_COLUMN, isDelivered);

            db.update(CHAT_TABLE, values, MSG_ID_COLUMN + " = ?", new String[]{msgid});

            EMLog.d(LOG_TAG, "update msg:" + msgid + " delivered:" + isDelivered);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateMsgId(FWMessage msg, String newMsgId){
        ContentValues values = new ContentValues();
        values.put(MSG_ID_COLUMN, newMsgId);

        FWChatDbHelper.getInstance().updateMessage(msg.getMsgId(), values);
    }

    public void updateMessage(String msgid, ContentValues values) {
        SQLiteDatabase db = MyHelper.getInstance(context, username).getWritableDatabase();
        db.update(CHAT_TABLE, values, MSG_ID_COLUMN + " = ?", new String[]{msgid});
    }

    private String listToString(List<String> members) {
        StringBuffer sb = new StringBuffer();
        for (String member : members) {
            sb.append(member);
            sb.append(",");
        }
        return sb.toString();
    }
    public void saveGroupInfo(FWGroup group) {
        try {
            SQLiteDatabase db = MyHelper.getInstance(context, username).getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(NAME_COLUMN, group.getGroupId());
            values.put(JID_COLUMN, group.getEid());
            values.put(GROUP_NICK_COLUMN, group.getGroupName());
            values.put(DESC_COLUMN, group.getDescription());
            values.put(OWNER_COLUMN, group.getOwner());

            List<String> members = group.getMembers();
            String membersStr = listToString(members);

            values.put(MEMBERS_COLUMN, membersStr);
            values.put(MEMBERS_SIZE_COLUMN, group.getAffiliationsCount());
            values.put(MODIFIED_TIME_COLUMN, group.getLastModifiedTime());
            values.put(IS_PUBLIC_COLUMN, group.isPublic());

            values.put(IS_BLOCKED_COLUMN, group.isMsgBlocked());

            db.insert(GROUP_TABLE, null, values);

            EMLog.d(LOG_TAG, "save group to db groupname:" + group.getGroupName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Map<String, FWGroup> loadAllGroups() {
        Map<String, FWGroup> map = new Hashtable<String, FWGroup>();

        try {
            SQLiteDatabase db = MyHelper.getInstance(context, username).getWritableDatabase();

            String sql = "select * from " + GROUP_TABLE;

            Cursor cursor = db.rawQuery(sql, new String[]{});

            if (!cursor.moveToFirst()) {
                cursor.close();
                return map;
            }

            do {

                FWGroup group = cursorToGroup(cursor);
                map.put(group.getGroupId(), group);
            } while (cursor.moveToNext());

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        EMLog.d(LOG_TAG, "load groups from db:" + map.size());

        return map;
    }

    public FWGroup loadGroup(String name) {
        try {
            SQLiteDatabase db = MyHelper.getInstance(context, username).getWritableDatabase();

            String sql = "select * from " + GROUP_TABLE + " where " + NAME_COLUMN + "  =?";

            Cursor cursor = db.rawQuery(sql, new String[]{name});
            FWGroup group = null;
            if (cursor != null) {
                if (cursor.moveToFirst())
                    group = cursorToGroup(cursor);
                cursor.close();
            }
            EMLog.d(LOG_TAG, "db load group:" + group);

            return group;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private FWGroup cursorToGroup(Cursor cursor) throws Exception {
        String name = cursor.getString(cursor.getColumnIndex(NAME_COLUMN));
        FWGroup group = new FWGroup(name);
        group.setEid(cursor.getString(cursor.getColumnIndex(JID_COLUMN)));
        group.setGroupName(cursor.getString(cursor.getColumnIndex(GROUP_NICK_COLUMN)));

        String owner = cursor.getString(cursor.getColumnIndex(OWNER_COLUMN));
        group.setOwner(owner);

        group.setLastModifiedTime(cursor.getLong(cursor.getColumnIndex(MODIFIED_TIME_COLUMN)));
        group.setIsPublic(cursor.getInt(cursor.getColumnIndex(IS_PUBLIC_COLUMN)) != 0);
        group.setDescription(cursor.getString(cursor.getColumnIndex(DESC_COLUMN)));
        group.setAffiliationsCount(cursor.getInt(cursor.getColumnIndex(MEMBERS_SIZE_COLUMN)));
        group.setMsgBlocked(cursor.getInt(cursor.getColumnIndex(IS_BLOCKED_COLUMN)) != 0);
        String membersStr = cursor.getString(cursor.getColumnIndex(MEMBERS_COLUMN));

        StringTokenizer stringTokenizer = new StringTokenizer(membersStr, ",");
        while (stringTokenizer.hasMoreTokens()) {
            String member = stringTokenizer.nextToken();
            group.addMember(member);
        }

        return group;
    }

    public void updateGroup(FWGroup group) {
        try {
            SQLiteDatabase db = MyHelper.getInstance(context, username).getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(JID_COLUMN, group.getEid());
            values.put(GROUP_NICK_COLUMN, group.getGroupName());
            values.put(DESC_COLUMN, group.getDescription());
            values.put(OWNER_COLUMN, group.getOwner());

            List<String> members = group.getMembers();
            String membersStr = listToString(members);

            values.put(MEMBERS_COLUMN, membersStr);
            values.put(MEMBERS_SIZE_COLUMN, group.getAffiliationsCount());
            values.put(MODIFIED_TIME_COLUMN, group.getLastModifiedTime());
            values.put(IS_PUBLIC_COLUMN, group.isPublic());

            values.put(IS_BLOCKED_COLUMN, group.isMsgBlocked());

            db.update(GROUP_TABLE, values, NAME_COLUMN + " = ?", new String[]{group.getGroupId()});

            EMLog.d(LOG_TAG, "updated group groupname:" + group.getGroupName());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteGroup(String name) {
        try {
            SQLiteDatabase db = MyHelper.getInstance(context, username).getWritableDatabase();

            int count = db.delete(GROUP_TABLE, NAME_COLUMN + " = ?", new String[]{name});

            EMLog.d(LOG_TAG, "delete converstion with:" + name + " return:" + count);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteGroupConversions(String groupname) {
        try {
            SQLiteDatabase db = MyHelper.getInstance(context, username).getWritableDatabase();

            int count = db.delete(CHAT_TABLE, GROUP_NAME_COLUMN + " = ?", new String[]{groupname});

            EMLog.d(LOG_TAG, "delete converstion with:" + groupname + " return:" + count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean importMessage(FWMessage msg) {
        msg.status = Status.SUCCESS;
        msg.isAcked = true;
        msg.isDelivered = true;

        if (msg.getMsgId() == null)
            msg.setMsgId(Long.toString(System.currentTimeMillis()));
        if (msg.getFrom() == null) {
            System.err.println("import msg error: msg from is null");
            return false;
        }

        if (msg.getTo() == null) {
            System.err.println("import msg error: msg to is null");
            return false;
        }

        return saveMessage(msg);
    }

    public int findUnreadMsgCount(String participant){
    	try {
            SQLiteDatabase db = MyHelper.getInstance(context, username).getReadableDatabase();
            Cursor cursor = db.rawQuery("select "+ COUNT_COLUMN
                    + " from " + UNREAD_COUNT_TABLE + " where "
                    + UNREAD_USERNAME_COLUMN + " = ?", new String[]{participant});

            int count = 0;
            if (cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex(COUNT_COLUMN));
            }

            if(count < 0){
                return 0;
            }
            cursor.close();
            return count;
        } catch (Exception e) {
        	return 0;
        }
    }

    public void saveUnreadMsgCount(String participant, int count){
        try {
            SQLiteDatabase db = MyHelper.getInstance(context, username).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(UNREAD_USERNAME_COLUMN, participant);
            values.put(COUNT_COLUMN, count);
            db.replace(UNREAD_COUNT_TABLE, null, values);
        } catch (Exception e) {
        }
    }

    public void deleteUnreadMsgCountRecord(String participant){
        try {
            SQLiteDatabase db = MyHelper.getInstance(context, username).getWritableDatabase();
            db.delete(UNREAD_COUNT_TABLE, UNREAD_USERNAME_COLUMN + " = ?", new String[]{participant});

        } catch (Exception e) {
        }
    }

    public List<String> getUserListUnread() {
        List<String> list = new ArrayList<String>();
        try {
            SQLiteDatabase db = MyHelper.getInstance(context, username).getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from " + UNREAD_COUNT_TABLE
                    , new String[]{});

            if (!cursor.moveToFirst()) {
                cursor.close();
                return list;
            }

            do {
                String participant = cursor.getString(0);
                int count = cursor.getInt(1);

                if (count > 0)
                    list.add(participant);

            } while (cursor.moveToNext());
            cursor.close();

        } catch (Exception e) {
        }

        return list;
    }

    public static class TokenType {
        String value;
        long saved_time;

        public TokenType() {
        }

        public TokenType(String value, long saved_time) {
            this.value = value;
            this.saved_time = saved_time;
        }

        public String getValue() {
            if(saved_time <= 0) {
                value = null;
            }
            return value;
        }

        public TokenType setValue(String value) {
            this.value = value;
            return this;
        }

        public long getSaved_time() {
            return saved_time;
        }

        public TokenType setSaved_time(long saved_time) {
            this.saved_time = saved_time;
            return this;
        }
    }

    public void updateToken(String participant, TokenType token) {
        try {
            SQLiteDatabase db = MyHelper.getInstance(context, username).getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put(TOKEN_USERNAME_COLUMN, participant);
            values.put(VALUE_COLUMN, token.getValue());
            values.put(SAVED_TIME_COLUMN, token.getSaved_time());

            db.replace(TOKEN_TABLE, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TokenType getToken(String participant) {
        try {
            SQLiteDatabase db = MyHelper.getInstance(context, username).getReadableDatabase();

            String sql = "select * from " + TOKEN_TABLE + " where " + TOKEN_USERNAME_COLUMN + " = ?";

            Cursor cursor = db.rawQuery(sql, new String[]{participant});

            TokenType token = null;

            if (cursor != null) {
            	token = new TokenType();
                if(cursor.moveToFirst()) {
                    String v = cursor.getString(cursor.getColumnIndex(VALUE_COLUMN));
                    long saved_time = cursor.getLong(cursor.getColumnIndex(SAVED_TIME_COLUMN));
                    if(v != null) {
                        token.setValue(v);
                    }
                    token.setSaved_time(saved_time);
                    cursor.close();
                } else {
                    cursor.close();
                }
            }

            return token;
        } catch (Exception e) {
        }
        return null;
    }

    public void addContact(String jid, String participant) {
        EMLog.d(LOG_TAG, "add contact to db:" + participant);

        try {
            SQLiteDatabase db = MyHelper.getInstance(context, username).getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put(CONTACT_JID_COLUMN, jid);
            values.put(CONTACT_USERNAME_COLUMN, participant);

            db.replace(CONTACT_TABLE, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteContact(String jid) {
        try {
            SQLiteDatabase db = MyHelper.getInstance(context, username).getWritableDatabase();

            db.delete(CONTACT_TABLE, CONTACT_JID_COLUMN + " = ?", new String[]{jid});
            EMLog.d(LOG_TAG, "delete contact jid:" + jid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<FWContact> getContacts() {
        List<FWContact> list = new LinkedList<FWContact>();
        try {
            SQLiteDatabase db = MyHelper.getInstance(context, username).getWritableDatabase();

            String sql = "select * from " + CONTACT_TABLE;

            Cursor cursor = db.rawQuery(sql, new String[]{});

            if (!cursor.moveToFirst()) {
                cursor.close();
                return list;
            }

            do {
                String jid = cursor.getString(0);
                String participant = cursor.getString(1);
                FWContact c = new FWContact(jid, participant);
                list.add(c);
            } while (cursor.moveToNext());

            cursor.close();

            EMLog.d(LOG_TAG, "loaded contacts from db:" + list.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;

    }

    public List<String> getBlackList() {
        SQLiteDatabase db = MyHelper.getInstance(context, username).getReadableDatabase();
        String sql = "select * from " + BLACK_LIST_TABLE ;
        Cursor cursor = db.rawQuery(sql, new String[]{});
        List<String> blackList = new ArrayList<String>();
        if (!cursor.moveToFirst()) {
            cursor.close();
            return blackList;
        }

        do {
            String participant = cursor.getString(cursor.getColumnIndex(BLACK_LIST_USERNAME_COLUMN));
            blackList.add(participant);
        } while (cursor.moveToNext());

        cursor.close();
        return blackList;
    }

    public void replaceBlackList(List<String> entries) {
        SQLiteDatabase db = MyHelper.getInstance(context, username).getWritableDatabase();
        try {
            if (db.isOpen()) {
                String deleteSql = "delete from " + BLACK_LIST_TABLE;
                db.execSQL(deleteSql);
                for (String name : entries) {
                    ContentValues values = new ContentValues();
                    values.put(BLACK_LIST_USERNAME_COLUMN, name);
                    db.insert(BLACK_LIST_TABLE, null, values);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void removeFromBlackList(String username) {
        try {
            SQLiteDatabase db = MyHelper.getInstance(context, this.username).getWritableDatabase();
            if (db.isOpen()) {
                db.delete(BLACK_LIST_TABLE, BLACK_LIST_USERNAME_COLUMN + " = ?", new String[]{username});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addToBlackList(String username) {
        try {
            SQLiteDatabase db = MyHelper.getInstance(context, this.username).getWritableDatabase();
            if (db.isOpen()) {
                ContentValues values = new ContentValues();
                values.put(BLACK_LIST_USERNAME_COLUMN, username);
                db.insert(BLACK_LIST_TABLE, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
