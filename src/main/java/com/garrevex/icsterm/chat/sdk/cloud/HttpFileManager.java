package com.garrevex.icsterm.chat.sdk.cloud;

import android.content.Context;

/**
 * Holder of the file server's base URL. Chat files travel through the terminal SDK
 * (swSystemConfigure.receiveFile/sendFile), so this only keeps what it was made with.
 */
public class HttpFileManager {

	private final Context context;
	private final String serverUrl;

	public HttpFileManager(Context context, String serverUrl) {
		this.context = context;
		this.serverUrl = serverUrl;
	}
}
