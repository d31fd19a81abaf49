/*
 * Contract for a packet extension that renders itself as XML and reports its element name and
 * namespace.
 */
package com.garrevex.icsterm.chat.sdk.callback;

public interface PacketExtension {
    public String toXML();
    public String getElementName();
    public String getNamespace();
}
