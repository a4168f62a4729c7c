package com.jalbedor.baselibrary.bean;

/**
 * Answer of a report, and of any plain backend call: a code (200 on success) and a message.
 */
public class PrivateReportResult<T> {
    /**
     * An unset Code stays 0, which never equals the success value 200.
     */
    private int Code;
    private String Msg;

    public int getCode() {
        return Code;
    }

    public String getMsg() {
        return Msg;
    }
}
