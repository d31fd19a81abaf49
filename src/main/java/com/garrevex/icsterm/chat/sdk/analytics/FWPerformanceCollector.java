package com.garrevex.icsterm.chat.sdk.analytics;

import com.garrevex.icsterm.chat.sdk.util.EMLog;

/**
 * Records how long the chat SDK's loads take, in its log.
 */
public class FWPerformanceCollector {

	private static final String TAG = "perf";

	public static void collectLoadingAllConversations(int conversations, int messages, long timeSpent) {
		EMLog.d(TAG, "load all conversations: " + conversations + " conversations, " + messages + " messages in "
				+ FWCollectorUtils.timeToString(timeSpent));
	}
}
