package com.garrevex.icsterm.chat.sdk;

public class StringUtils {

	/** "user@domain/resource" gives "user@domain"; an address without a resource is returned as is. */
	public static String parseBareAddress(String address) {
		if (address == null) {
			return null;
		}
		int slash = address.indexOf('/');
		return slash < 0 ? address : address.substring(0, slash);
	}
}
