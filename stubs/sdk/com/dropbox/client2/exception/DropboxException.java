/*
 * Stand-in for the Dropbox Android SDK (not served).
 */
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
    public DropboxException(String message) {
        super(message);
    }
}
