package com.garrevex.icsterm.chat.sdk;

public class FWChatOptions {

	private OnNotificationClickListener onNotificationClickListener;

	/**
	 * Whether voice files are kept with an ".amr" ending. Off: the received file is saved under
	 * its sent name, and that is where ChatListener and ReceiveMessageThread look for it.
	 */
	public boolean getAudioFileWithExt() {
		return false;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		this.onNotificationClickListener = listener;
	}

	public OnNotificationClickListener getOnNotificationClickListener() {
		return onNotificationClickListener;
	}
}
