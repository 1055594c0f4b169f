package com.norvara.app.cloudbuckit.libraries.mega;

/**
 * A file or folder of a Mega account.
 */
public class MegaNode {

    private final String name;
    private final boolean folder;

    public MegaNode(String name, boolean folder) {
        this.name = name;
        this.folder = folder;
    }

    public boolean isFolder() {
        return folder;
    }

    public String getName() {
        return name;
    }
}
