package com.garrevex.icsterm.bridge;

import java.util.List;

/**
 * Reply of OSS/ITerm/queryUser: the server's users with their last position (geo: maps with the keys
 * longitude, latitude and height). state and user are filled in by the app before it hands the list to the page.
 */
public class QueryUserBean {
    private List<DataDTO> data;

    public List<DataDTO> getData() {
        return data;
    }

    public static class DataDTO {
        private String id;
        private List<Object> geo;
        private int state;
        private boolean user;

        public String getId() {
            return id;
        }

        public List<Object> getGeo() {
            return geo;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setUser(boolean user) {
            this.user = user;
        }
    }
}
