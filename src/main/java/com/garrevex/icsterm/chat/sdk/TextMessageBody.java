package com.garrevex.icsterm.chat.sdk;

public class TextMessageBody extends MessageBody {

	private static final long serialVersionUID = 1L;

	String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "txt:\"" + message + "\"";
	}
}
