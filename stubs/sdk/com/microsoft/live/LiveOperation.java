/*
 * Stand-in for the Live Connect Android SDK (not served): one finished call and its JSON answer.
 */
package com.microsoft.live;

import org.json.JSONObject;

public class LiveOperation {
    private final String path;
    private final JSONObject result;

    LiveOperation(String path, JSONObject result) {
        this.path = path;
        this.result = result;
    }

    public String getPath() {
        return path;
    }

    public JSONObject getResult() {
        return result;
    }
}
