package com.garrevex.icsterm.chat.sdk.util;

import android.content.Context;
import android.os.Environment;

import com.garrevex.icsterm.chat.sdk.FWChat;
import com.garrevex.icsterm.chat.sdk.FWSessionManager;

import java.io.File;

/**
 * The chat's file folders, one set per login user under the app's external files folder:
 * <user>/image, voice, video and file. Each getter makes its folder when it is missing.
 */
public class PathUtil {

	private static PathUtil instance = new PathUtil();

	public static PathUtil getInstance() {
		return instance;
	}

	public File getUserPath() {
		Context context = FWChat.getInstance().getAppContext();
		File base = null;
		if (context != null) {
			base = context.getExternalFilesDir(null);
			if (base == null) {
				base = context.getFilesDir();
			}
		} else {
			base = new File(Environment.getExternalStorageDirectory(), "icsterm");
		}
		String user = FWSessionManager.getInstance().currentUser == null ? "default"
				: FWSessionManager.getInstance().currentUser.getUsername();
		File dir = new File(base, user);
		dir.mkdirs();
		return dir;
	}

	public File getImagePath() {
		return sub("image");
	}

	public File getVoicePath() {
		return sub("voice");
	}

	public File getVideoPath() {
		return sub("video");
	}

	public File getFilePath() {
		return sub("file");
	}

	private File sub(String name) {
		File dir = new File(getUserPath(), name);
		dir.mkdirs();
		return dir;
	}
}
