package com.garrevex.icsterm.bridge;

/**
 * Reply of OSS/ITerm/queryvitalarm: the data is passed on to the page as it came.
 */
public class QueryvitalarmBean {
    private Object data;

    public Object getData() {
        return data;
    }
}
