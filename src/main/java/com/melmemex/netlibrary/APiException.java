package com.melmemex.netlibrary;

/**
 * An answer whose code is not the success code, or an error the client raises with a code of
 * its own.
 */
public class APiException extends RuntimeException {
    private final int code;

    public APiException(HttpResult<?> result) {
        this(result.getCode(), result.getMessage());
    }

    public APiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
