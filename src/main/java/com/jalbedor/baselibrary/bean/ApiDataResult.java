package com.jalbedor.baselibrary.bean;

/**
 * Backend answer carrying its payload as Data (null when there is none).
 */
public class ApiDataResult<T> {
    /**
     * Only parsing sets this field, since nothing in the class writes it. It stays null when the
     * answer has no Data.
     */
    private T Data;

    public T getData() {
        return Data;
    }
}
