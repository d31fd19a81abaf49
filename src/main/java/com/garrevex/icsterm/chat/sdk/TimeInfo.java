/*
 * Holds a start and an end time as plain longs with a getter and setter for each, and nothing ties
 * the two together.
 */
package com.garrevex.icsterm.chat.sdk;

public class TimeInfo {
    private long endTime;
    private long startTime;

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
