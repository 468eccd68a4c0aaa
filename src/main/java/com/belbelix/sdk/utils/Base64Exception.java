package com.belbelix.sdk.utils;

/**
 * The constructors are package-private, so only code in com.belbelix.sdk.utils can create this
 * exception.
 */
public class Base64Exception extends Exception {

    Base64Exception() {
        super();
    }

    Base64Exception(String message) {
        super(message);
    }
}
