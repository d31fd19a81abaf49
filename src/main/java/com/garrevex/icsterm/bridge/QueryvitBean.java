package com.garrevex.icsterm.bridge;

import java.util.List;

/**
 * Reply of OSS/ITerm/queryvit: a terminal's vital-sign records, oldest first.
 */
public class QueryvitBean {
    private int code;
    private List<DataDTO> data;

    public int getCode() {
        return code;
    }

    public List<DataDTO> getData() {
        return data;
    }

    public static class DataDTO {
        private String heart_rate;
        private String blood_oxygen;
        private String blood_pressure_high;
        private String blood_pressure_low;

        public String getHeart_rate() {
            return heart_rate;
        }

        public String getBlood_oxygen() {
            return blood_oxygen;
        }

        public String getBlood_pressure_high() {
            return blood_pressure_high;
        }

        public String getBlood_pressure_low() {
            return blood_pressure_low;
        }
    }
}
