package com.garrevex.icsterm.chat.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Who is logged in to the chat: currentUser is the own terminal id, which is also the name of the
 * chat DB, so sent messages are filed under their recipient. The last login user is kept in the
 * app's preferences.
 */
public class FWSessionManager {

	private static final String PREFS_NAME = "fwchat_session";
	private static final String KEY_LAST_LOGIN_USER = "last_login_user";

	private static FWSessionManager instance = new FWSessionManager();

	public FWContact currentUser;

	public static FWSessionManager getInstance() {
		return instance;
	}

	/**
	 * Makes user the current user and remembers it; a null or empty user takes the last login
	 * user instead.
	 */
	FWSessionManager onInit(String user) {
		if (user == null || user.isEmpty()) {
			user = getLastLoginUser();
		}
		if (user != null && !user.isEmpty()) {
			currentUser = new FWContact(user, user);
			SharedPreferences prefs = prefs();
			if (prefs != null) {
				prefs.edit().putString(KEY_LAST_LOGIN_USER, user).apply();
			}
		}
		return this;
	}

	public String getLastLoginUser() {
		SharedPreferences prefs = prefs();
		return prefs == null ? null : prefs.getString(KEY_LAST_LOGIN_USER, null);
	}

	private SharedPreferences prefs() {
		Context context = FWChat.getInstance().getAppContext();
		return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
