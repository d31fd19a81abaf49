package com.garrevex.icsterm.chat.sdk;

public class ImageMessageBody extends FileMessageBody {

	private static final long serialVersionUID = 1L;

	public String thumbnailUrl;
	public int width;
	public int height;
	boolean sendOriginalImage = false;

	public boolean isSendOriginalImage() {
		return sendOriginalImage;
	}
}
