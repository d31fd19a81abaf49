package com.garrevex.icsterm.bridge;

import java.util.List;

/**
 * Reply of OSS/ITerm/queryallgeo: a terminal's position history, oldest first.
 */
public class QueryallgeoBean {
    private int code;
    private List<DataDTO> data;

    public int getCode() {
        return code;
    }

    public List<DataDTO> getData() {
        return data;
    }

    public static class DataDTO {
        private String latitude;
        private String longitude;

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }
}
