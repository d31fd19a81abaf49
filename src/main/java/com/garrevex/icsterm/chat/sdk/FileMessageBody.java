package com.garrevex.icsterm.chat.sdk;

import com.garrevex.icsterm.chat.sdk.callback.FWCallBack;

/**
 * A file attachment. fileName is the base name, localUrl the local path; remoteUrl keeps what the
 * sender's message gave for fetching it again (the exinfo of the file message).
 */
public class FileMessageBody extends MessageBody {

	private static final long serialVersionUID = 1L;

	public String fileName;
	public String localUrl;
	public String remoteUrl;
	public String secret;
	public boolean downloaded = false;
	/** Told about the download that ReceiveMessageThread starts; not stored. */
	public transient FWCallBack downloadCallback;

	@Override
	public String toString() {
		return "file:" + fileName + ",localUrl:" + localUrl;
	}
}
