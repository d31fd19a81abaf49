package com.garrevex.icsterm.def;

/**
 * One GPS fix of the history (table gis_history); _time is the fix's time.
 */
public class GISEntity {
    private final double latitude;
    private final double longitude;
    private final double altitude;
    private final int state;
    private final long _time;

    public GISEntity(double latitude, double longitude, double altitude, int state, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.state = state;
        this._time = time;
    }

    public long get_time() { return _time; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public double getAltitude() { return altitude; }
    public int getState() { return state; }
}
