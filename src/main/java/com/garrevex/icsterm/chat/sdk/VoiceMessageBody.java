package com.garrevex.icsterm.chat.sdk;

public class VoiceMessageBody extends FileMessageBody {

	private static final long serialVersionUID = 1L;

	/** Length in seconds. */
	public int length;
}
