/*
 * Checked exception, carrying a message, a cause or both, that signals a failure met while parsing
 * a response.
 */
package com.belbelix.sdk.network.parsers;

public class ResponseParsingException extends Exception {

    public ResponseParsingException(String detailMessage) {
        super(detailMessage);
    }

    public ResponseParsingException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ResponseParsingException(Throwable throwable) {
        super(throwable);
    }
}
