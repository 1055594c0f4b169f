/*
 * Stand-in for the Dropbox Android SDK (not served): told how many bytes a transfer has moved.
 */
package com.dropbox.client2;

public abstract class ProgressListener {
    public abstract void onProgress(long bytes, long total);
}
