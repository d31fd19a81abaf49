package com.garrevex.icsterm.bridge;

/**
 * Reply of OSS/ITerm/querymap: the address of the map tiles.
 */
public class MapUrlBean {
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        private String mapaddr;

        public String getMapaddr() {
            return mapaddr;
        }
    }
}
