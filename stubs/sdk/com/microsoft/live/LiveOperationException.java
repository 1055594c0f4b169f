/*
 * Stand-in for the Live Connect Android SDK (not served).
 */
package com.microsoft.live;

public class LiveOperationException extends Exception {
    public LiveOperationException(String message) {
        super(message);
    }
}
