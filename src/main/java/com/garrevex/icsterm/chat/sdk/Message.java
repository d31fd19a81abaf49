package com.garrevex.icsterm.chat.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * A message packet with a body, a kind and extensions keyed by element name and namespace.
 */
public class Message extends Packet {

	public enum Type {
		normal, chat, groupchat, headline, error
	}

	protected Type type = Type.normal;
	protected String body;
	protected final Map<String, Object> extensions = new HashMap<String, Object>();

	public Type getType() {
		return type;
	}

	public String getBody() {
		return body;
	}

	public Object getExtension(String elementName, String namespace) {
		return extensions.get(elementName + "|" + namespace);
	}
}
