/*
 * Stores per-user SQLite data (login records, GPS history and call records) in one database file
 * named after the user. initDB must run first to set the user and server IP; until then
 * getInstance throws. Each data method gets the nested MyInnerDbHelper singleton with the current
 * user and server. Switching users in initDB closes that helper, so the next call opens the new
 * user's file. Most failures are caught and logged: writers then return false and readers return
 * the rows collected so far.
 */
package com.garrevex.icsterm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garrevex.icsterm.def.CallRegisterEntity;
import com.garrevex.icsterm.def.GISEntity;
import com.garrevex.icsterm.tools.utils.LogFile;

import java.util.ArrayList;
import java.util.List;

public class ICSMainDbHelper {
	private static String Tag = "ICSMainDbHelper";
	private static ICSMainDbHelper instance = null;
	private Context context;

	/**
	 * user_name selects the database file. Together with server_ip it forms the owner value
	 * user@server that tags call records.
	 */
	private String user_name = null;
	private String server_ip = null;
	
	/**
	 * Column names of the gis_history table, in table order.
	 */
	public static final String[] gis_params = new String[] { "_id","_time",
		"latitude", "longitude", "altitude","state"};
	
	/**
	 * Projection used when reading call records; it covers every column of callregister2.
	 */
	public static final String[] CallRegister = new String[] { "_id", "msgtime","sipurl", "name", "owner", "type",
		"phone", "date", "address", "duration", "talkType","reserve" };

	/**
	 * With username "a" active, initDB("b", "2", ctx2) closes the inner helper and switches to
	 * user "b" and server "2". The context set on the first call is kept.
	 */
	public static synchronized void initDB(String username,String serverip, Context mcontext) {
		LogFile.e(Tag, "initDB : " + username);
		if (instance != null) {
			// The same user returns early, so a different serverip passed here is ignored and the
			// old server_ip stays.
			if (instance.user_name != null && instance.user_name.equals(username))
				return;
			else
				instance.close();
		}
		// The context is stored only when the singleton is first created.
		if (instance == null) {
			instance = new ICSMainDbHelper();
			instance.context = mcontext;
		}
		instance.user_name = username;
		instance.server_ip = serverip;
	}

	public static synchronized ICSMainDbHelper getInstance() {
		if (instance == null) {
			LogFile.e(Tag, "Please login first!");
			throw new IllegalStateException("Please login first!");
		}
		return instance;
	}

