package com.jalbedor.baselibrary.bean;

/**
 * Answer of a report.
 */
public class PrivateReportResult<T> {
    private int Code;
    private String Msg;

    public int getCode() {
        return Code;
    }

    public String getMsg() {
        return Msg;
    }
}
