package com.garrevex.icsterm.chat.sdk.exceptions;

public class EaseMobException extends Exception {

	private static final long serialVersionUID = 1L;

	public EaseMobException() {
	}

	public EaseMobException(String detailMessage) {
		super(detailMessage);
	}
}
