/*
 * Stand-in for the Live Connect Android SDK (not served): the REST paths the app calls, answered
 * from the stand-in folder's "onedrive" subfolder, off the UI thread, with the answer delivered
 * on it. Ids are "folder.<path>" and "file.<path>"; "me/skydrive" is the root folder.
 */
package com.microsoft.live;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.Root;

public class LiveConnectClient {

    private interface Call {
        JSONObject run() throws Exception;
    }

    /**
     * Only returned by getSession: no call here checks or sends its tokens, so none fails on a bad
     * token as a Live SDK call would.
     */
    private final LiveConnectSession session;

    public LiveConnectClient(LiveConnectSession session) {
        this.session = session;
    }

    public LiveConnectSession getSession() {
        return session;
    }

    private void async(final String path, final LiveOperationListener listener, final Call call) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result;
                try {
                    result = call.run();
                } catch (Exception e) {
                    result = new JSONObject();
                    try {
                        result.put("error", new JSONObject().put("message", String.valueOf(e.getMessage())));
                    } catch (Exception ignored) {
                    }
                }
                final LiveOperation operation = new LiveOperation(path, result);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(operation);
                    }
                });
            }
        }).start();
    }

    private static String strip(String path, String suffix) {
        path = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return path.endsWith(suffix) ? path.substring(0, path.length() - suffix.length()) : path;
    }

    private static File file(String id) throws Exception {
        File root = Root.of("onedrive");
        if (id.equals("me/skydrive")) {
            return root;
        }
        int dot = id.indexOf('.');
        File file = Root.resolve(root, id.substring(dot + 1));
        if (dot < 0 || file.equals(root) || !file.exists()) {
            throw new Exception("Resource not found: " + id);
        }
        return file;
    }

    private static String id(File file) {
        String rel = Root.of("onedrive").toURI().relativize(file.toURI()).getPath();
        return (file.isDirectory() ? "folder." : "file.") + strip(rel, "/");
    }

    private static JSONObject entry(File file) throws Exception {
        return new JSONObject()
                .put("id", id(file))
                .put("name", file.getName())
                .put("type", file.isDirectory() ? "folder" : "file")
                .put("size", file.isDirectory() ? 0 : file.length())
                .put("updated_time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date(file.lastModified())));
    }

    /**
     * Returns nothing, where the Live SDK's getAsync, like its deleteAsync and uploadAsync,
     * returns the started LiveOperation.
     */
    public void getAsync(final String path, LiveOperationListener listener) {
        async(path, listener, new Call() {
            @Override
            public JSONObject run() throws Exception {
                // A fixed answer of id "1" and user.name, not the account from the service.
                if (path.equals("me")) {
                    return new JSONObject().put("id", "1").put("name", System.getProperty("user.name"));
                }
                if (path.endsWith("/shared_read_link")) {
                    return new JSONObject().put("link", file(strip(path, "/shared_read_link")).toURI().toString());
                }
                JSONArray data = new JSONArray();
                for (File child : file(strip(path, "/files")).listFiles()) {
                    data.put(entry(child));
                }
                return new JSONObject().put("data", data);
            }
        });
    }

    public void deleteAsync(final String path, LiveOperationListener listener) {
        async(path, listener, new Call() {
            @Override
            public JSONObject run() throws Exception {
                File file = file(path);
                if (file.equals(Root.of("onedrive")) || !Root.delete(file)) {
                    throw new Exception("Can't delete " + path);
                }
                return new JSONObject();
            }
        });
    }

    /**
     * Takes a plain LiveOperationListener and reports no progress; the Live SDK's upload takes a
     * LiveUploadOperationListener with progress callbacks.
     */
    public void uploadAsync(final String path, final String filename, final InputStream input, LiveOperationListener listener) {
        async(path, listener, new Call() {
            @Override
            public JSONObject run() throws Exception {
                File target = new File(file(strip(path, "/files")), filename);
                try {
                    Files.copy(input, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } finally {
                    input.close();
                }
                return entry(target);
            }
        });
    }
}