	/**
	 * After this, the next data call reopens the database through MyInnerDbHelper.getInstance.
	 */
	public synchronized void close() {
		try {
			MyInnerDbHelper.closeDB();
			LogFile.d(Tag, "close msg db");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public boolean saveLoginUser(LoginUserDef loginUserDef) {
		try {
			MyInnerDbHelper helper = MyInnerDbHelper.getInstance(context,
					user_name,server_ip);
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues val = new ContentValues();
			val.put("username", loginUserDef.getUsername());
			val.put("password", loginUserDef.getPassword());
			val.put("serverip", loginUserDef.getServerip());
			val.put("logintime", loginUserDef.getLogintime());	
			// username is UNIQUE, so replace deletes any existing row with that username before
			// inserting. Each user keeps one row holding the latest values.
			db.replace("logins", null, val);
			
		} catch (Exception e) {
			e.printStackTrace();
			LogFile.e(Tag, "save login user has error: " + e);
			return false;
		}
		return true;
	}
	
	/**
	 * Rows come back oldest login first, ordered by ascending logintime.
	 */
	public ArrayList<LoginUserDef> readLoginUsers() {
		ArrayList<LoginUserDef> userlist = new ArrayList<LoginUserDef>();
		try {
			MyInnerDbHelper helper = MyInnerDbHelper.getInstance(context,
					user_name,server_ip);
			SQLiteDatabase db = helper.getReadableDatabase();
			
			Cursor cursor = db.rawQuery(
					"select * from logins order by logintime", new String[] {});
			if (!cursor.moveToFirst()) {
				cursor.close();
				return userlist;
			}
			do {
				LoginUserDef loginUserDef = cursorToLoginUser(cursor);
				userlist.add(loginUserDef);
			} while (cursor.moveToNext());
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			LogFile.e(Tag, "read login user has error: " + e);
		}
		return userlist;
	}

	/**
	 * The query keeps the newest iCount rows with _time inside the inclusive range, newest first.
	 * The cursor is then walked from last to first, so the list is in ascending time. For example,
	 * times 10, 20, 30, 40 with iCount 2 query as 40, 30 and return [30, 40].
	 */
	public List<GISEntity> loadGISRecord(long time_begin,long time_end,int iCount){
		List<GISEntity> mGISDataArrays = new ArrayList<GISEntity>();
		mGISDataArrays.clear();
		// The helper and database are obtained outside the try, so failures there reach the
		// caller.
		MyInnerDbHelper helper = MyInnerDbHelper.getInstance(context, user_name,server_ip);
		SQLiteDatabase db = helper.getReadableDatabase();
		try {			
		Cursor cursor = db.rawQuery("select * from gis_history where _time >= ? and _time <= ? order by _time desc limit ?",
                		new String[] {String.valueOf(time_begin),String.valueOf(time_end),String.valueOf(iCount)});

		if(!cursor.moveToLast()) {
            cursor.close();
            return mGISDataArrays;
        }		
		    do{
	    	   long _time = cursor.getLong(cursor
                       .getColumnIndex("_time"));
	    	   String latitude = cursor.getString(cursor
                       .getColumnIndex("latitude"));
	    	   String longitude = cursor.getString(cursor
                       .getColumnIndex("longitude"));
	    	   String altitude = cursor.getString(cursor
                       .getColumnIndex("altitude"));
	    	   int state = cursor.getInt(cursor.getColumnIndex("state"));	    	 
	    	   // Coordinates are stored as text and parsed here. A malformed value throws, and the
	    	   // catch below returns the records parsed so far.
	    	   GISEntity tem = new GISEntity(
			   		  Double.parseDouble(latitude),
			   		  Double.parseDouble(longitude), 
			   		  Double.parseDouble(altitude),
			   		  state, 
			   		  _time);
			   		  	
			   mGISDataArrays.add(tem);
	       } while (cursor.moveToPrevious());
	       cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return mGISDataArrays;
	}
	
	   public boolean saveGISRecord(GISEntity aGISData) {
			MyInnerDbHelper helper = MyInnerDbHelper.getInstance(context, user_name,server_ip);
			
			try {
			 // _id is left unset, so SQLite assigns a new rowid and replace acts as a plain
			 // insert.
			 SQLiteDatabase db = helper.getWritableDatabase();
			 ContentValues val = new ContentValues();			 
			 val.put("_time", aGISData.get_time());
			 val.put("latitude", String.valueOf(aGISData.getLatitude()));			          
			 val.put("longitude", String.valueOf(aGISData.getLongitude()));			             
			 val.put("altitude", String.valueOf(aGISData.getAltitude()));	
			 // state is passed as a Double. The column's integer affinity stores a whole value
			 // such as 1.0 as the integer 1.
			 val.put("state", Double.valueOf(aGISData.getState()));
			 db.replace("gis_history", null, val);
		 return true;   
		 
		 
			} catch (Exception e) {
				Log.e("saveGISRecord", e.toString());
			}
			return false;			    
		}
	   
		public boolean updateHistoryCallDuration(long msgtime, int duration) {
			MyInnerDbHelper helper = MyInnerDbHelper.getInstance(context, user_name,server_ip);

			SQLiteDatabase db;
			try {
				db = helper.getWritableDatabase();

				ContentValues initialValues = new ContentValues();
				initialValues.put("duration", duration);
				// Every row with this msgtime is updated, whatever its owner. The method returns
				// true even when no row matched.
				db.update("callregister2", initialValues,"msgtime = ?",
						new String[] { "" + msgtime });
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	   
	   public boolean saveHistoryCallRegister(CallRegisterEntity aCallRegisterData) {
		MyInnerDbHelper helper = MyInnerDbHelper.getInstance(context, user_name,server_ip);
		
		try {
		 SQLiteDatabase db = helper.getWritableDatabase();
		 ContentValues val = new ContentValues();
		 val.put("msgtime", aCallRegisterData.getMsgTime());			 
		 val.put("sipurl", aCallRegisterData.getprimaryKey());
		 val.put("name", aCallRegisterData.getName());
		 val.put("type", aCallRegisterData.getType());	
		 val.put("phone", aCallRegisterData.getPhone());
		 val.put("date", aCallRegisterData.getDate());			 
		 val.put("address", aCallRegisterData.getAddress());			             
		 val.put("duration", aCallRegisterData.getDuration());
		 val.put("talkType", aCallRegisterData.getTalkType());
		 val.put("reserve", 0);
		 // The owner tag user@server lets downLoadHistoryCallRegister return only this account's
		 // calls.
		 val.put("owner", user_name+"@"+server_ip);
		 db.replace("callregister2", null, val);
		 return true;
		} catch (Exception e) {
			Log.e("upLoadHistoryCallRegister", e.toString());
		}
		return false;			    
	   }
	   
	   /**
	    * Returns at most the 50 newest calls for the current owner, newest first.
	    */
	   public List<CallRegisterEntity> downLoadHistoryCallRegister() {
		List<CallRegisterEntity> mCallRegisterDataArrays = new ArrayList<CallRegisterEntity>();
		mCallRegisterDataArrays.clear();
		MyInnerDbHelper helper = MyInnerDbHelper.getInstance(context, user_name,server_ip);
		SQLiteDatabase db = helper.getReadableDatabase();
		try {			
		Cursor cursor = db.query("callregister2", CallRegister,
				"owner=?", new String[]{user_name+"@"+server_ip},
               null, null, "msgtime desc", "50");
	    	if(cursor.moveToFirst()) {
        		do{	
		    	   // Each entity is built from sipurl, then the remaining columns are copied in.
		    	   // owner and reserve are not read.
		    	   CallRegisterEntity tem = new CallRegisterEntity(
				   		  cursor.getString(cursor
			                       .getColumnIndex("sipurl")));
		   		  	tem.setMsgTime(cursor.getLong(cursor
				   				.getColumnIndex("msgtime")));
		   		  	tem.setName(cursor.getString(cursor
				   				.getColumnIndex("name")));
		   		  	tem.setPhone(cursor.getString(cursor
				   				.getColumnIndex("phone")));
		   		  	tem.setType(cursor.getInt(cursor
				   				.getColumnIndex("type")));
		   		  	tem.setDate(cursor.getString(cursor
				   				.getColumnIndex("date")));
		   		  	tem.setAddress(cursor.getString(cursor
				   				.getColumnIndex("address")));
		   		  	tem.setDuration(cursor.getInt(cursor
				   				.getColumnIndex("duration")));
		   		  	tem.setTalkType(cursor.getString(cursor
				   				.getColumnIndex("talkType")));			   		  				   		  	
				   mCallRegisterDataArrays.add(tem);
        		} while (cursor.moveToNext());
			} 
	    	if (cursor != null &&!cursor.isClosed()) {
			  cursor.close();
			}
		}catch(Exception e){
			Log.e("downLoadHistoryCallRegister", e.toString());
		}
		return mCallRegisterDataArrays;
	}
		
	/**
	 * Reads columns by name, so the cursor must already be on a row.
	 */
	private LoginUserDef cursorToLoginUser(Cursor cursor) {
		LoginUserDef loginUserDef = new LoginUserDef();
		loginUserDef.setUsername(cursor.getString(cursor
				.getColumnIndex("username")));
		loginUserDef.setPassword(cursor.getString(cursor
				.getColumnIndex("password")));
		loginUserDef.setServerip(cursor.getString(cursor
				.getColumnIndex("serverip")));
		loginUserDef.setLogintime(cursor.getLong(cursor
				.getColumnIndex("logintime")));
		
		return loginUserDef;
	}
		
	/**
	 * Process-wide SQLiteOpenHelper for the file username + "_ics_main.db". Only one file is open
	 * at a time.
	 */
	private static class MyInnerDbHelper extends SQLiteOpenHelper {

		private static MyInnerDbHelper instance = null;
		private static final int version = 1;
		private String user_name = null;

		private String server_ip = null;

		private MyInnerDbHelper(Context context, String username,String serverip) {
			// Schema version 2 is passed here. It decides whether onCreate or onUpgrade runs on
			// open.
			super(context, username+ "_ics_main.db",null,  2);
			this.user_name = username;
			this.server_ip = serverip;
			LogFile.d("MyHelper", "created chatdb for :" + username);
		}

		/**
		 * Once an instance exists, the arguments are ignored. A new user takes effect only after
		 * closeDB clears the instance.
		 */
		public static synchronized MyInnerDbHelper getInstance(Context context,
				String username,String serverip) {
			if(instance == null){
				instance = new MyInnerDbHelper(context, username, serverip);
			}
			return instance;
		}

		/**
		 * The instance is cleared even if closing throws, so the next getInstance always builds a
		 * fresh helper.
		 */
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
			// A new file gets all three tables at once.
			db.execSQL("CREATE TABLE  IF NOT EXISTS callregister2 (_id INTEGER, msgtime integer, sipurl TEXT, name TEXT, owner TEXT, type INTEGER, phone TEXT, date TEXT, address TEXT, duration INTEGER, talkType TEXT, reserve INTEGER, primary key(_id,msgtime))");
			db.execSQL("CREATE TABLE logins (id integer ,username text UNIQUE,password text,serverip text,logintime integer,primary key(id,username))");
			db.execSQL("CREATE TABLE IF NOT EXISTS gis_history (_id INTEGER, _time integer, latitude TEXT, longitude TEXT,altitude TEXT,state integer,primary key(_id))");			
		}



		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Files at version 1 gain callregister2. IF NOT EXISTS keeps this from failing when
			// the table is already there.
			if(oldVersion < 2){
				db.execSQL("CREATE TABLE  IF NOT EXISTS callregister2 (_id INTEGER, msgtime integer, sipurl TEXT, name TEXT, owner TEXT, type INTEGER, phone TEXT, date TEXT, address TEXT, duration INTEGER, talkType TEXT, reserve INTEGER, primary key(_id,msgtime))");
			}
		}

	}
}
