package com.garrevex.icsterm.chat.utils;

import java.io.File;
import java.text.DecimalFormat;

public class EaseFileUtils {

	/** Total size in bytes of the files under dir (0 for a missing one). */
	public static long getFolderSize(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	/** 0 gives "0B", 1536 gives "1.50KB", 3 MB gives "3.00MB". */
	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size <= 0) {
			return "0B";
		} else if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/** Deletes the files under dir and its sub-folders, and then dir itself. */
	public static void deleteDirWihtFile(File dir) {
		if (dir == null || !dir.exists()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDirWihtFile(f);
				} else {
					f.delete();
				}
			}
		}
		dir.delete();
	}
}
