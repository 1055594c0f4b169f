/*
 * Stand-in for the Box Android SDK (not served): a file or folder, typed "file" or "folder".
 */
package com.box.androidsdk.content.models;

import java.util.Date;

public class BoxItem {
    private final String id;
    private final String name;
    private final String type;
    private final Date createdAt;

    public BoxItem(String id, String name, String type, Date createdAt) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.createdAt = createdAt;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
