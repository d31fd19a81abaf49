package com.garrevex.icsterm.bridge;

/**
 * Reply of OSS/ITerm/querytask: the address of the task service.
 */
public class QuerytaskBean {
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        private String taskaddr;

        public String getTaskaddr() {
            return taskaddr;
        }
    }
}
