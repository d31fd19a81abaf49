package com.garrevex.icsterm.chat.sdk;

import android.content.Intent;

/**
 * Gives the Intent that a tap on the new-message notification opens.
 */
public interface OnNotificationClickListener {
	Intent onNotificationClick(FWMessage message);
}
