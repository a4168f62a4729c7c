package com.jalbedor.baselibrary.bean;

/**
 * Backend answer with a code, a message and a detail of type T.
 */
public class ApiResult<T> {
    /**
     * All three fields are set only by parsing, and an unset Code stays 0.
     */
    private int Code;
    private String Msg;
    private T Detail;

    public int getCode() {
        return Code;
    }

    public String getMsg() {
        return Msg;
    }

    public T getDetail() {
        return Detail;
    }
}
