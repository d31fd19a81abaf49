/*
 * Manages the app's SQLite database through SQLiteOpenHelper. One shared instance creates three
 * tables (messages, contacts and a call register), each with one index, when the database is first
 * created. When the stored schema version is below DATABASE_VERSION, onUpgrade drops all three
 * tables and creates them again, which deletes their rows. MSG_COLUMN gives a column-name array
 * for each table together with integer positions into that array.
 */
package com.garrevex.icsterm.middleware;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SwDBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "SwVC3TerminalDB";
    /**
     * Raising this number makes the next open of an existing database run onUpgrade, which deletes
     * every stored message, contact and call record.
     */
    public static final int DATABASE_VERSION = 6;

    public static final String DICTIONARY_MSG_TABLE_NAME = "messages";
    /**
     * Because of IF NOT EXISTS, running this against an existing table leaves that table and its
     * rows unchanged.
     */
    private static final String DICTIONARY_MSG_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + DICTIONARY_MSG_TABLE_NAME + "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "msg_id TEXT, " +//MESSAGE ID ，SIP消息ID
                    "date TEXT, " +//日期
                    "localName TEXT, " +//用戶本地
                    "peerName TEXT, " +//聯係人用戶名    聯係人名字
                    "msgType INTEGER, " +
                    "duration TEXT, " +//時長
                    "msgStyle INTEGER, " +//0：收到的   1：發送的  2：收到的圖片   3： 發送的圖片   4：收到的文件    5：發送的文件  6：系统资讯
                    "transmitRatio INTEGER, " +
                    "headPhoto TEXT, " +//發送的圖片或文件的縮略圖（字符串格式  方便存儲）
                    "url TEXT, " +//發送的圖片或文件的路徑（絕對路徑）
                    "data TEXT, " +//內容
                    "owner TEXT, " +//用戶本地
                    "skim INTEGER, " +//標記是否已經讀過   0：未讀     1：已讀
                    "reserve INTEGER);";

    public static final String DICTIONARY_MSG_INDEX_NAME = "msgindex";
    private static final String DICTIONARY_MSG_INDEX_CREATE =
            "CREATE INDEX IF NOT EXISTS " + DICTIONARY_MSG_INDEX_NAME +
                    " ON " + DICTIONARY_MSG_TABLE_NAME +
                    "(_id);";

    public static final String DICTIONARY_CONTACT_TABLE_NAME = "contacts";
    /**
     * Here _id is a plain INTEGER without AUTOINCREMENT, so callers supply it. name is the primary
     * key, so inserting a second row with the same name fails with a constraint violation.
     */
    private static final String DICTIONARY_CONTACT_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + DICTIONARY_CONTACT_TABLE_NAME + "(" +
                    "_id INTEGER, " +//编号
                    "name TEXT PRIMARY KEY, " +//用戶sip號
                    "owner TEXT, " +//自己名字
                    "skim INTEGER, " +//置顶标志
                    "reserve INTEGER);";

    public static final String DICTIONARY_CONTACT_INDEX_NAME = "ctsindex";
    private static final String DICTIONARY_CONTACT_INDEX_CREATE =
            "CREATE INDEX IF NOT EXISTS " + DICTIONARY_CONTACT_INDEX_NAME +
                    " ON " + DICTIONARY_CONTACT_TABLE_NAME +
                    "(name);";

    public static final String DICTIONARY_CALLREGISTER_TABLE_NAME = "callregister";
    private static final String DICTIONARY_CALLREGISTER_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + DICTIONARY_CALLREGISTER_TABLE_NAME + "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +//编号
                    "sipurl TEXT, " +//用户sip号
                    "name TEXT, " +//用戶名
                    "owner TEXT, " +//自己名字
                    "type INTEGER, " +//邀请类型   0.未定义    1.发出去的呼叫    2.未接听的呼叫      3  接收到的呼叫
                    "phone TEXT, " +//电话号码
                    "date TEXT, " +// 时间
                    "address TEXT, " +// 接听情况
                    "reserve INTEGER);";

    public static final String DICTIONARY_CALLREGISTER_INDEX_NAME = "crindex";
    private static final String DICTIONARY_CALLREGISTER_INDEX_CREATE =
            "CREATE INDEX IF NOT EXISTS " + DICTIONARY_CALLREGISTER_INDEX_NAME +
                    " ON " + DICTIONARY_CALLREGISTER_TABLE_NAME +
                    "(_id);";

    /**
     * Guarded by the class lock in getInstance; it holds the first helper that was created.
     */
    private static SwDBHelper instance;

    /**
     * 以单例的模式获取一个数据库对象
     */
    public static SwDBHelper getInstance(Context context){
        //加锁保持线程的唯一性
        synchronized (SwDBHelper.class){
            //判断instance数据库对象是否为null
            if (instance == null){
                //进行实例化一个数据库对象
                instance = new SwDBHelper(context);
            }
            return instance;
        }

    }

    /**
     * 以固定的数据库名和版本号创建帮助对象
     */
    SwDBHelper(Context context) {
        // A null factory selects the default cursor factory. The name is used as the database file
        // name.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * 调用oncreate代码建立数据库表格
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建消息表
        db.execSQL(DICTIONARY_MSG_TABLE_CREATE);
        //为表创建索引目录，可以快速检索
        db.execSQL(DICTIONARY_MSG_INDEX_CREATE);
        //创建联系人表
        db.execSQL(DICTIONARY_CONTACT_TABLE_CREATE);
        //为表创建索引目录，可以快速检索
        db.execSQL(DICTIONARY_CONTACT_INDEX_CREATE);
        //创建在通话注册表
        db.execSQL(DICTIONARY_CALLREGISTER_TABLE_CREATE);
        //为表创建索引目录，可以快速检索
        db.execSQL(DICTIONARY_CALLREGISTER_INDEX_CREATE);
    }

    /**
     * 删除数据库中的三张表及其索引，然后重新创建。
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS keeps each drop from failing when the object is absent. SQLite also removes a
        // table's indexes when the table is dropped.
        try {

            db.execSQL("DROP TABLE IF EXISTS " + DICTIONARY_MSG_TABLE_NAME);
            db.execSQL("DROP INDEX IF EXISTS " + DICTIONARY_MSG_INDEX_NAME);

            db.execSQL("DROP TABLE IF EXISTS " + DICTIONARY_CONTACT_TABLE_NAME);
            db.execSQL("DROP INDEX IF EXISTS " + DICTIONARY_CONTACT_INDEX_NAME);

            db.execSQL("DROP TABLE IF EXISTS " + DICTIONARY_CALLREGISTER_TABLE_NAME);
            db.execSQL("DROP INDEX IF EXISTS " + DICTIONARY_CALLREGISTER_INDEX_NAME);
            // Rebuilding through onCreate gives an upgraded database the same empty schema as a
            // new install, whatever oldVersion was.
            onCreate(db);
        } catch (SQLException s) {
            // The SQLException is printed and not rethrown, so onUpgrade returns normally.
            s.printStackTrace();
        }
    }

    /**
     * Each position constant is one more than the one before it, so it equals the position of the
     * matching column in the array above it; for example MSG_PEERNAME is 4 and Msg[4] is
     * "peerName". These positions match a Cursor's column indexes only when that same array is
     * passed as the query projection.
     */
    public static final class MSG_COLUMN {
        public static final String[] Msg = {"_id", "msg_id", "date", "localName", "peerName", "msgType", "duration", "msgStyle", "transmitRatio", "headPhoto", "url", "data", "owner", "skim", "reserve"};
        public static final int MSG_INDEX = 0;
        public static final int MSG_ID = MSG_INDEX + 1;
        public static final int MSG_DATE = MSG_ID + 1;
        public static final int MSG_LOCALNAME = MSG_DATE + 1;
        public static final int MSG_PEERNAME = MSG_LOCALNAME + 1;
        public static final int MSG_MSGTYPE = MSG_PEERNAME + 1;
        public static final int MSG_DURATION = MSG_MSGTYPE + 1;
        public static final int MSG_MSGSTYLE = MSG_DURATION + 1;
        public static final int MSG_TRANSMITRATIO = MSG_MSGSTYLE + 1;
        public static final int MSG_HEADPHOTO = MSG_TRANSMITRATIO + 1;
        public static final int MSG_URL = MSG_HEADPHOTO + 1;
        public static final int MSG_DATA = MSG_URL + 1;
        public static final int MSG_OWNER = MSG_DATA + 1;
        public static final int MSG_SKIM = MSG_OWNER + 1;
        public static final int MSG_RESERVE = MSG_SKIM + 1;
        /**
         * Each END constant equals its array's length: MSG_END is 15, CONTACTS_END 5 and
         * CALLREGISTER_END 9. Adding a column to an array without adding a constant at the same
         * place shifts every later name away from its index.
         */
        public static final int MSG_END = MSG_RESERVE + 1;

        public static final String[] Contacts = {"_id", "name", "owner", "skim", "reserve"};
        public static final int CONTACTS_INDEX = 0;
        public static final int CONTACTS_NAME = CONTACTS_INDEX + 1;
        public static final int CONTACTS_OWNER = CONTACTS_NAME + 1;
        public static final int CONTACTS_SKIM = CONTACTS_OWNER + 1;
        public static final int CONTACTS_RESERVE = CONTACTS_SKIM + 1;
        public static final int CONTACTS_END = CONTACTS_RESERVE + 1;

        public static final String[] CallRegister = {"_id", "sipurl", "name", "owner", "type", "phone", "date", "address", "reserve"};
        public static final int CALLREGISTER_INDEX = 0;
        public static final int CALLREGISTER_SIP_URL = CALLREGISTER_INDEX + 1;
        public static final int CALLREGISTER_NAME = CALLREGISTER_SIP_URL + 1;
        public static final int CALLREGISTER_OWNER = CALLREGISTER_NAME + 1;
        public static final int CALLREGISTER_TYPE = CALLREGISTER_OWNER + 1;
        public static final int CALLREGISTER_PHONE = CALLREGISTER_TYPE + 1;
        public static final int CALLREGISTER_DATE = CALLREGISTER_PHONE + 1;
        public static final int CALLREGISTER_ADDRESS = CALLREGISTER_DATE + 1;
        public static final int CALLREGISTER_RESERVE = CALLREGISTER_ADDRESS + 1;
        public static final int CALLREGISTER_END = CALLREGISTER_RESERVE + 1;
    }
}
