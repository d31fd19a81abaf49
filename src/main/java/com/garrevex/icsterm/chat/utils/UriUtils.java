package com.garrevex.icsterm.chat.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;

public class UriUtils {

	/** A "content://" or "file://" string is parsed as it is; anything else is taken as a file path. */
	public static Uri getLocalUriFromString(Context context, String path) {
		if (path == null || path.isEmpty()) {
			return null;
		}
		if (path.startsWith(ContentResolver.SCHEME_CONTENT + "://") || path.startsWith(ContentResolver.SCHEME_FILE + "://")) {
			return Uri.parse(path);
		}
		return Uri.fromFile(new File(path));
	}

	public static boolean isFileExistByUri(Context context, Uri uri) {
		if (uri == null) {
			return false;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath() != null && new File(uri.getPath()).exists();
		}
		try (ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r")) {
			return fd != null;
		} catch (Exception e) {
			return false;
		}
	}
}
