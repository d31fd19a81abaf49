/*
 * Simple pair of a public event code and an untyped payload object.
 */
package com.garrevex.icsterm.def;

public class EventMsg {
	public int eventCode;
	public Object info;

	public EventMsg(int msgEventCode, Object object) {
		eventCode = msgEventCode;
		info = object;
	}
}
