/*
 * Stand-in for the Live Connect Android SDK (not served).
 */
package com.microsoft.live;

public interface LiveOperationListener {
    void onComplete(LiveOperation operation);

    void onError(LiveOperationException exception, LiveOperation operation);
}
