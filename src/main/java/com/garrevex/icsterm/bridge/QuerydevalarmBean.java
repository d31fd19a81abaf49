package com.garrevex.icsterm.bridge;

/**
 * Reply of OSS/ITerm/querydevalarm and querydev: the data is passed on to the page as it came.
 */
public class QuerydevalarmBean {
    private Object data;

    public Object getData() {
        return data;
    }
}
