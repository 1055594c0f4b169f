/*
 * Stand-in for ThinDownloadManager (not served): each request is fetched on its own thread with
 * java.net's URL connection (http, https or file), written to its destination file, and reported
 * to its listener on the UI thread. A cancelled download leaves no file and reports nothing.
 */
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ThinDownloadManager {

    private final List<DownloadRequest> running = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int lastId;

    /**
     * Each request runs on a new thread of its own; ThinDownloadManager runs them on a fixed pool
     * of dispatcher threads.
     */
    public synchronized int add(final DownloadRequest request) {
        final int id = ++lastId;
        running.add(request);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File target = new File(request.destination.getPath());
                try {
                    URLConnection connection = new URL(request.uri.toString()).openConnection();
                    for (Map.Entry<String, String> header : request.headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() >= 400) {
                        throw new Exception("HTTP " + ((HttpURLConnection) connection).getResponseCode());
                    }
                    final long total = connection.getContentLengthLong();
                    long done = 0;
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8192];
                        for (int n; !request.cancelled && (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            final long downloaded = done;
                            post(request, new Runnable() {
                                @Override
                                public void run() {
                                    request.listener.onProgress(id, total, downloaded, total > 0 ? (int) (downloaded * 100 / total) : 0);
                                }
                            });
                        }
                    }
                    if (request.cancelled) {
                        target.delete();
                    }
                    post(request, new Runnable() {
                        @Override
                        public void run() {
                            request.listener.onDownloadComplete(id);
                        }
                    });
                } catch (final Exception e) {
                    target.delete();
                    post(request, new Runnable() {
                        @Override
                        public void run() {
                            // The error code is always 0 here; ThinDownloadManager passes one of
                            // its error constants.
                            request.listener.onDownloadFailed(id, 0, e.getMessage());
                        }
                    });
                }
                synchronized (ThinDownloadManager.this) {
                    running.remove(request);
                }
            }
        }).start();
        return id;
    }

    private void post(final DownloadRequest request, final Runnable report) {
        if (request.listener != null && !request.cancelled) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!request.cancelled) {
                        report.run();
                    }
                }
            });
        }
    }

    public synchronized void cancelAll() {
        for (DownloadRequest request : running) {
            request.cancelled = true;
        }
        running.clear();
    }
}
