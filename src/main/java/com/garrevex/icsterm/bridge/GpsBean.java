package com.garrevex.icsterm.bridge;

/**
 * A position handed to the web page as JSON (JsJavaBridge.getGps / getYourGps).
 */
public class GpsBean {
    private String latitude;
    private String longitude;
    private String id;

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setId(String id) {
        this.id = id;
    }
}
