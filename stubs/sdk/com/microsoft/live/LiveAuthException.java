/*
 * Stand-in for the Live Connect Android SDK (not served).
 */
package com.microsoft.live;

public class LiveAuthException extends Exception {
    public LiveAuthException(String message) {
        super(message);
    }
}
