/*
 * Process-wide singleton that initialises the chat SDK. init keeps the application context and
 * initialises the chat and session managers. It then opens and loads the database of the given
 * user or, when none is passed, of the last logged-in user. Once sdkInited is set, later init
 * calls return early while initSingleProcess is true. The setters hold login and debug settings
 * for other classes to read.
 */
package com.garrevex.icsterm.chat.sdk;

import android.content.Context;
import android.util.Log;

import com.garrevex.icsterm.chat.sdk.util.EMLog;

/**
 * easemob 初始化入口
 */
public class FWChat {

	private static final String version = "2.1.5";

	private static FWChat instance = new FWChat();
	/**
	 * Read by ChatListener: while false, command messages are queued instead of broadcast.
	 */
	boolean appInited = false;// 为了不重复执行appinit
	private boolean autoLogin = true;
	// 初始化单个进程
	private boolean initSingleProcess = true;

	private static final String TAG = "EaseMob";

	private static final String PID_FILE = ".easemob.pid";

	private boolean sdkInited = false;
	private Context appContext = null;

	private String userName = null;
	private String password = null;

	public static FWChat getInstance() {
		return instance;
	}

	public void setDebugMode(boolean enabled) {
		EMLog.debugMode = enabled;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void setInitSingleProcess(boolean initSingleProcess) {
		this.initSingleProcess = initSingleProcess;
	}

	public void setUserName(String userName) {
		// Null or empty names are ignored, keeping the previous value; setPassword follows the
		// same rule.
		if (userName != null && !userName.equals(""))
			this.userName = userName;
	}

	public void setPassword(String password) {
		if (password != null && !password.equals("")) {
			this.password = password;
		}
	}

	/**
	 * 
	 * @param context
	 *            :application Context
	 * @param userName
	 *            :userName
	 *
	 */
	public void init(Context context, String userName) {
		// With initSingleProcess false, every call runs again and re-initialises the managers.
		if (initSingleProcess && checkSDKInited(context)) {
			Log.d(TAG, "skip init easemob since already inited");
			return;
		}
		EMLog.e(TAG, "easemob init in process:" + android.os.Process.myPid());
		// The application context is kept instead of the passed one, so no Activity is held by the
		// singleton.
		appContext = context.getApplicationContext();

		FWChatManager chatManager = FWChatManager.getInstance().onInit();

		// 实例化SessionManager
		FWSessionManager sessionManager = FWSessionManager.getInstance().onInit(
				userName);
		this.userName = userName;

		// Example: init(ctx, null) falls back to getLastLoginUser; a null or empty result skips
		// opening the database.
		String lastUserName = userName;
		EMLog.e(TAG, "passed userName : " + this.userName);
		if (lastUserName == null) {
			lastUserName = sessionManager.getLastLoginUser();
		}
		EMLog.e(TAG, "is autoLogin : " + autoLogin);
		EMLog.e(TAG, "lastLoginUser : " + lastUserName);
		if (lastUserName != null && !lastUserName.equals("")) {
			chatManager.initDB(lastUserName);
			chatManager.loadDB();
		}
		EMLog.e(TAG, "HuanXin SDK is initialized with version : " + getVersion());
		sdkInited = true;
	}

	public String getVersion() {
		return version;
	}

	public Context getAppContext() {
		return appContext;
	}

	boolean isSDKInited() {
		return sdkInited;
	}

	@SuppressWarnings("unused")
	private boolean checkSDKInited(Context context) {
		return sdkInited;
	}

}
