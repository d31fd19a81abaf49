package com.garrevex.icsterm.chat.sdk.callback;

/**
 * Result of a send or download. Error codes: -1 download failed, -2 upload failed, -3 file missing.
 */
public interface FWCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
