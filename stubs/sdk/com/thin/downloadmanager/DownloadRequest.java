/*
 * Stand-in for ThinDownloadManager (not served): what to fetch, with which headers, to where.
 */
package com.thin.downloadmanager;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadRequest {
    final Uri uri;
    final Map<String, String> headers = new LinkedHashMap<>();
    Uri destination;
    DownloadStatusListener listener;
    volatile boolean cancelled;

    /**
     * Takes any scheme, file included; ThinDownloadManager's request allows only http and https.
     */
    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest addCustomHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public DownloadRequest setDestinationURI(Uri destination) {
        this.destination = destination;
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
        this.listener = listener;
        return this;
    }
}
