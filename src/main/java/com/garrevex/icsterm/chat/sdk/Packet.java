package com.garrevex.icsterm.chat.sdk;

/**
 * An addressed packet of the XMPP-style entry of ChatListener: its id and the sender's address
 * ("user@domain/resource"). Nothing in the app produces packets; messages enter through
 * ChatListener.processEMMessage.
 */
public class Packet {

	protected String packetID;
	protected String from;

	public String getPacketID() {
		return packetID;
	}

	public String getFrom() {
		return from;
	}
}
