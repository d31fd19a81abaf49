package com.garrevex.icsterm.chat.sdk;

import java.io.Serializable;

/**
 * A chat party: a terminal, or a group by its id. username is the id the app uses everywhere.
 */
public class FWContact implements Serializable {

	private static final long serialVersionUID = 1L;

	String jid;
	public String username;

	public FWContact(String jid, String username) {
		this.jid = jid;
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	@Override
	public String toString() {
		return username;
	}
}
