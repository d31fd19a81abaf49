/*
 * Measures wall-clock milliseconds from start() to stop() and formats the last measured span as
 * text.
 */
package com.garrevex.icsterm.chat.sdk.analytics;

public class FWTimeTag {
	private long oldTime = 0;
	private long timeSpent = 0;
	
	public FWTimeTag(){
		
	}
	
	public void start(){
		oldTime = System.currentTimeMillis();
	}
	
	public long stop(){
		timeSpent = System.currentTimeMillis() - oldTime;
		return timeSpent;
	}
	
	public String timeStr(){
		return FWCollectorUtils.timeToString(timeSpent);
	}
}
