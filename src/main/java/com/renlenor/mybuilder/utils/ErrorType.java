package com.renlenor.mybuilder.utils;

/**
 * A failure as the user is told of it.
 */
public class ErrorType {

    private final String message;

    private ErrorType(String message) {
        this.message = message;
    }

    /**
     * The throwable's message, or its class name when it has none.
     */
    public static ErrorType newInstance(Throwable throwable) {
        String message = throwable.getMessage();
        return new ErrorType(message != null ? message : throwable.getClass().getSimpleName());
    }

    public String getMessage() {
        return message;
    }
}
