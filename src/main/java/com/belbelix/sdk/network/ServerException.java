package com.belbelix.sdk.network;

import java.io.IOException;

/**
 * Extends IOException, so any caller that catches IOException also catches this. Callers must
 * either declare or handle it. The constructors only forward to the matching IOException
 * constructors.
 */
public class ServerException extends IOException {

    /**
     * Constructs a new {@code IOException} instance without a detail message.
     */
    public ServerException() {
        super();
    }

    /**
     * Constructs a new {@code IOException} instance with a detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public ServerException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructs a new {@code IOException} instance with a detail message and cause.
     *
     * @param detailMessage the detail message for this exception.
     * @param throwable     the cause of this exception.
     */
    public ServerException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Constructs a new {@code IOException} instance with a cause.
     *
     * @param throwable the cause of this exception.
     */
    public ServerException(Throwable throwable) {
        super(throwable);
    }
}
