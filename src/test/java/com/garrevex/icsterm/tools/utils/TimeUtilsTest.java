package com.garrevex.icsterm.tools.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.TimeZone;

/** Duration labels of calls/talks/conferences and the file date of the video list. */
public class TimeUtilsTest {
    @Test
    public void secToTimeShowsMinutesAndAddsHoursFromOneHourOn() {
        assertEquals("00:00", TimeUtils.secToTime(0));
        assertEquals("01:05", TimeUtils.secToTime(65));
        assertEquals("59:59", TimeUtils.secToTime(3599));
        assertEquals("01:02:05", TimeUtils.secToTime(3725));
    }

    @Test
    public void timesReadsSecondsSinceTheEpoch() {
        TimeZone old = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("1970-01-02 00:01", TimeUtils.times("86460"));
            assertEquals("", TimeUtils.times("x"));
        } finally {
            TimeZone.setDefault(old);
        }
    }
}
