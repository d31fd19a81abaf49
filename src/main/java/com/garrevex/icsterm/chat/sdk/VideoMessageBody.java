package com.garrevex.icsterm.chat.sdk;

public class VideoMessageBody extends FileMessageBody {

	private static final long serialVersionUID = 1L;

	public String thumbnailUrl;
	public String localThumb;
	/** Length in seconds. */
	public int length;
}
