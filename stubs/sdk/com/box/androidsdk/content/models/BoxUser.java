/*
 * Stand-in for the Box Android SDK (not served): the signed-in user.
 */
package com.box.androidsdk.content.models;

public class BoxUser {
    private final String id;
    private final String name;

    public BoxUser(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
