package com.garrevex.icsterm.chat.sdk;

public class LocationMessageBody extends MessageBody {

	private static final long serialVersionUID = 1L;

	public String address;
	public double latitude;
	public double longitude;
	public double altitude;

	@Override
	public String toString() {
		return "location:" + address + "," + latitude + "," + longitude;
	}
}
