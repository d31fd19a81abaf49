package com.garrevex.icsterm.chat.sdk;

/**
 * Receives packets from a packet source (the XMPP-style entry of ChatListener).
 */
public interface PacketListener {
	void processPacket(Packet packet);
}
