/*
 * Stand-in for the Live Connect Android SDK (not served).
 */
package com.microsoft.live;

public enum LiveStatus {
    UNKNOWN, CONNECTED, NOT_CONNECTED
}
