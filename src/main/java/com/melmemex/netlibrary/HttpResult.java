package com.melmemex.netlibrary;

/**
 * The envelope of every API answer: {"code":200,"message":"ok","result":...}.
 * These field names (code, message, result) and the success code 200 are shared with the
 * stand-in server (stubs/server): change both together.
 */
public class HttpResult<T> {
    private int code;
    private String message;
    private T result;

    public boolean isSuccess() {
        return code == 200;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
